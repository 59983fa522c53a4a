// Stand-in for the AMap location SDK (com.amap.api.location, not served by a registry): one fix
// from android.location with the address found by android.location.Geocoder, or an error code
// (0 = success, 12 = no location permission, 13 = no enabled provider).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_PROVIDER = 13;

    private int mErrorCode;
    private String mProvince = "";
    private String mCity = "";
    private String mAddress = "";

    AMapLocation(Location fix, Address address) {
        super(fix);
        if (address != null) {
            mProvince = address.getAdminArea() != null ? address.getAdminArea() : "";
            mCity = address.getLocality() != null ? address.getLocality() : "";
            mAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        }
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }
}
