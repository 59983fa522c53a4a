// Stand-in for the AMap location SDK (com.amap.api.location, not served by a registry): hands on to
// android.location.LocationManager. startLocation() listens to the GPS and network providers at
// the option's interval (and reports the last known fix first); each fix, with its address from
// android.location.Geocoder when the option asks for it, goes to the listener on the main thread.
// A missing permission is reported as error 12, no enabled provider as error 13.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        if (mStarted) {
            return;
        }
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (mLocationManager != null && mLocationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            report(new AMapLocation("", AMapLocation.ERROR_NO_PROVIDER));
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, mOption.mInterval, 0, mFixListener, Looper.getMainLooper());
                Location known = mLocationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            mStarted = true;
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            mLocationManager.removeUpdates(mFixListener);
            report(new AMapLocation("", AMapLocation.ERROR_NO_PERMISSION));
        }
    }

    public void stopLocation() {
        if (mStarted) {
            mStarted = false;
            mLocationManager.removeUpdates(mFixListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * Geocoding may block on the network, so it runs off the main thread; the fix is reported on
     * the main thread either way.
     */
    private void deliver(final Location fix) {
        if (!mOption.mNeedAddress || !Geocoder.isPresent()) {
            report(new AMapLocation(fix, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> found = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0);
                    }
                } catch (Exception e) {
                    // No address for this fix; the coordinates are still reported.
                }
                report(new AMapLocation(fix, address));
            }
        }, "AMapLocationClient-geocoder").start();
    }

    private void report(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && (mStarted || location.getErrorCode() != 0)) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }
}
