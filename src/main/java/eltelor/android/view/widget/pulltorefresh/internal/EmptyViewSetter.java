package eltelor.android.view.widget.pulltorefresh.internal;

import android.view.View;

/**
 * emptyview接口
 */
public interface EmptyViewSetter {

	/**
	 * 设置空数据时显示的view
	 * @param newEmptyView 显示view
	 */
	void setEmptyView(View newEmptyView);

	/**
	 * 内部设置空数据时显示的view
	 * @param newEmptyView 显示view
	 */
	void setEmptyViewInternal(View newEmptyView);
}
