package eltelor.android.view.base;

import android.support.v4.app.Fragment;

/**
 * 基础Fragment
 */
public class BaseFragment extends Fragment {
}
