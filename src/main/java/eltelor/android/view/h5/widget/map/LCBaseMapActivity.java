/*
 * Base screen for map pages. onCreate hides the title bar, then calls the subclass hooks initData,
 * initLayout and initMap in that order, so a subclass sets its content view before it looks up its
 * map. Subclasses fill the protected mapFragment, mapView and baiduMap fields. onDestroy runs
 * releaseResources, then clears the map if baiduMap was set. The back key pops the support
 * fragment back stack, or closes the screen when the stack is empty.
 */
package eltelor.android.view.h5.widget.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;

import java.util.HashMap;

import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.base.BaseApplication;

public abstract class LCBaseMapActivity extends BaseFragmentActivityForMW {

	/** BaiduMapSDK的V4包，本Activity是FragmentActivity **/
	protected SupportMapFragment mapFragment;
    
	protected MapView mapView;
	
    protected BaiduMap baiduMap = null;
    
    private HashMap<String, String> extras = new HashMap<String, String>();
    
    private boolean active = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view exists, and initLayout sets
        // the content view later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        initData();
        initLayout();
        initMap();
    }
    
	/**
	 * Routes through closeActivity, so a subclass override of closeActivity also applies to this
	 * back button.
	 */
	protected View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeActivity();
		}
	};
	
	@Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity on every resume.
        BaseApplication.getInstance().setCurrentActivity(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.getWindow().getDecorView().clearAnimation();
                // With no fragment entries, back closes the screen. Otherwise only the top entry
                // is popped and the screen stays open. An exception from the pop is caught and
                // ignored, and the key still counts as handled.
                if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    this.closeActivity();                    
                } else {
                	try {
                		this.getSupportFragmentManager().popBackStackImmediate();
                	} catch (Exception e){
                		
                	}
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        // True for the back key, so the system does no default back handling. Other keys return
        // whatever the superclass reports.
        return flag;
    }
    
    
    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before the map is cleared and before super.onDestroy.
        releaseResources();
        if (baiduMap != null) {
            baiduMap.clear();
        }

        
        super.onDestroy();
    }
    
    public abstract void initData();

    public abstract void initLayout();

    public abstract void initMap();

    public void closeActivity() {
        this.finish();
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void releaseResources() {
    	
    }
}
