/*
 * Used as an AspectJ AroundClosure: run casts the five state entries given to the constructor, by
 * position, to the fragment, inflater, container, Bundle and JoinPoint, and returns the result of
 * LCNewsFragment.onCreateViewBody called with them.
 */
package eltelor.android.view.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NewsFragmentFactory extends AroundClosure {

    public NewsFragmentFactory(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // 参数取自闭包保存的状态，而不是传入的 args
        Object[] state = this.state;
        return LCNewsFragment.onCreateViewBody((LCNewsFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
