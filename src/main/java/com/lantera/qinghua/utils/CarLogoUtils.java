/*
 * Maps a car model to a drawable resource id. The vehicle tag bytes from an IM user profile are
 * decoded, looked up as a CarInfo in CarInfoModel.mCarData, and that entry's logo file name,
 * without its extension, is resolved to a drawable in the app package. Each method returns 0 or
 * null when a step finds nothing.
 */
package com.lantera.qinghua.utils;

import android.text.TextUtils;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.model.CarInfoModel;
import com.tencent.TIMUserProfile;

public class CarLogoUtils {

    /**
     * 根据 汽车型号 获取 汽车 Logo
     * @param motoInfo
     * @return
     */
    public static int getCarLogoIndentify(TIMUserProfile motoInfo) {
        // A null profile gives 0, which Android treats as no resource.
        if (motoInfo == null) {
            return 0;
        }
        int indentity = 0;
        // The custom tag is decoded with the platform default charset and used as the key. A
        // missing key gives a null CarInfo, which yields 0.
        byte [] moto = motoInfo.getCustomInfo().get("Tag_Profile_Custom_Vehicle");
        if (moto != null) {
            String motoStr = new String(moto);
            /**
             * 根据motoStr 获取 对应的 汽车信息
             * 根据汽车图标名称， 加载 本地资源图片
             */
            CarInfo carInfo = CarInfoModel.mCarData.get(motoStr);
            indentity = getCarLogoIndentify(carInfo);
        }

        return indentity;
    }

    public static CarInfo getCarInfo(String modelType) {
        CarInfo carInfo = null;
        // A null or empty model returns null without a lookup.
        if (!TextUtils.isEmpty(modelType))
            carInfo = CarInfoModel.mCarData.get(modelType);
        return carInfo;
    }

    /**
     * 获取本地 图片资源
     * @param carInfo
     * @return
     */
    public static int getCarLogoIndentify(CarInfo carInfo) {
        int indentity = 0;
        if (carInfo != null) {
            if (carInfo.logo != null) {
                // The logo must contain a dot; only the part before the first dot is kept, e.g.
                // "logo_a.png" gives "logo_a".
                String logoName = carInfo.logo.substring(0, carInfo.logo.indexOf("."));
                // Resolves the full "package:drawable/name" string with null type and package.
                // getIdentifier returns 0 if no such drawable exists.
                indentity = QingHuaApplication.getInstance().getResources().getIdentifier(QingHuaApplication.getInstance().getPackageName()+":drawable/"+logoName, null, null);
            }
        }
        return indentity;
    }
}
