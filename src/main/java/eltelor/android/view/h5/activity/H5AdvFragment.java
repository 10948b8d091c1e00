/*
 * H5Fragment that marks itself as an advertisement page. Once its activity is created, it reports
 * its URL to the current H5Adapter as an o_advertise JS call.
 */
package eltelor.android.view.h5.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class H5AdvFragment extends H5Fragment{
	
	public static final String CLASS_NAME = H5AdvFragment.class.getName();
	public H5AdvFragment(Bundle params) {
		super(params);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View rv = super.onCreateView(inflater, container, savedInstanceState);
		// Set only after super.onCreateView returns, so the parent's view creation still sees the
		// flag unset.
		isAdvPage = true;
		return rv;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String advId = getUrl();
		// The payload has a single entry, url, holding the value of getUrl().
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url",advId); 
		H5AdapterManager.getAdapter().onJsCall("o_advertise",params);
	}
}
