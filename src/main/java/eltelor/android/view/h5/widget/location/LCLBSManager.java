/*
 * Runs short location sessions that combine the Baidu location client with the platform GPS
 * provider. Each fix passes through LCLocationFilterUtil, and the results go out to registered
 * LCLBSListener objects. requestLocation starts the providers and schedules two main-thread tasks:
 * notifyTask replays the cached fix to listeners still waiting, and stopTask ends the session
 * after locateTimeoutMs. Both tasks first make sure the country (domestic or overseas) is known,
 * either from coordinate boxes or from a geocoding request on a background thread that posts the
 * task back when done. Session state lives in gpsActive, baiduActive, gpsDelivered and each
 * listener's useGps/useNetwork flags.
 */
package eltelor.android.view.h5.widget.location;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltelor.android.view.LCConfig;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.DateUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.NetworkStateChecker;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.Constants;
import eltelor.android.view.utils.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCLBSManager implements LocationListener, BDLocationListener {
    /**
     * Delay before stopTask ends a session; a request that joins a running session also gives
     * notifyTask this full delay.
     */
    final private int locateTimeoutMs = 5000;
    /**
     * Period at which notifyTask re-posts itself, and the delay before stopTask re-checks while a
     * country lookup is still retrieving.
     */
    final private int retryIntervalMs = 5000;
    /**
     * Fixes with accuracy up to this many meters can count as a listener's first result in
     * notifyListeners; worse fixes only reach onLocationUpdate.
     */
    final private int maxAccuracyMeters = 600;
    /**
     * Created lazily by getInstance; stopTask passes this reference to unRegisterLocationListener.
     */
    static LCLBSManager instance;
    /**
     * Start time of the current request; reportLocateInterval sets it to -1 after logging once.
     */
    private long lastLocateTime;
    /**
     * Bound to the main looper, so every posted task runs on the main thread, including those
     * posted back from geocoder threads.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    LocationManager locationManager;
    /**
     * Set once GPS updates were requested; together with baiduActive it decides whether a session
     * is running.
     */
    boolean gpsActive;
    boolean baiduActive;
    /**
     * Set once some listener received onLocation, so listeners that join later get the cached fix
     * at once.
     */
    boolean gpsDelivered;
    /**
     * Checked like gpsDelivered to replay the cached address to late joiners; stopTask resets it.
     */
    boolean countryDelivered;
    /**
     * Listeners of the current session, cleared by stopTask. A listener's useGps and useNetwork
     * flags mean it still waits for its first location and its first address.
     */
    ArrayList<LCLBSListener> listeners;
    LocationClient baiduClient;
    private CountryPropertyEnum country = CountryPropertyEnum.UNKNOWN;
    /**
     * requestLocation resets this to initial, so every request resolves the country again.
     */
    private CountryRetrieveStateEnum countryState = CountryRetrieveStateEnum.initial;

    /**
     * Moves from initial to retrieving in checkCountry, then to retrieved when a box matches or
     * the geocoder finishes, even if the geocoder failed.
     */
    enum CountryRetrieveStateEnum {
        initial,
        retrieving,
        retrieved
    }

    public static LCLBSManager getInstance() {
        if (instance == null) {
            instance = new LCLBSManager();
        }
        return instance;
    }

    public LCLBSManager() {
        this.locationManager = (LocationManager) BaseApplication
                .getInstance().getSystemService(Context.LOCATION_SERVICE);

        gpsActive = false;
        baiduActive = false;
        gpsDelivered = false;
        countryDelivered = false;
        this.listeners = new ArrayList<LCLBSListener>();

        // This client uses bd09ll coordinates, a 1500 ms scan span and no GPS of its own;
        // startBaiduClient only builds a replacement, with gcj02, if this field is null.
        this.baiduClient = new LocationClient(BaseApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(false);
        option.setScanSpan(1500);
        baiduClient.setLocOption(option);
    }

    /**
     * While the country is unknown it returns without re-posting, because the checkCountry thread
     * posts it back. Otherwise it hands the fresh cached fix to listeners still waiting. The
     * address only reaches listeners that were also waiting for a location.
     */
    Runnable notifyTask = new Runnable() {

        @Override
        public void run() {
            if (Constants.getLocation() != null) {
                if (!LCLocationFilterUtil.getInstance().isStale(Constants.getLocation())) {
                    if (!ensureCountry()) {
                        return;
                    }
                    for (LCLBSListener l : listeners) {
                        if (l != null) {
                            if (l.useGps) {
                                l.onLocation(Constants.getLocation());
                                l.useGps = false;
                                if (LCConfig.getAddress() != null && l.useNetwork) {
                                    l.onAddress(LCConfig.getAddress());
                                    l.useNetwork = false;
                                }
                            }
                        }
                    }
                }
            }
            // Re-posting keeps waiting listeners served until stopTask clears both active flags.
            if (gpsActive || baiduActive) {
                handler.postDelayed(notifyTask, retryIntervalMs);
            }
        }
    };
    /**
     * Ends a session once the country is known. It unregisters both providers, gives a fresh
     * cached fix and address to listeners still waiting, then re-arms and drops all listeners and
     * resets the flags for the next request.
     */
    Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            try {
                // False means the country is still unknown: either stopTask was re-posted for
                // retryIntervalMs later, or a geocoder thread was started that posts stopTask when
                // done, so nothing stops yet.
                if (ensureCountryAsync()) {
                    if (baiduClient != null) {
                        baiduClient.unRegisterLocationListener(instance);
                        baiduClient.stop();
                    }

                    if (locationManager != null) {
                        locationManager.removeUpdates(LCLBSManager.this);
                    }
                    // Only a cached fix younger than two minutes is delivered; the inner check
                    // repeats the same condition.
                    if (Constants.getLocation() != null
                            && !LCLocationFilterUtil.getInstance().isStale(Constants.getLocation())) {
                        if (!LCLocationFilterUtil.getInstance().isStale(Constants.getLocation())) {
                            for (LCLBSListener l : listeners) {
                                if (l != null) {
                                    if (l.useGps) {
                                        l.onLocation(Constants.getLocation());
                                        l.useGps = false;
                                    }
                                }
                            }
                        }
                        if (LCConfig.getAddress() != null) {
                            for (LCLBSListener l : listeners) {
                                if (l != null) {
                                    if (l.useNetwork) {
                                        l.onAddress(LCConfig.getAddress());
                                        l.useNetwork = false;
                                    }
                                }
                            }
                        } else {
                            // With a fresh fix but no address, every listener gets onStop, whether
                            // or not it already had a location.
                            for (LCLBSListener l : listeners) {
                                if (l != null) {
                                    l.onStop();
                                }
                            }
                            Logger.logDebug("latlong:" + Constants.getLocation().getLatitude() + "," + Constants.getLocation().getLongitude());
                        }

                    } else {
                        // No fresh fix at the end of the session, so every listener gets onStart.
                        for (LCLBSListener l : listeners) {
                            if (l != null) {
                                l.onStart();
                            }
                        }
                    }
                    // The flags are re-armed before the list is cleared, so a listener object
                    // reused in a later request again waits for both results.
                    for (LCLBSListener l : listeners) {
                        if (l != null) {
                            l.useGps = true;
                            l.useNetwork = true;
                        }
                    }
                    //结束定位SDK的remote进程
                    ActivityManager am = (ActivityManager) BaseApplication
                            .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                    // Matching is by prefix, so any process of this app whose name starts with the
                    // package name plus ":remote" is killed.
                    List<ActivityManager.RunningAppProcessInfo> ps = am
                            .getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo info : ps) {
                        if (info.processName.startsWith(BaseApplication
                                .getInstance().getPackageName()
                                + ":remote")) {
                            Process.killProcess(info.pid);
                        }
                    }
                    // With the list empty and all flags false, the next requestLocation takes the
                    // start branch again.
                    listeners.clear();
                    gpsActive = false;
                    baiduActive = false;
                    gpsDelivered = false;
                    countryDelivered = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Either joins a running session or starts a new one. A listener that is already registered is
     * not added twice.
     */
    public void requestLocation(boolean ignoreCache, LCLBSListener listener) {
        countryState = CountryRetrieveStateEnum.initial;
        Logger.logDebug("LCLBSManager  getCurrentCityWithGPS -----1");
        // Session running: push both deadlines back by locateTimeoutMs instead of starting the
        // providers again.
        if (gpsActive || baiduActive) {
            handler.removeCallbacks(stopTask);
            handler.postDelayed(stopTask, locateTimeoutMs);
            handler.removeCallbacks(notifyTask);
            handler.postDelayed(notifyTask, locateTimeoutMs);
            if (listener != null) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    // A listener joining late gets replays of what earlier listeners already
                    // received and is marked as served for those results.
                    if (gpsDelivered) {
                        listener.onLocation(Constants.getLocation());
                        listener.useGps = false;
                    }
                    if (countryDelivered) {
                        listener.onAddress(LCConfig.getAddress());
                        listener.useNetwork = false;
                    }
                } else {
                    // A listener that asks again is re-armed, so it receives its first-result
                    // callbacks once more.
                    listener.useGps = true;
                    listener.useNetwork = true;
                }
            }
        } else {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener); // the first request is answered too, not only later ones
            }
            // Start time that reportLocateInterval measures against.
            lastLocateTime = System.currentTimeMillis();
            startBaiduClient();
            // GPS starts only when the caller ignores the cache; the Baidu client always starts.
            if (ignoreCache) {
                startGpsUpdates();
            }

            handler.removeCallbacks(stopTask);
            handler.postDelayed(stopTask, locateTimeoutMs);
            handler.removeCallbacks(notifyTask);
            // The first notify runs one second before the stop deadline (4000 ms against 5000 ms),
            // so waiting listeners can get the cached fix before stopTask runs.
            handler.postDelayed(notifyTask, locateTimeoutMs - 1000);
        }
    }

    /**
     * Logs seconds since the request. For example, a first GPS fix 2300 ms after the request logs
     * 2.3. Because lastLocateTime then becomes -1, later fixes log nothing until the next new
     * session.
     */
    private void reportLocateInterval(String type) {
        if (lastLocateTime > 0) {
            Double interval = new Double((System.currentTimeMillis() - lastLocateTime) / (float) 1000);
            Map map = new HashMap();
            map.put("provider", type);
            Logger.logDebug("o_u_locate_time_interval" + interval);
            lastLocateTime = -1;
        }
    }

    /**
     * Feeds the last known GPS fix through the filter first. It requests updates every 500 ms with
     * no minimum distance only when the provider is enabled and no GPS updates are running.
     * gpsActive is set before the request.
     */
    private void startGpsUpdates() {
        Location gpsLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (gpsLocation != null) {
            handleGpsLocation(gpsLocation);
        }
        if (!gpsActive) {
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    gpsActive = true;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            500, 0, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A last-known fix may be stored by updateLocation, but it reaches handleLocation only when
     * accuracy is 30 m or better. A Location with no accuracy reports 0 and passes.
     */
    private void handleGpsLocation(Location location) {
        if (LCLocationFilterUtil.getInstance().updateLocation(location)
                && (location.getAccuracy() <= 30.0)
                ) {
            handleLocation(location);
        }
    }


    /**
     * Replays the client's last known fix, then starts the client, registers this object and asks
     * for a fix, unless a session is already active or the client reports it has started.
     */
    private void startBaiduClient() {
        if (baiduClient == null) {

            baiduClient = new LocationClient(BaseApplication.getInstance());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("gcj02");
            option.setOpenGps(false);
            option.setScanSpan(1500);
            baiduClient.setLocOption(option);
        }
        Location baiduLocation = convertBaiduLocation(baiduClient
                .getLastKnownLocation());
        if (baiduLocation != null) {
            handleGpsLocation(baiduLocation);
        }
        if (!baiduActive) {
            if (!baiduClient.isStarted()) {
                baiduClient.start();
                baiduClient.registerLocationListener(this);
                baiduClient.requestLocation();
                baiduActive = true;
            }
        }
    }

    /**
     * Runs stopTask on the next main-loop turn instead of waiting for the timeout; nothing happens
     * when no provider is active.
     */
    public void stopLocating() {
        if (gpsActive || baiduActive) {
            handler.removeCallbacks(stopTask);
            handler.post(stopTask);
        }
    }

    /**
     * The session ends early only once the last listener is gone and a provider is still active.
     */
    public void removeListener(LCLBSListener listener) {
        listeners.remove(listener);
        if (listeners != null && listeners.size() == 0) {
            if (gpsActive || baiduActive) {
                handler.removeCallbacks(stopTask);
                handler.post(stopTask);
            }
        }
    }

    /**
     * Network fixes without a timestamp get the current time. With time 0, isStale would see them
     * as far older than 120 s, and updateLocation would drop them.
     */
    private void handleLocation(Location location) {
        if (null != location) {
            if (null != location.getProvider() && location.getProvider().equals("network")) {
                if (location.getTime() == 0) {//返回的定位信息没有时间
                    location.setTime(DateUtil.getCalendar().getTimeInMillis());
                }
            }
        }

        // Only a fix that updateLocation accepts triggers the country check and the notification;
        // the check's result is not used here.
        if (LCLocationFilterUtil.getInstance().updateLocation(location)) {
            ensureCountry();
            notifyListeners(location);
        }
    }

    /**
     * Returns null for null input or any of the listed type codes. Otherwise it builds a Location
     * with provider "baidu", which updateLocation handles separately. The time is parsed with
     * pattern yyyy-M-d HH:mm:ss, and an empty or unparseable string falls back to the DateUtil
     * calendar's current time. Accuracy is copied only when a radius is present.
     */
    public Location convertBaiduLocation(BDLocation bdLocation) {
        Location result = null;
        if (bdLocation != null) {
            switch (bdLocation.getLocType()) {
                case 62:
                case 63:
                case 66:
                case 67:
                case 68:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    break;
                default:
                    result = new Location("baidu");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
                    Date tempDate = null;
                    if (!StringUtils.isEmpty(bdLocation.getTime())) {
                        try {
                            tempDate = sdf.parse(bdLocation.getTime());
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                            tempDate = DateUtil.getCalendar().getTime();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            tempDate = DateUtil.getCalendar().getTime();
                        }
                    } else {
                        tempDate = DateUtil.getCalendar().getTime();
                    }
                    if (tempDate != null) {
                        result.setTime(tempDate.getTime());
                    } else {
                        result.setTime(System.currentTimeMillis());
                    }
                    if (bdLocation.hasRadius()) {
                        result.setAccuracy(bdLocation.getRadius());
                    }
                    result.setLatitude(bdLocation.getLatitude());
                    result.setLongitude(bdLocation.getLongitude());
            }
        }
        return result;
    }

    /**
     * True when the GPS provider is enabled or any network is connected; false if either check
     * throws.
     */
    public boolean isLocationEnabled() {
        boolean result = false;

        try {
            boolean isGetLocationEnable = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetConnected = NetworkStateChecker
                    .isNetworkConnected(BaseApplication.getInstance());
            result = isGetLocationEnable || isNetConnected;
            Logger.logDebug("isGetLocationEnable:" + isGetLocationEnable);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Platform GPS callback: goes through handleLocation without the 30 m cut used for last-known
     * fixes.
     */
    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
        reportLocateInterval("GPS");
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Drops the same type codes that convertBaiduLocation rejects, then passes the converted fix
     * to handleLocation.
     */
    @Override
    public void onReceiveLocation(BDLocation baiduLocation) {
        switch (baiduLocation.getLocType()) {
            case 62:
            case 63:
            case 66:
            case 67:
            case 68:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
                break;
            default:
                Location location = convertBaiduLocation(baiduLocation);
                if (location != null) {
                    handleLocation(location);
                }
        }
    }

    /**
     * Within maxAccuracyMeters, a listener still waiting gets onLocation once and is marked
     * served, and gpsDelivered becomes true; listeners already served get onLocationUpdate.
     */
    private void notifyListeners(Location location) {
        if (location != null) {
            if (location.getAccuracy() <= maxAccuracyMeters) {
                for (LCLBSListener listener : listeners) {
                    if (listener != null) {
                        if (listener.useGps) {
                            listener.onLocation(location);
                            listener.useGps = false;
                            gpsDelivered = true;
                        } else {
                            listener.onLocationUpdate(location);
                        }
                    }
                }
            } else {
                // Too inaccurate to count as a first result: every listener gets onLocationUpdate,
                // and useGps stays set.
                for (LCLBSListener listener : listeners) {
                    listener.onLocationUpdate(location);
                }
            }

        }
    }

    /**
     * Marks retrieving, then tests the cached fix against the boxes, overseas first. A box match
     * resolves at once and returns true. Otherwise a background thread geocodes, and this returns
     * false so the caller waits.
     */
    private boolean checkCountry(boolean async) {
        countryState = CountryRetrieveStateEnum.retrieving;
        Location cachedLocation = Constants.getLocation();
        if (LCLocationFilterUtil.getInstance().isValidCoordinate(cachedLocation) && LCLocationFilterUtil.getInstance().isOverseas(cachedLocation)) {
            country = CountryPropertyEnum.OVERSEA;
            countryState = CountryRetrieveStateEnum.retrieved;
            return true;
        } else if (LCLocationFilterUtil.getInstance().isValidCoordinate(cachedLocation) && LCLocationFilterUtil.getInstance().isDomestic(cachedLocation)) {
            country = CountryPropertyEnum.Domestic;
            countryState = CountryRetrieveStateEnum.retrieved;
            return true;
        }
        // The async path serves stopTask and the sync path serves notifyTask; each thread posts
        // its task back to the main handler after the lookup marks the state retrieved.
        if (async) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    queryCountryFromGeocoder();
                    handler.post(stopTask);
                }
            }).start();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    queryCountryFromGeocoder();
                    handler.post(notifyTask);
                }
            }).start();
        }
        return false;
    }

    /**
     * Used by stopTask. While a lookup is retrieving it only re-posts stopTask retryIntervalMs
     * later, so a second geocoder thread is not started.
     */
    final boolean ensureCountryAsync() {
        if (countryState == CountryRetrieveStateEnum.retrieved) {
            return true;
        } else {
            if (countryState == CountryRetrieveStateEnum.retrieving) {
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, retryIntervalMs);
                return false;
            }
        }
        return checkCountry(true);
    }

    /**
     * Used by notifyTask and handleLocation. Unlike the async variant, a retrieving state does not
     * stop early here, so checkCountry runs again.
     */
    final boolean ensureCountry() {
        if (countryState == CountryRetrieveStateEnum.retrieved) {
            return true;
        }
        return checkCountry(false);
    }

    /**
     * Runs on a background thread. It geocodes the cached fix and sets country from the first
     * result that carries a country code.
     */
    public void queryCountryFromGeocoder() {
        try {
            Location cachedLocation = Constants.getLocation();
            // Fixes older than an hour (3600 * 1000 ms) are not geocoded; country becomes UNKNOWN
            // and the finally block still marks retrieved.
            if (DateUtil.getCalendar().getTimeInMillis() - cachedLocation.getTime() > 3600 * 1000) {
                country = CountryPropertyEnum.UNKNOWN;
                return;
            }

            HttpURLConnection response = requestGeocode(cachedLocation.getLatitude() + "," + cachedLocation.getLongitude());
            if (response != null) {
                int statusCode = response.getResponseCode();
                byte[] responseBytes = null;
                // Only a 2xx status reads a body. Without one, the steps below throw and end in
                // the catch, leaving country unchanged.
                if (statusCode / 100 == 2) {
                    responseBytes = IoUtils.readBytes(response.getInputStream());
                }
                response.disconnect();
                String content = new String(responseBytes, "UTF-8");
                JSONObject jsObj = new JSONObject(content);
                JSONArray jsArray = jsObj.getJSONArray("results");
                if (jsArray != null) {
                    // The first result with a country component decides: CN, HK, MO and TW map to
                    // Domestic, and any other code maps to OVERSEA.
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jObj = jsArray.getJSONObject(i);
                        String countryCode = parseCountryCode(jObj);
                        if (!StringUtils.isEmpty(countryCode)) {
                            if ("CN".equalsIgnoreCase(countryCode) || "HK".equalsIgnoreCase(countryCode)
                                    || "MO".equalsIgnoreCase(countryCode) || "TW".equalsIgnoreCase(countryCode)) {
                                country = CountryPropertyEnum.Domestic;
                            } else {
                                country = CountryPropertyEnum.OVERSEA;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The state becomes retrieved on every path, so waiting tasks stop re-trying even when
            // the lookup failed.
            countryState = CountryRetrieveStateEnum.retrieved;
        }
    }


    /**
     * Sends a GET for the "lat,lng" string with 20 s connect and read timeouts. It returns
     * whatever connection was created, or null if opening it threw.
     */
    private HttpURLConnection requestGeocode(String location) {
        HttpURLConnection response = null;
        try {
            StringBuilder url = new StringBuilder(
                    "http://ditu.google.cn/maps/api/geocode/json?latlng=");
            url.append(location).append("&sensor=true");
            response = (HttpURLConnection) new URL(url.toString()).openConnection();
            response.setConnectTimeout(20000);
            response.setReadTimeout(20000);
            response.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 解析地址信息
     */
    private String parseCountryCode(JSONObject rltObj) {
        try {
            if (rltObj != null) {
                // Returns short_name of the first address component whose first listed type is
                // "country". A missing key throws JSONException, which yields null.
                JSONArray arrayAddrs = rltObj.getJSONArray("address_components");
                if (arrayAddrs != null) {
                    for (int i = 0; i < arrayAddrs.length(); i++) {
                        JSONObject pAddrObj = arrayAddrs.getJSONObject(i);
                        if (pAddrObj != null) {
                            JSONArray arrayType = pAddrObj.getJSONArray("types");
                            if (arrayType != null && arrayType.length() > 0) {
                                String pType = arrayType.getString(0);
                                if (!StringUtils.isEmpty(pType)) {
                                    if ("country".equals(pType)) {
                                        return pAddrObj.getString("short_name");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
