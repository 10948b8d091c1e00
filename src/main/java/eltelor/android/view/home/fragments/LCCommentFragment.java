/*
 * Tab fragment that hosts a ViewPager with a single LCAppraiseFragment page. Its root view is
 * inflated once and kept, so coming back to the tab reuses the same pager and page instead of
 * rebuilding them.
 */
package eltelor.android.view.home.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eltelor.android.view.R;

/**
 * 口碑tab：以ViewPager承载口碑列表页（LCAppraiseFragment）
 */
public class LCCommentFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the fragment's view, so later calls skip inflation and the adapter is
        // set only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comment, container, false);
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            viewPager.setAdapter(new CommentPagerAdapter(getChildFragmentManager()));
        }
        // A view can have only one parent; detaching the kept view from its old container stops
        // addView from failing when the fragment attaches it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 口碑页的adapter，currentFragment为当前显示的页面
     */
    public class CommentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set in setPrimaryItem, so it stays null until the pager first chooses a primary page.
         */
        public Fragment currentFragment;

        CommentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when the child FragmentManager holds no fragment
         * for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return new LCAppraiseFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.comment_tab_appraise);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragment = (Fragment) object;
        }
    }
}
