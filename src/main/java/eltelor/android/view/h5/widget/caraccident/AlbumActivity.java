/*
 * Shows the albums returned by ImageUtils.getAlbum as swipeable tabs, or a no-data message when
 * there are none. onCreate binds the views, reads the image type from the intent, loads the albums
 * keyed through albumKeys, and gives a TabPageIndicatorAdapter to the pager and tab strip. Each
 * page is an AlbumFragment built from one album's photos. A RESULT_OK result for request code 8701
 * reopens H5Container with the returned data Uri.
 */
package eltelor.android.view.h5.widget.caraccident;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.veltelio.TrackAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.widget.PagerSlidingTabStrip;
import eltelor.android.view.utils.ImageUtils;
import eltelor.android.view.utils.Model.Album;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.h5.util.StringUtils;

public class AlbumActivity extends BaseFragmentActivityForMW {
    @BindView(R.id.album_tab)
    PagerSlidingTabStrip tabStrip;
	@BindView(R.id.album_pager)
	ViewPager pager;
	@BindView(R.id.album_nodata_tips)
	TextView noDataTips ;

	/**
	 * The adapter reaches this map only through albumKeys, so both must hold the same keys.
	 */
	Map<String, Album> albums;

    String imageType;

    /**
     * These keys fix the tab order: position n shows albums.get(albumKeys.get(n)), and the list
     * size is the page count.
     */
    List<String> albumKeys = new ArrayList<String>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		ButterKnife.bind(this);
        // Passed unchanged to every AlbumFragment, which forwards it to CameraManager with the
        // picked photo.
        imageType = getIntent().getStringExtra("imagetype");
		albums = ImageUtils.getAlbum(AlbumActivity.this, albumKeys, 0L);
        // A null or empty map takes the else branch, which hides the pager and tabs and shows
        // noDataTips instead.
        if (albums != null && albums.size() > 0) {
			TabPageIndicatorAdapter viewpageradapter = new TabPageIndicatorAdapter(AlbumActivity.this, getSupportFragmentManager());
			if (pager != null) {
				pager.setAdapter(viewpageradapter);
			}
			if (tabStrip != null) {
				tabStrip.setViewPager(pager);
			}
			if (noDataTips!= null) {
                noDataTips.setVisibility(View.GONE);
			}
		} else {
			if (pager != null) {
				pager.setVisibility(View.GONE);
			}
			if (tabStrip != null) {
				tabStrip.setVisibility(View.GONE);
			}
			if  (noDataTips!= null) {
                noDataTips.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        TrackAgent.currentEvent().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        TrackAgent.currentEvent().onPause(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(" AlbumActivity  onActivityResult  requestCode"+requestCode+"resultCode"+resultCode);
        // Only a successful result for this request code is handled; any other result is just
        // logged.
        if (requestCode == 8701) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, H5Container.class);
                intent.setData(data.getData());
                startActivity(intent);
            }
        }
    }

    static class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        final AlbumActivity activity;

        public TabPageIndicatorAdapter(AlbumActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the page for this position from the matching album's photo list plus the
            // activity's imageType.
            return AlbumFragment.newInstance(this.activity.albums.get(this.activity.albumKeys.get(position)).getPhotos(), this.activity.imageType);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside albumKeys, so with 3 keys position 4 reads key 1.
            // Titles over 13 characters become their first 11 plus "...": a 15-character title
            // shows as 14 characters, while a 13-character one stays whole.
            Album album = this.activity.albums.get(this.activity.albumKeys.get(position % this.activity.albumKeys.size()));
            // The camera roll album gets a fixed title; long titles are shortened
            return StringUtils.isEqual(FileUtils.getCameraRollPath(), album.getAlbumUri()) ? "胶卷相册" : album.getTitle().length() > 13 ? album.getTitle().substring(0, 11) + "..." : album.getTitle();
        }

        @Override
        public int getCount() {
            // One page per key, so an empty key list yields no pages.
            return this.activity.albumKeys.size();
        }
    }
}
