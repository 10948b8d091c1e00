/*
 * Outcome of one module download: the module it describes, the extracted directory on success, and
 * an error message on failure.
 */
package eltelor.android.view.bootstrap.download;

import java.io.File;

import eltelor.android.view.model.LCBModuleInfo;

public class ModuleDownloadResult {

    /**
     * Package-private and filled in by ModuleDownloadTask. toString reads its fields, so it must
     * be set before the result is printed.
     */
    LCBModuleInfo moduleInfo;
    public File dir;
    public String errorMsg;
    public boolean success;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HybridUpdateResult{");
        sb.append("isHybrid='").append(moduleInfo.isHybrid).append('\'');
        sb.append("dir='").append(dir == null ? "null" : dir.getAbsolutePath()).append('\'');
        sb.append("name='").append(moduleInfo.name).append('\'');
        sb.append("md5='").append(moduleInfo.md5).append('\'');
        sb.append("url='").append(moduleInfo.url).append('\'');
        sb.append("errorMsg='").append(errorMsg).append('\'');
        sb.append(", success=").append(success);
        sb.append('}');
        return sb.toString();
    }
}
