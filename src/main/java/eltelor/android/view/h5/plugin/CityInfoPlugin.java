/*
 * Keeps one shared list of listeners and passes a CityInfo to each of them when notifyListeners is
 * called. The lazily created singleton holds the list in a Vector, and the listeners run on the
 * caller's thread in the order they were added.
 */
package eltelor.android.view.h5.plugin;

import java.util.Vector;

import eltelor.android.view.model.CityInfo;

public class CityInfoPlugin {

	public interface OnCityInfoChangedListener {
		void onCityInfoChanged(CityInfo cityInfo);
	}

	private static CityInfoPlugin instance = null;
	private Vector<OnCityInfoChangedListener> listeners;

	private CityInfoPlugin() {
		listeners = new Vector<CityInfoPlugin.OnCityInfoChangedListener>();
	}

	public static CityInfoPlugin getInstance() {
		if (null == instance) {
			synchronized (CityInfoPlugin.class) {
				if (null == instance) {
					instance = new CityInfoPlugin();
				}
			}
		}
		return instance;
	}

	/**
	 * Duplicates and null are both accepted. A listener added twice is called twice per
	 * notification, and null entries are skipped when notifying.
	 */
	public void addListener(OnCityInfoChangedListener listener) {
		if (null != listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(OnCityInfoChangedListener listener) {
		if (null != listener) {
			listeners.remove(listener);
		}
	}

	public void notifyListeners(CityInfo cityInfo) {
		// A null CityInfo is dropped here, so no listener is ever called with null.
		if (null == cityInfo) {
			return;
		}
		for (OnCityInfoChangedListener listener : listeners) {
			if (null != listener) {
				listener.onCityInfoChanged(cityInfo);
			}
		}
	}
}
