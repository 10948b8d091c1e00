// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption), which is not served:
// the options of a location request.
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";
    private boolean openGps;
    private int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
