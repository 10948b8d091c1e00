/*
 * Wraps a single AMap location client and passes its results on to registered status listeners.
 * startLocation creates the client on first use, installs this object as the client's listener,
 * applies the caller's option or a one-shot high-accuracy default, and then notifies start. Each
 * location callback notifies received and then finished. stopLocation destroys the client,
 * notifies stopped and drops all listeners.
 */
package eltelor.android.view.reactnative.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 定位管理类
 */
public class LCBAMapLocationManager implements AMapLocationListener {

    /**
     * For each fix the callbacks arrive in the order start, received, finished; stopped arrives
     * once stopLocation runs.
     */
    public interface AMapLocationStatusListener {
        void onLocationStart();
        void onLocationReceived(AMapLocation aMapLocation);
        void onLocationFinished();
        void onLocationStopped();
    }

    /**
     * Duplicates are allowed, so a listener added twice receives every callback twice.
     */
    private List<AMapLocationStatusListener> listeners = new ArrayList<>();
    /**
     * Created eagerly when the class loads, so every caller shares one client and one listener
     * list.
     */
    private static final LCBAMapLocationManager instance = new LCBAMapLocationManager();

    private AMapLocationClient locationClient;


    public static LCBAMapLocationManager getInstance() {
        return instance;
    }

    public void addStatusListener(AMapLocationStatusListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeStatusListener(AMapLocationStatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        for (AMapLocationStatusListener listener: listeners) {
            if (listener != null) {
                listener.onLocationReceived(aMapLocation);
            }
        }

        notifyLocationFinished();
    }



    private void notifyLocationStart() {
        for (AMapLocationStatusListener listener: listeners) {
            if (listener != null) {
                listener.onLocationStart();
            }
        }
    }

    private void notifyLocationFinished() {
        for (AMapLocationStatusListener listener: listeners) {
            if (listener != null) {
                listener.onLocationFinished();
            }
        }
    }

    private void notifyStopped() {
        for (AMapLocationStatusListener listener: listeners) {
            if (listener != null) {
                listener.onLocationStopped();
            }
        }
        // After a stop, listeners must register again to hear about the next location run.
        listeners.clear();
    }

    private AMapLocationClientOption createDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode with caching off requests a single fresh fix instead of a stream of
        // updates or a cached value.
        option.setOnceLocation(true);
        option.setLocationCacheEnable(false);

        return option;
    }


    public void startLocation(Context context, AMapLocationClientOption option) {

        // The client is kept across calls, so the Context passed to later calls is ignored until
        // stopLocation clears the client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }

        locationClient.setLocationListener(this);

        if (option == null) {
            option = createDefaultOption();
        }

        locationClient.setLocationOption(option);
        locationClient.startLocation();
        notifyLocationStart();
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        notifyStopped();
    }

}
