/*
 * H5Container variant that builds an H5AdvFragment from the saved-state bundle and adds it to the
 * activity's root content view, tagged with the fragment's class name.
 */
package eltelor.android.view.h5.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class H5AdvContainer extends H5Container {

	@Override
	protected void createContent(Bundle savedInstanceState) {
		h5Fragment = new H5AdvFragment(savedInstanceState);
		addFragment(getSupportFragmentManager(), h5Fragment, H5AdvFragment.CLASS_NAME,
				android.R.id.content);
	}

	/**
	 * 动态加载指定Tag的fragment
	 */
	public static void addFragment(FragmentManager fm, Fragment fragment,
			String tag, int layoutId) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(layoutId, fragment, tag);
		// Allowing state loss lets the add go through even after the state has been saved, but the
		// add is then not kept if the activity is restored.
		ft.commitAllowingStateLoss();
	}

}
