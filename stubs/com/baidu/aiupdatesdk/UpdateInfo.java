// Stand-in for Baidu AIUpdateSDK (com.baidu.aiupdatesdk, not served): a new version found by the store.
package com.baidu.aiupdatesdk;

public class UpdateInfo {
    private final String version;
    private final long size;
    private final boolean forceUpdate;

    public UpdateInfo(String version, long size, boolean forceUpdate) {
        this.version = version;
        this.size = size;
        this.forceUpdate = forceUpdate;
    }

    public String getVersion() {
        return version;
    }

    public long getSize() {
        return size;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
