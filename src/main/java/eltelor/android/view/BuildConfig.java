package eltelor.android.view;

/**
 * The class that the Android build generates from the build type; its values follow BuildConfigValues.
 */
public final class BuildConfig {
    public static final boolean debugFlag = BuildConfigValues.DEBUG_FLAG;
}
