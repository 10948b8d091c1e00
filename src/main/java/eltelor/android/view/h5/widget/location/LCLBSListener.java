/*
 * Callback base for location work: a subclass handles start, stop, first and updated locations and
 * a resolved Address, while useGps and useNetwork both start true.
 */
package eltelor.android.view.h5.widget.location;

import android.location.Address;
import android.location.Location;

public abstract class LCLBSListener {
    public boolean useGps = true;
    public boolean useNetwork = true;

    public abstract void onAddress(Address address);

    public abstract void onLocation(Location location);

    public abstract void onLocationUpdate(Location location);

    public abstract void onStart();

    public abstract void onStop();
}
