/*
 * Turns a CommonUserInfo into the app's UserInfo and stores it. updateUserInfo copies fields from
 * CommonUserInfo.data into a new UserInfo and passes it to UserInfoManager.setUserInfo. It then
 * writes the same object through saveUserInfo, which delegates to SharedPreferencesUtils.
 */
package com.lantera.qinghua.utils;

import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.manager.UserInfoManager;

public class SaveUserInfoUtils {
    public static void updateUserInfo(CommonUserInfo commonUserInfo) {
        // Only the fields copied below carry over; any other UserInfo field keeps its initial
        // value. A null commonUserInfo or data throws NullPointerException before anything is
        // stored.
        UserInfo user = new UserInfo();
        user.data.name = commonUserInfo.data.name;
        user.data.coin = commonUserInfo.data.coin;
        user.data.address_custom1 = commonUserInfo.data.address_custom1;
        user.data.address_custom2 = commonUserInfo.data.address_custom2;
        user.data.address_home = commonUserInfo.data.address_home;
        user.data.address_office = commonUserInfo.data.address_office;
        user.data.gender = commonUserInfo.data.gender;
        user.data.listen = commonUserInfo.data.listen;
        user.data.meet = commonUserInfo.data.meet;
        user.data.model = commonUserInfo.data.model;
        user.data.phone = commonUserInfo.data.phone;
        user.data.portrait = commonUserInfo.data.portrait;
        user.data.total_gift_price = commonUserInfo.data.total_gift_price;
        user.data.vehicle = commonUserInfo.data.vehicle;
        user.data.wechat = commonUserInfo.data.wechat;
        // The manager is updated before the preferences are written.
        UserInfoManager.getInstance().setUserInfo(user);
        saveUserInfo(user);
    }

    public static void saveUserInfo(UserInfo userInfo) {

        LogUtils.e("SaveUserInfoUtils","储存userInfo");
        SharedPreferencesUtils.saveUserInfo(userInfo);
    }
}
