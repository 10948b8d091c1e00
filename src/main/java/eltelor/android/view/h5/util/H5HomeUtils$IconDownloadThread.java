package eltelor.android.view.h5.util;

final class H5HomeUtils$IconDownloadThread implements Runnable {

    H5HomeUtils$IconInfo info;

    public H5HomeUtils$IconDownloadThread(H5HomeUtils homeUtils, H5HomeUtils$IconInfo info) {
        this.homeUtils = homeUtils;
        this.info = info;
    }

    final H5HomeUtils homeUtils;

    @Override
    public void run() {
        try {
            byte[] bs = H5HomeUtils.downloadImageBytes(info.downloadUrl);
            if (bs != null && bs.length > 0) {
                homeUtils.saveIconFile(bs, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
