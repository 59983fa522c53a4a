package com.lantera.qinghua.bean;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.utils.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * 邂逅列表返回信息
 */
public class EncounterInfo extends ErrorInfo {
    public List<Encounter> data;

    /**
     * One user met on the road. Coordinates are strings, as in RountineInfo.Cross.
     */
    public class Encounter {
        public String id;
        public String IM;
        public String name;
        public String portrait;
        public String gender;
        public String model;
        public String time;
        public boolean is_friend;
        public String latitude;
        public String longitude;
        /**
         * Place text given with the encounter, used when the coordinates give no address.
         */
        public String location;
        public String locationName;

        /**
         * Fills locationName from the coordinates through the system Geocoder, else from location,
         * and returns it. It blocks, so it is called off the main thread.
         */
        public String getLocationName() {
            if (TextUtils.isEmpty(locationName) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                try {
                    List<Address> addresses = new Geocoder(QingHuaApplication.getInstance(), Locale.CHINA)
                            .getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        locationName = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
                    }
                } catch (Exception e) {
                    LogUtils.e("EncounterInfo", "邂逅地点解析失败:" + e.getMessage());
                }
            }
            if (TextUtils.isEmpty(locationName)) {
                locationName = location;
            }
            return locationName;
        }
    }
}
