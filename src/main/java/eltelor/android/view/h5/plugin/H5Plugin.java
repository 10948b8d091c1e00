package eltelor.android.view.h5.plugin;

import android.support.v4.app.FragmentActivity;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.H5Fragment;

public class H5Plugin {

    FragmentActivity h5Activity;

    protected H5Fragment h5Fragment;

    public H5Plugin() {

    }

    public H5Plugin(H5Fragment h5Fragment) {
        this.h5Fragment = h5Fragment;
        this.h5Activity = BaseApplication.getInstance().getFragmentActivity();
    }

}
