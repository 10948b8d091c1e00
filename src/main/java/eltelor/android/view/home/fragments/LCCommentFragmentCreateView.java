/*
 * An AspectJ around-closure whose run ignores its own argument array and calls
 * LCCommentFragment.createFragmentView with the five values captured in state, cast in this order:
 * fragment, inflater, container, saved Bundle, JoinPoint.
 */
package eltelor.android.view.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LCCommentFragmentCreateView extends AroundClosure {
	public LCCommentFragmentCreateView(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		return LCCommentFragment.createFragmentView((LCCommentFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2], (Bundle) this.state[3], (JoinPoint) this.state[4]);
	}
}
