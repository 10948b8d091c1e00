package eltelor.android.view.h5.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class H5FragmentViewCreator extends f.a.b.b.a_2 {
    public H5FragmentViewCreator(Object[] paramsArray) {
        super(paramsArray);
    }

    @Override
    public Object f(Object[] args) {
        return H5Fragment.createView((H5Fragment) a[0],
                (LayoutInflater) a[1], (ViewGroup) a[2], (Bundle) a[3], (org.aspectj.lang.c_2) a[4]);
    }
}
