/*
 * Mutable data holder for one title-bar menu entry. Callers fill it in, and the menu popup reads
 * its text, badge flag, type and icon.
 */
package eltelor.android.view.h5.activity.title.menuitem;

import org.json.JSONObject;

public class MenuItem {

	public int	type;

	public int icon;

	public String text		= "";

	public boolean hasNewBadge;

	/**
	 * 点击时需要执行的 onClick 函数
	 */
	public String onClickAction	= "";

	/**
	 * 保存回调函数 callback
	 */
	public String callback	= "";

	/**
	 * 传入的param参数
	 */
	public JSONObject params	= null;

	public String url;

	public String key;

	@Override
	public String toString() {
		// url, key and hasNewBadge are left out, and a null params prints as empty.
		return "RightMenuItem{" +
				"type=" + type +
				", icon=" + icon +
				", text='" + text + '\'' +
				", onClick='" + onClickAction + '\'' +
				", callback='" + callback + '\'' +
				", params=" + (params == null ? "" : params.toString()) +
				'}';
	}
}
