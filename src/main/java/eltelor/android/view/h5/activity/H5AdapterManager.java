/*
 * Lazily creates a DefaultH5AdapterImpl on the first getAdapter call, then keeps returning that
 * same static instance.
 */
package eltelor.android.view.h5.activity;

public class H5AdapterManager {

	private static H5Adapter adapter;

	public static H5Adapter getAdapter() {
		if (null != adapter) {
			return adapter;
		} else {
			adapter = new DefaultH5AdapterImpl();
			return adapter;
		}
	}

}
