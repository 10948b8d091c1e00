/*
 * FragmentActivity base class whose setContentView wires an optional title bar's left button to
 * close the activity.
 */
package eltelor.android.view.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import eltelor.android.view.h5.widget.CommonTitleBar;

public class BaseFragmentActivity extends FragmentActivity {
	
	protected CommonTitleBar titleBar;
	
	@Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Subclasses must set titleBar before calling setContentView; if it is still null, no
        // click handler is attached.
        if(titleBar != null){
        	titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
        }
    }
}
