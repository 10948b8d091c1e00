package eltelor.android.view.h5.widget.caraccident;

import android.view.View;
import android.widget.AdapterView;

import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.utils.Model.PhotoItem;

class AlbumFragment$1 implements AdapterView.OnItemClickListener {
    final AlbumFragment fragment;

    AlbumFragment$1(AlbumFragment albumFragment) {
        this.fragment = albumFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        byte[] imageData = null;
        if (view != null) {
            imageData = BitmapUtil.viewToBytes(view);
        }
        PhotoItem item = this.fragment.photos.get(position);
        if (imageData != null) {
            item.setImageData(imageData);
        }
        CameraManager.getInstance().processPhotoItem(this.fragment.getActivity(), item, this.fragment.imageType);
    }
}
