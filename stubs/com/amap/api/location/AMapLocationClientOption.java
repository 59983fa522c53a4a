// Stand-in for the AMap location SDK (com.amap.api.location, not served by a registry): the options
// the app sets. Hight_Accuracy listens to the GPS and network providers, interval is the update
// period and needAddress turns on reverse geocoding; the Wi-Fi scan, cache and sensor switches have
// no counterpart in android.location and change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long mInterval = 2000;
    boolean mNeedAddress = true;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }

    public void setSensorEnable(boolean enable) {
    }
}
