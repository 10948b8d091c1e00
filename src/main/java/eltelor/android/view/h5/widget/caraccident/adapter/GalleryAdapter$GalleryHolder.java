package eltelor.android.view.h5.widget.caraccident.adapter;

import android.widget.ImageView;

class GalleryAdapter$GalleryHolder {
    ImageView imageView;

    GalleryAdapter$GalleryHolder() {
    }
}
