/*
 * Serializable description of a downloadable module: name, hybrid flag, URL, version, MD5 digest,
 * update time and size. toString prints all of them and labels the digest apkMd5.
 */
package eltelor.android.view.model;

import java.io.Serializable;

public class LCBModuleInfo implements Serializable  {
    public String name;
    public boolean isHybrid;
    public String url;
    public String version;
    public String md5;
    public String update_time;
    public long size;

    @Override
    public String toString() {
        return "ModuleInfo{" +
                "name='" + name + '\''
                + "isHybrid='" + isHybrid + '\''
                + ", url='" + url + '\''
                + ", version='" + version + '\''
                + ", apkMd5='" + md5 + '\''
                + ", update_time='" + update_time + '\''
                + ", size='" + size + '\''
                + '}';
    }
}
