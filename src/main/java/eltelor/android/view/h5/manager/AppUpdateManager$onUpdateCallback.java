package eltelor.android.view.h5.manager;

public abstract interface AppUpdateManager$onUpdateCallback {
	public abstract void onUpdateAvailable();
}
