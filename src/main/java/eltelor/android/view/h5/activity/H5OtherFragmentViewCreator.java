/*
 * Lets AspectJ advice call H5OtherFragment.onCreateViewImpl: the state array must hold the
 * fragment, inflater, container, saved Bundle and join point in that order, and run casts each
 * slot back.
 */
package eltelor.android.view.h5.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class H5OtherFragmentViewCreator extends org.aspectj.runtime.internal.AroundClosure {
    public H5OtherFragmentViewCreator(Object[] paramsArray) {
        super(paramsArray);
    }

    @Override
    public Object run(Object[] args) {
        return H5OtherFragment.onCreateViewImpl((H5OtherFragment) state[0],
                (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (org.aspectj.lang.JoinPoint) state[4]);
    }
}
