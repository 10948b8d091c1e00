/*
 * AspectJ around-advice closure: when the advice proceeds, it runs BaseFragment's onCreateView
 * body with the values captured at the join point.
 */
package eltelor.android.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BaseFragmentClosure extends AroundClosure {

    public BaseFragmentClosure(Object[] args) {
      super(args);
    }


    // Forwards the captured state to the original onCreateView body of BaseFragment.
    @Override
    public java.lang.Object run(Object[] args) {
      // state holds fragment, inflater, container, bundle and join point in this order; run
      // ignores its own args.
      return BaseFragment.onCreateViewBody((BaseFragment)state[0], (LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3], (JoinPoint)state[4]);
    }

}
