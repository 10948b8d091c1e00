/*
 * Lets JS pick a phone contact. selectContact launches the system picker over phone entries and
 * parks the promise in pickPromise, and the activity-result listener registered in the constructor
 * settles it later. On success, resolveContact queries the returned row for its display name and
 * number and resolves {name, phone}. A cancel, missing data, an empty cursor or a query exception
 * rejects instead.
 */
package eltelor.android.view.reactnative.modules;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * RN 从系统通讯录选择联系人，返回 {name, phone}
 */
public class ContactModule extends ReactContextBaseJavaModule {

    /**
     * Request code that ties the activity result back to this module's picker.
     */
    private static final int REQUEST_PICK_CONTACT = 0x3101;

    /**
     * Only one pending pick is kept; a second selectContact before the result arrives replaces it,
     * so only the newer promise is settled by the listener.
     */
    private Promise pickPromise;

    public ContactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_PICK_CONTACT && pickPromise != null) {
                    // The field is cleared before settling, so a repeated result with the same
                    // code cannot settle the promise twice.
                    Promise promise = pickPromise;
                    pickPromise = null;
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        resolveContact(activity, data.getData(), promise);
                    } else {
                        promise.reject("cancel", "no contact selected");
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        return "ContactModule";
    }

    @ReactMethod
    public void selectContact(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("no_activity", "no activity");
            return;
        }
        pickPromise = promise;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    private void resolveContact(Activity activity, Uri uri, Promise promise) {
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes: 0 is the display name and 1 is the
            // number.
            cursor = activity.getContentResolver().query(uri, new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // Only the first row is used.
            if (cursor != null && cursor.moveToFirst()) {
                WritableMap map = Arguments.createMap();
                map.putString("name", cursor.getString(0));
                // Spaces and hyphens are stripped, so "010-1234 5678" becomes "01012345678"; a
                // null number becomes "".
                map.putString("phone", cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[\\s-]", ""));
                promise.resolve(map);
            } else {
                promise.reject("empty", "contact not found");
            }
        } catch (Exception e) {
            promise.reject("error", e.getMessage(), e);
        } finally {
            // The cursor is closed on every path, including rejection and exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
