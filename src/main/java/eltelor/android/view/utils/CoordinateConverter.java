/*
 * Converts longitude/latitude pairs between the WGS-84, GCJ-02 and BD-09 coordinate systems, and
 * measures great-circle distance in metres. GCJ-02 is the hub. BD-09 conversions pass through
 * gcj02ToBd09 or bd09ToGcj02. The WGS-84 side adds or removes an offset built from transformLng
 * and transformLat and scaled by the ellipsoid radii. Every conversion returns a new array ordered
 * longitude, then latitude.
 */
package eltelor.android.view.utils;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class CoordinateConverter {
    /**
     * Scales a coordinate by pi*3000/180 inside the small sine and cosine perturbations of the two
     * BD-09 conversions.
     */
    private static double xPiFactor = 3.14159265358979324 * 3000.0 / 180.0;
    private static double PI = 3.1415926535897932384626;
    private static double semiMajorAxis = 6378245.0;
    private static double eccentricitySq = 0.00669342162296594323;
    private static  double earthRadiusKm = 6378.137;

    /**
     * 百度经纬度坐标系转火星坐标系
     */
    public static double[] bd09ToGcj02(double bdLon, double bdLat) {
        // Removes the fixed shift that gcj02ToBd09 adds. It then treats the point as radius z and
        // angle theta, so the two small perturbations can be taken off before converting back to
        // Cartesian form.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPiFactor);
        double theta = atan2(y, x) - 0.000003 * cos(x * xPiFactor);
        double gcjLon = z * cos(theta);
        double gcjLat = z * sin(theta);
        return new double[]{gcjLon, gcjLat};

    }
    public static double[] bd09ToWgs84(double bdLon, double bdLat) {
        double[] gcj02 = bd09ToGcj02(bdLon, bdLat);
        return gcj02ToWgs84(gcj02[0],gcj02[1]);
    }

    /**
     * 火星坐标系转百度经纬度坐标系
     */
    public static double[] gcj02ToBd09(double lng, double lat){
        // Mirror of bd09ToGcj02: it perturbs the radius and angle first, then adds the fixed
        // 0.0065 and 0.006 shift.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * sin(lat * xPiFactor);
        double theta = atan2(lat, lng) + 0.000003 * cos(lng * xPiFactor);
        double bdLng = z * cos(theta) + 0.0065;
        double bdLat = z * sin(theta) + 0.006;
        return new double[]{bdLng,bdLat};

    }
    public static double[] gcj02ToWgs84(double lng, double lat){
        if (isOutOfChina(lng,lat)){
            return new double[]{lng, lat};
        }
        // Computes the offset that wgs84ToGcj02 would add, but evaluated at the GCJ-02 point. The
        // return then removes it by reflection: 2*input minus (input plus offset).
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = sin(radLat);
        magic = 1 - eccentricitySq *magic * magic;
        double sqrtMagic = sqrt(magic);
        // semiMajorAxis/sqrtMagic is the prime-vertical radius at this latitude, and
        // semiMajorAxis*(1-eccentricitySq)/(magic*sqrtMagic) is the meridian radius. Dividing by
        // them turns the raw offsets into degrees of longitude and latitude.
        dLng = (dLng * 180.0) / (semiMajorAxis / sqrtMagic * cos(radLat) * PI);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySq)) / (magic * sqrtMagic) * PI);
        double mgLng = lng + dLng;
        double mgLat = lat + dLat;
        return new double[]{lng * 2 - mgLng, lat * 2 - mgLat};

    }

    // 两点间球面距离，单位米
    public static Integer getDistance(Double lat1,Double lng1,Double lat2,Double lng2){
        // Haversine formula on radians. Worked example: from (0,0) to latitude 1 on the same
        // meridian, cal = pi/180 ≈ 0.0174533, and multiplying by 6378137 m gives about 111319.49,
        // which rounds to 111319.
        Double longitude1 = Double.valueOf(CoordinateConverter.toRadians(lng1));
        Double longitude2 = Double.valueOf(CoordinateConverter.toRadians(lng2));
        Double latitude1 = Double.valueOf(CoordinateConverter.toRadians(lat1));
        Double latitude2 = Double.valueOf(CoordinateConverter.toRadians(lat2));
        // 纬度
        double latitude = latitude1 - latitude2;
        // 经度
        double longitude = longitude1 - longitude2;
        // 计算
        double cal = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latitude / 2), 2)
                + Math.cos(latitude1) * Math.cos(latitude2)
                * Math.pow(Math.sin(longitude / 2), 2)));
        // 转换成米
        Integer distance = (int) Math.round(cal * earthRadiusKm * 1000);
        return distance;
    }
    public static double transformLat(double x,double y){
        // Called with x = lng - 105 and y = lat - 35. At that origin every sine term vanishes, so
        // transformLat(0,0) is -100 and transformLng(0,0) is 300.
        double total = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        total += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        total += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0;
        total += (160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0;
        return total;
    }
    public static double transformLng(double x,double y){
        double total = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        total += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        total += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0;
        total += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return  total;
    }
    public static double[] wgs84ToBd09(double lng, double lat){
        double[] gcj02 = wgs84ToGcj02(lng,lat);
        return gcj02ToBd09(gcj02[0],gcj02[1]);
    }
    public static double[] wgs84ToGcj02(double lng, double lat){
        if (isOutOfChina(lng,lat)){
            return new double[]{lng, lat};
        }
        // Same offset calculation as gcj02ToWgs84, but here the offset is added to the input
        // instead of reflected.
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = sin(radLat);
        magic = 1 - eccentricitySq *magic * magic;
        double sqrtMagic = sqrt(magic);
        dLng = (dLng * 180.0) / (semiMajorAxis / sqrtMagic * cos(radLat) * PI);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySq)) / (magic * sqrtMagic) * PI);
        double mgLng = lng + dLng;
        double mgLat = lat + dLat;
        return new double[]{mgLng, mgLat};
    }
    public static boolean isOutOfChina(double lng, double lat){
        // Simple box test: it is true outside longitude 72.004–137.8347 or latitude
        // 0.8293–55.8271, and the bounds themselves count as inside.
        if (lng < 72.004 || lng > 137.8347){
            return true;
        }else if (lat < 0.8293 || lat > 55.8271){
            return true;
        }
        return false;
    }
    private static double toRadians(double d) { return d * PI / 180.0; }
}
