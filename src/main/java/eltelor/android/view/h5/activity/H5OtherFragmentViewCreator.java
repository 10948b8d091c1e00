package eltelor.android.view.h5.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class H5OtherFragmentViewCreator extends f.a.b.b.a_2 {
    public H5OtherFragmentViewCreator(Object[] paramsArray) {
        super(paramsArray);
    }

    @Override
    public Object f(Object[] args) {
        return H5OtherFragment.onCreateViewImpl((H5OtherFragment) a[0],
                (LayoutInflater) a[1], (ViewGroup) a[2], (Bundle) a[3], (org.aspectj.lang.c_2) a[4]);
    }
}
