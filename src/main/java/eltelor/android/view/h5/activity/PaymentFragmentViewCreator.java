package eltelor.android.view.h5.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Lets AspectJ advice call PaymentActivity.PlaceholderFragment.createView: the state array holds
 * the fragment, inflater, container, saved Bundle and join point, in that order, and run casts
 * each one back.
 */
public class PaymentFragmentViewCreator extends org.aspectj.runtime.internal.AroundClosure {
    public PaymentFragmentViewCreator(Object[] paramsArray) {
        super(paramsArray);
    }

    @Override
    public Object run(Object[] args) {
        return PaymentActivity.PlaceholderFragment.createView((PaymentActivity.PlaceholderFragment) state[0],
                (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (org.aspectj.lang.JoinPoint) state[4]);
    }
}
