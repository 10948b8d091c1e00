/*
 * Parcelable callback whose confirm and cancel hooks do nothing. It writes nothing to the parcel,
 * so unparceling always yields a plain base instance.
 */
package eltelor.android.view.base;

import android.os.Parcel;
import android.os.Parcelable;

public class OnConfirmActionCallback implements Parcelable {

    public void onConfirm() {
    }

    public void onCancel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Ignores the parcel contents and always builds the base class, so a subclass's overrides do
     * not survive parceling.
     */
    public static final Creator<OnConfirmActionCallback> CREATOR = new Creator<OnConfirmActionCallback>() {
        @Override
        public OnConfirmActionCallback createFromParcel(Parcel source) {
            return new OnConfirmActionCallback(source);
        }

        @Override
        public OnConfirmActionCallback[] newArray(int size) {
            return new OnConfirmActionCallback[size];
        }
    };

    public OnConfirmActionCallback() {
    }

    public OnConfirmActionCallback(Parcel source) {

    }
}
