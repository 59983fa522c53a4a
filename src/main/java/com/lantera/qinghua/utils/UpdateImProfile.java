/*
 * Copies the user's profile fields into the Tencent IM profile through TIMFriendshipManager, with
 * one asynchronous call per field. Each call carries a callback that only logs its success or
 * failure under the field's label. updateImProfile picks the non-empty fields of a user info and
 * sends the custom ones through updateImCustomPofile. That method sends the signature tag to the
 * signature setter and any other tag as the raw bytes of a custom field.
 */
package com.lantera.qinghua.utils;

import android.text.TextUtils;

import com.lantera.qinghua.bean.UserInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMFriendshipManager;

/**
 * 更新IM个人资料，其他用户在直播间看到的昵称、头像、车型、收听和打赏都来自这里
 */
public class UpdateImProfile {

    private static final String TAG = "UpdateImProfile";
    private static final String TAG_SELF_SIGNATURE = "Tag_Profile_IM_SelfSignature";

    /**
     * 更新一项资料：tag为个性签名或自定义字段(Tag_Profile_Custom_*)
     */
    public static void updateImCustomPofile(String tag, String value) {
        if (value == null) {
            // A null value becomes an empty string, so the call still goes out and getBytes below
            // cannot be called on null.
            value = "";
        }
        if (TAG_SELF_SIGNATURE.equals(tag)) {
            TIMFriendshipManager.getInstance().setSelfSignature(value, new LogCallBack(tag));
        } else {
            // Custom fields take bytes; getBytes uses the platform default charset, which is UTF-8
            // on Android.
            TIMFriendshipManager.getInstance().setCustomInfo(tag, value.getBytes(), new LogCallBack(tag));
        }
    }

    /**
     * 用户信息中非空的昵称、头像、性别、车型、收听时长和打赏总额写入IM资料
     */
    public static void updateImProfile(UserInfo info) {
        // Without user data nothing is sent, and each field that is null or empty is skipped, so
        // this method never sends an empty value for a field.
        if (info == null || info.data == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.data.name)) {
            TIMFriendshipManager.getInstance().setNickName(info.data.name, new LogCallBack("nickname"));
        }
        if (!TextUtils.isEmpty(info.data.portrait)) {
            TIMFriendshipManager.getInstance().setFaceUrl(info.data.portrait, new LogCallBack("faceUrl"));
        }
        if (!TextUtils.isEmpty(info.data.gender)) {
            // "f" is female, as everywhere in the app; any other value shows as male.
            TIMFriendshipManager.getInstance().setGender("f".equals(info.data.gender)
                    ? TIMFriendGenderType.Female : TIMFriendGenderType.Male, new LogCallBack("gender"));
        }
        if (!TextUtils.isEmpty(info.data.model)) {
            updateImCustomPofile("Tag_Profile_Custom_Vehicle", info.data.model);
        }
        if (!TextUtils.isEmpty(info.data.listen)) {
            updateImCustomPofile("Tag_Profile_Custom_Listen", info.data.listen);
        }
        if (!TextUtils.isEmpty(info.data.total_gift_price)) {
            updateImCustomPofile("Tag_Profile_Custom_Contribt", info.data.total_gift_price);
        }
    }

    /**
     * Logs the outcome of one profile call under its field label; a failed call is not retried.
     */
    private static class LogCallBack implements TIMCallBack {
        private final String field;

        LogCallBack(String field) {
            this.field = field;
        }

        @Override
        public void onError(int code, String desc) {
            LogUtils.e(TAG, "更新IM资料失败:" + field + ",code=" + code + ",desc=" + desc);
        }

        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "更新IM资料成功:" + field);
        }
    }
}
