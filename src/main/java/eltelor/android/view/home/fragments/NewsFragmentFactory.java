package eltelor.android.view.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class NewsFragmentFactory extends f.a.b.b.a_2 {

    public NewsFragmentFactory(Object[] args) {
        super(args);
    }

    @Override
    public Object f(Object[] args) {
        // 参数取自闭包保存的状态，而不是传入的 args
        Object[] state = this.a;
        return LCNewsFragment.onCreateViewBody((LCNewsFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (org.aspectj.lang.c_2) state[4]);
    }
}
