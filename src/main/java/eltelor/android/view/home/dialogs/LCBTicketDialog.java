/*
 * DialogFragment whose content is a new LCBTicketItem built with the inflater's context; the
 * container argument is not used.
 */
package eltelor.android.view.home.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eltelor.android.view.widget.LCBTicketItem;

/**
 * 4S店优惠券弹窗
 */
public class LCBTicketDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LCBTicketItem(inflater.getContext());
    }
}
