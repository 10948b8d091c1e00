// Stand-in for Baidu AIUpdateSDK (com.baidu.aiupdatesdk, not served): answer of an update check
// (null when there is no new version).
package com.baidu.aiupdatesdk;

public interface CheckUpdateCallback {
    void onCheckUpdateCallback(UpdateInfo updateInfo);
}
