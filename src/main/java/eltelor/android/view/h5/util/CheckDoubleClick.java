package eltelor.android.view.h5.util;

public class CheckDoubleClick
{
	private static long lastClickTime = 0;
	/**
	 * 
	 * 双击查询是否是双击
	 * @return boolean true 有双击事件  false 无双击事件
	 *
	 */
	public static boolean isDoubleClick()
	{
		long currentTime = System.currentTimeMillis(); //获取系统时间
		long timeD = currentTime - lastClickTime; //两次点击时间差
		if (0 < timeD && timeD < 500)
		{
			return true;
		}
		lastClickTime = currentTime; //最近的一次点击时间
		return false;
	}
}
