/*
 * LitePal record of one position fix: longitude, latitude, city and street address, written by
 * LocationManager after each successful fix and read back as its fallback.
 */
package com.lantera.qinghua.entity;

import org.litepal.crud.DataSupport;

public class LocationInfo extends DataSupport {

    public double mLongitude;//经度
    public double mLatitude;//纬度
    public String mCity;//城市名称
    public String mDetailAddress;//详细地址

    /**
     * These defaults stand in when no fix exists; LocationManager.getLocation treats a zero
     * latitude or longitude as unknown.
     */
    public LocationInfo(){
        mLongitude=0;
        mLatitude=0;
        mCity="未知";
        mDetailAddress="此人可能来自神秘的火星...";
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", mCity='" + mCity + '\'' +
                ", mDetailAddress='" + mDetailAddress + '\'' +
                '}';
    }

    /**
     * getmLa and setmLa act on latitude, while getmLong and setmLong act on longitude.
     */
    public double getmLa() {
        return mLatitude;
    }

    public void setmLa(double mLa) {
        this.mLatitude = mLa;
    }

    public double getmLong() {
        return mLongitude;
    }

    public void setmLong(double mLong) {
        this.mLongitude = mLong;
    }


    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public String getmDetailAddress() {
        return mDetailAddress;
    }

    public void setmDetailAddress(String mDetailAddress) {
        this.mDetailAddress = mDetailAddress;
    }
}
