package eltelor.android.view.h5.plugin;

import android.support.v4.app.FragmentActivity;

import eltelor.android.view.h5.activity.H5Fragment;

public class H5BasePlugin {

    public H5BasePlugin() {
        super();
    }

    protected H5Fragment h5Fragment;
    FragmentActivity h5Activity;

    /**
     * h5Activity is read once here, so it stays null if the fragment is not attached yet.
     */
    public H5BasePlugin(H5Fragment h5Fragment) {
        this.h5Fragment = h5Fragment;
        // the page's own screen: the current one is still the screen before it while a new screen builds its pages
        this.h5Activity = h5Fragment.getActivity();
    }
}
