/*
 * Shows one album's photos in a grid and hands a tapped photo to CameraManager. newInstance stores
 * the photo list and image type in the arguments. onCreateView reads them back and wires the click
 * listener. onResume sets a fresh GalleryAdapter, so the grid is rebuilt each time the screen
 * resumes.
 */
package eltelor.android.view.h5.widget.caraccident;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.h5.widget.caraccident.adapter.GalleryAdapter;
import eltelor.android.view.utils.Model.PhotoItem;

public class AlbumFragment extends Fragment {
    ArrayList<PhotoItem> photos = new ArrayList();
    String imageType = "";

    private GridView gridView;

    /**
     * Passing data through arguments rather than a constructor lets the framework recreate the
     * fragment with the same photos and type.
     */
    public static Fragment newInstance(ArrayList<PhotoItem> photos, String imageType) {
        Fragment f = new AlbumFragment();
        Bundle args = new Bundle();
        args.putSerializable("photos", photos);
        args.putSerializable("imagetype", imageType);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_photo, null);
        this.photos = (ArrayList) getArguments().getSerializable("photos");
        // The type was stored with putSerializable, but because it is a String it reads back with
        // getString.
        this.imageType = getArguments().getString("imagetype");
        this.gridView = (GridView) rootView.findViewById(R.id.photo_gridview);
        this.gridView.setOnItemClickListener(new PhotoClickListener(this));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on onCreateView, which runs before onResume, having already set gridView.
        this.gridView.setAdapter(new GalleryAdapter(getActivity(), this.photos));
    }

    static class PhotoClickListener implements AdapterView.OnItemClickListener {
        final AlbumFragment fragment;

        PhotoClickListener(AlbumFragment albumFragment) {
            this.fragment = albumFragment;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            byte[] imageData = null;
            if (view != null) {
                // The tapped cell's rendered view is turned into bytes, and these replace the
                // item's image data only when the conversion returns something.
                imageData = BitmapUtil.viewToBytes(view);
            }
            PhotoItem item = this.fragment.photos.get(position);
            if (imageData != null) {
                item.setImageData(imageData);
            }
            // CameraManager sends the data onward and finishes the host activity.
            CameraManager.getInstance().processPhotoItem(this.fragment.getActivity(), item, this.fragment.imageType);
        }
    }
}
