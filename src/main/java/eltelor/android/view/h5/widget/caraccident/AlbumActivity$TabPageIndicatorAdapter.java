package eltelor.android.view.h5.widget.caraccident;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.Model.Album;
import eltelor.android.view.h5.util.StringUtils;

class AlbumActivity$TabPageIndicatorAdapter extends FragmentPagerAdapter {
    final AlbumActivity activity;

    public AlbumActivity$TabPageIndicatorAdapter(AlbumActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return AlbumFragment.newInstance(this.activity.albums.get(this.activity.albumKeys.get(position)).getPhotos(), this.activity.imageType);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Album album = this.activity.albums.get(this.activity.albumKeys.get(position % this.activity.albumKeys.size()));
        // The camera roll album gets a fixed title; long titles are shortened
        return StringUtils.isEqual(FileUtils.getCameraRollPath(), album.getAlbumUri()) ? "胶卷相册" : album.getTitle().length() > 13 ? album.getTitle().substring(0, 11) + "..." : album.getTitle();
    }

    @Override
    public int getCount() {
        return this.activity.albumKeys.size();
    }
}
