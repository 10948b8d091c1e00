/*
 * Shop record parsed from a JSON object. The constructor reads the text fields, brand and service
 * lists and the first store image, then works out the distance from the device's last known
 * position to the shop through LCLocationManager and CoordinateConverter. Every read uses an opt
 * method, so a missing key gives a default value instead of an error. An exception during parsing
 * is caught, which keeps the fields set so far and leaves the rest at their defaults.
 */
package eltelor.android.view.model;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.utils.CoordinateConverter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopInfo {
    public String storeNickName;
    public String address;
    public boolean storeTop;
    public List<String> brandImages;
    public List<String> carBrandTypeId;
    public List<String> crossBrandTypeId;
    public List<String> serviceTypes;
    public String discountValueMin;
    public String overallScoreAvg;
    public double latBd;
    public double lonBd;
    public long distance;
    public double latGd;
    public double lonGd;
    public String storeImg;
    public String storeId;

    /**
     * A null jsObj throws on the first read inside the try, so the object comes back with every
     * field at its default.
     */
    public ShopInfo(JSONObject jsObj) {
        try {
            this.address = jsObj.optString("address");
            this.storeTop = jsObj.optBoolean("storeTop");
            this.storeNickName = jsObj.optString("storeNickName");
            //保修品牌
            JSONArray jsonArray = jsObj.optJSONArray("carBrandTypeIds");
            // The list is created only for a non-empty array, so a missing or empty array leaves
            // carBrandTypeId null rather than empty. Note that the JSON key is the plural
            // carBrandTypeIds.
            if (jsonArray != null && jsonArray.length() > 0) {
                this.carBrandTypeId = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.carBrandTypeId.add(jsonArray.optString(i));
                }
            }
            //可修品牌
            JSONArray jsonArray1 = jsObj.optJSONArray("crossBrandTypeId");
            // The same null-when-empty rule applies here and to brandImages and serviceTypes
            // below.
            if (jsonArray1 != null && jsonArray1.length() > 0) {
                this.crossBrandTypeId = new ArrayList<>();
                for (int i = 0; i < jsonArray1.length(); i++) {
                    this.crossBrandTypeId.add(jsonArray1.optString(i));
                }
            }

            JSONArray jsonArr = jsObj.optJSONArray("brandImages");
            if (jsonArr != null && jsonArr.length() > 0) {
                this.brandImages = new ArrayList<String>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    this.brandImages.add(jsonArr.optString(i));
                }
            }
            this.discountValueMin = jsObj.optString("discountValueMin");
            this.overallScoreAvg = jsObj.optString("overallScoreAvg");
            // Both start coordinates are read in GCJ02Type before the null check, but they are
            // used only when a last location exists.
            Location location = LCLocationManager.getInstance().getLastLocation();
            double startLat = LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type);
            double startLon = LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type);
            // Shop coordinates are parsed only in this branch. Without a location, latGd and lonGd
            // stay 0 and distance is 0. optDouble gives NaN for a missing key.
            if (location != null) {
                this.latGd = jsObj.optDouble("latGd");
                this.lonGd = jsObj.optDouble("lonGd");
                // The distance comes back as a boxed Integer and is widened into the long field.
                Integer d = CoordinateConverter.getDistance(startLat, startLon, this.latGd, this.lonGd);
                this.distance = d.intValue();

            }else {
                this.distance = 0;
            }
            // Only the imgUrl of the first storeImages entry is kept.
            JSONArray jsonArray2 = jsObj.optJSONArray("storeImages");
            if (jsonArray2 != null && jsonArray2.length() > 0) {
                JSONObject jsonObject = jsonArray2.optJSONObject(0);
                storeImg = jsonObject.optString("imgUrl");
            }
            // storeId comes from the JSON key id.
            this.storeId = jsObj.optString("id");
            JSONArray jsArray = jsObj.optJSONArray("serviceTypes");
            if (jsArray != null && jsArray.length() > 0) {
                this.serviceTypes = new ArrayList<String>();
                for (int i = 0; i < jsArray.length(); i++) {
                    this.serviceTypes.add(jsArray.optString(i));
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * latBd and lonBd are printed, but the constructor does not fill them, so they read 0 unless
     * set from outside.
     */
    @Override
    public String toString() {
        return "ShopInfo{" +
                "storeNickName='" + storeNickName + '\'' +
                ", address='" + address + '\'' +
                ", isTop='" + storeTop + '\'' +
                ", brandImages='" + brandImages + '\'' +
                ", carBrandTypeId='" + carBrandTypeId + '\'' +
                ", serviceTypes='" + serviceTypes + '\'' +
                ", discountValueMin='" + discountValueMin + '\'' +
                ", overallScoreAvg='" + overallScoreAvg + '\'' +
                ", latBd='" + latBd + '\'' +
                ", lonBd='" + lonBd + '\'' +
                ", distance=" + distance +
                ", storeId=" + storeId +
                '}';
    }
}
