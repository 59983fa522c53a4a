/*
 * Wraps the AMap location client. start creates and configures the client on first use and begins
 * fixes every 10 seconds. Each callback saves a successful fix to LitePal and memory and pushes
 * coordinates and speed to the IM profile, and stop tears the client down. getLocation answers
 * from memory and falls back to the stored row. The client is static, while the cached fix and the
 * upload flag live on the singleton.
 */
package com.lantera.qinghua.manager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.entity.LocationInfo;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.UpdateImProfile;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LocationManager {
    private static volatile LocationManager mInstance;
    /**
     * Static and shared; null means start must build a new client, which stop relies on.
     */
    private static AMapLocationClient mLocationClient = null;
    private final String TAG = getClass().getSimpleName();
    private LocationInfo mLocationEntity;
    /**
     * Last raw callback value, kept even when its error code reports a failure.
     */
    public AMapLocation mAMapLocation = null;
    /**
     * Set on the first successful fix and never cleared, so province and city reach the analytics
     * profile once per process.
     */
    private boolean mHasUpload = false;

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                mAMapLocation = aMapLocation;
                // Error code 0 is success, and only then is a LocationInfo built and persisted.
                if (aMapLocation.getErrorCode() == 0) {
                    LocationInfo location = new LocationInfo();
                    location.setmLong(aMapLocation.getLongitude());
                    location.setmLa(aMapLocation.getLatitude());
                    location.setmCity(aMapLocation.getCity());
                    location.setmDetailAddress(aMapLocation.getAddress());
                    updateLocation(location);
                    //获取速度
                    float speed = aMapLocation.getSpeed();
                    UpdateImProfile.updateImCustomPofile("Tag_Profile_Custom_LBS"
                            , aMapLocation.getLongitude() + "/" + aMapLocation.getLatitude());
                    // Multiplying by 3.6 turns metres per second into kilometres per hour, for
                    // example 10 → 36.0, which is then sent as a string.
                    UpdateImProfile.updateImCustomPofile("Tag_Profile_Custom_Speed", String.valueOf(speed * 3.6));
                    if (!mHasUpload) {
                        mHasUpload = true;
                        SensorsDataUtil.setProfile(CustomApplication.getInstance()
                                , "province", aMapLocation.getProvince());
                        SensorsDataUtil.setProfile(CustomApplication.getInstance()
                                , "city", aMapLocation.getCity());
                    }
                    LogUtils.e(TAG, "获取到了定位数据:" + mAMapLocation.getAddress());
                } else {
                    //定位失败
                    LogUtils.e(TAG, "定位失败:" + aMapLocation.getErrorCode());
                    if (aMapLocation.getErrorCode() == 12) {
                        LogUtils.e(TAG, "定位:获取速度失败,无权限");
                    }
                    // Failures overwrite the IM profile with zero speed and 0/0 so it does not
                    // keep showing the last good fix.
                    UpdateImProfile.updateImCustomPofile("Tag_Profile_Custom_Speed", "0");
                    UpdateImProfile.updateImCustomPofile("Tag_Profile_Custom_LBS", "0/0");
                }
            } else {
                LogUtils.e("LocationManager", "高德定位:onLocationChanged(AMapLocation aMapLocation) aMapLocation对象为空。");
                UpdateImProfile.updateImCustomPofile("Tag_Profile_Custom_Speed", "0");
                UpdateImProfile.updateImCustomPofile("Tag_Profile_Custom_LBS", "0/0");
            }
        }
    };

    private LocationManager() {
        // The default object has zero coordinates, so the first getLocation call still reads the
        // database.
        mLocationEntity = new LocationInfo();

    }

    public static LocationManager get() {
        if (mInstance == null) {
            synchronized (LocationManager.class) {
                if (mInstance == null) {
                    mInstance = new LocationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the client with the application context and attaches the listener before the options;
     * start calls it only when no client exists.
     */
    private void init() {
        mLocationClient = new AMapLocationClient(CustomApplication.getInstance());
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
//        定位精度 高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//        间隔时长10s
        mLocationOption.setInterval(10 * 1000);
//        是否返回地址信息
        mLocationOption.setNeedAddress(true);
//        设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(false);
//        关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
//        sensor辅助精度
        mLocationOption.setSensorEnable(true);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void start() {
        if (mLocationClient == null) {
            init();
        }
        // After stop the client is null again, so a restart rebuilds and reconfigures it.
        mLocationClient.startLocation();
    }

    public static void stop() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // 销毁后的客户端不能再用，下次 start() 时重新创建
            mLocationClient = null;
        }
    }

    /**
     * Deleting then saving keeps at most one stored row; if the delete throws, the save still runs
     * and the cache is still updated.
     */
    private void updateLocation(LocationInfo location) {
        if (location != null) {
            try {
                DataSupport.deleteAll(LocationInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            location.save();
            mLocationEntity = location;
        }
    }

    private LocationInfo createLocationInfo() {
        LocationInfo location = new LocationInfo();
        return location;
    }

    /**
     * A zero latitude or longitude counts as no fix, so every such call hits the database; with an
     * empty table, a fresh default object with city 未知 is returned.
     */
    public LocationInfo getLocation() {
        if (mLocationEntity == null
                || mLocationEntity.getmLa() == 0
                || mLocationEntity.getmLong() == 0) {
            mLocationEntity = getCurrentLocationFromDB();
        }
        return mLocationEntity == null ? new LocationInfo() : mLocationEntity;
    }

    /**
     * Returns the first stored row, or null on an empty table or any exception.
     */
    private LocationInfo getCurrentLocationFromDB() {
        try {
            List<LocationInfo> locations = DataSupport.findAll(LocationInfo.class);
            if (locations != null && locations.size() > 0) {
                LogUtils.e(TAG, "读取数据库中 定位:" + locations.get(0).getmDetailAddress());
                return locations.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
