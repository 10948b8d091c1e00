package eltelor.android.view.h5.util;

final class H5HomeUtils$IconInfo {

    public int index;
    public String downloadUrl;
    public boolean selected;

    final H5HomeUtils owner;

    H5HomeUtils$IconInfo(H5HomeUtils owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "IconInfo{index=" + index + ", downloadUrl='" + downloadUrl + '\'' +
                ", selected=" + selected + '}';
    }
}
