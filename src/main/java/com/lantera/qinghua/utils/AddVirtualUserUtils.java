/*
 * Supplies simulated audience members for live rooms. getVirtualUsers reads a JSON array of
 * virtual users from the app's assets, takes a random contiguous run of them and wraps each one in
 * an IM user profile. setRobot gives every anchor in a list a robot count drawn from the
 * configured interval string. Every method is static and no state is kept between calls.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.VirtualUserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMUserProfile;
import com.tencent.imcore.BytesMap;
import com.tencent.imcore.FriendProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AddVirtualUserUtils {
    /**
     * Eagerly created instance handed out by getInstance; the class has no per-instance fields for
     * it to hold.
     */
    private static AddVirtualUserUtils mAddVirtualUserUtils = new AddVirtualUserUtils();
    static final String TAG = "AddVirtualUserUtils";

    private AddVirtualUserUtils() {
    }

    public static AddVirtualUserUtils getInstance() {
        return mAddVirtualUserUtils;
    }

    /**
     * 随机添加虚拟用户
     *
     * @param context    上下文
     * @param robotCount 随机个数
     * @return 虚拟用户列表，读取失败时为null
     */
    public static List<TIMUserProfile> getVirtualUsers(Context context, int robotCount) {
        // 随机取虚拟用户数量
        List<TIMUserProfile> userProfileList = new ArrayList<TIMUserProfile>();
        // The JSON asset is re-read and re-parsed on every call; null here means it could not be
        // opened or parsed.
        List<VirtualUserInfo> mVirtualUserInfoList = fileToList(context);
        if (mVirtualUserInfoList == null) {
            userProfileList = null;
        } else if (mVirtualUserInfoList.size() <= 0) {
            userProfileList = null;
        } else {
            // Asking for more users than exist is capped at the list size, so the whole list is
            // returned.
            if (robotCount > mVirtualUserInfoList.size()) {
                robotCount = mVirtualUserInfoList.size();
            }
            Random random = new Random();
            // The start is drawn from 0 to size minus count, so the window of count entries always
            // fits: 10 users and a count of 3 give nextInt(8), a start of 0 to 7, and at most
            // indices 7 to 9. A zero or negative count never enters the loop and returns an empty
            // list.
            int startIndex = random.nextInt(mVirtualUserInfoList.size() - robotCount + 1);
            for (int i = 0; i < robotCount; i++) {
                int index = startIndex + i;
                if (index >= mVirtualUserInfoList.size()) {
                    index = mVirtualUserInfoList.size() - 1;
                }
                FriendProfile userProfile = new FriendProfile();
                VirtualUserInfo virtualUserInfo = mVirtualUserInfoList.get(index);
                userProfile.setSIdentifier(virtualUserInfo.getId());
                // Each virtual profile accepts friend requests from anyone; the profile stores the
                // enum's name string.
                userProfile.setSAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY.name());
                // Text fields are converted with the platform default charset, and a null name,
                // portrait or model in the JSON makes getBytes throw here.
                userProfile.setSNickname(virtualUserInfo.getName().getBytes());
                userProfile.setSFaceURL(virtualUserInfo.getPortrait().getBytes());
                BytesMap bytesMap = new BytesMap();
                // The vehicle model is carried as a custom profile field under this fixed key, so
                // code reading it back must use the same key.
                bytesMap.set("Tag_Profile_Custom_Vehicle".getBytes(), virtualUserInfo.getModel().getBytes());
                userProfile.setCustom_info(bytesMap);
                TIMUserProfile userProfile1 = new TIMUserProfile(userProfile);
                userProfileList.add(userProfile1);
            }
        }
        return userProfileList;
    }

    /**
     * 读取assets文件并转list
     *
     * @param context
     * @return list
     */
    private static List<VirtualUserInfo> fileToList(Context context) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("robots.json");
            byte[] buffer = new byte[1024];
            int len;
            bos = new ByteArrayOutputStream();
            // Copies the asset in 1 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoded with the platform default charset, so non-ASCII names depend on the asset
            // using that encoding.
            String enesString = bos.toString();
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds VirtualUserInfo objects rather than maps.
            Type type = new TypeToken<ArrayList<VirtualUserInfo>>() {
            }.getType();
            ArrayList<VirtualUserInfo> mVirtualUserInfoList = new GsonBuilder().create().fromJson(enesString, type);
            return mVirtualUserInfoList;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "发生了异常:" + e.getClass().getSimpleName());
        } catch (Exception e) {
            // Any other failure, such as malformed JSON, is also logged and falls through to
            // return null.
            e.printStackTrace();
            LogUtils.e(TAG, "发生了异常:" + e.getClass().getSimpleName());
        } finally {
            // Both streams are closed whether parsing succeeded or not.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void setRobot(List<AnchorListInfo.Anchor> anchorList) {
        if (anchorList != null && anchorList.size() > 0) {
            LogUtils.e(TAG, "虚拟用户区间:" + AppConstants.ROBOT_INTERVAL);
            // An empty interval or exactly "0" leaves every anchor's robotCount as it was.
            if (!TextUtils.isEmpty(AppConstants.ROBOT_INTERVAL) && !TextUtils.equals("0", AppConstants.ROBOT_INTERVAL)) {
                Random random = new Random();
                String[] arrayTrans = AppConstants.ROBOT_INTERVAL.split(",");
                // Parts after the second comma are ignored. A non-numeric part makes
                // Integer.parseInt throw NumberFormatException, which is not caught here.
                if (arrayTrans.length > 1) {
                    //中间是","号隔开的
                    int min = Math.abs(Integer.parseInt(arrayTrans[0]));
                    int max = Math.abs(Integer.parseInt(arrayTrans[1]));
                    // Signs are dropped and the bounds are put in order, so "8,-3" becomes min 3
                    // and max 8.
                    int lower = min < max ? min : max;
                    max = max > min ? max : min;
                    min = lower;
                    for (AnchorListInfo.Anchor mAnchor : anchorList) {
                        // Each anchor gets its own draw, inclusive at both ends: with min 3 and
                        // max 8, nextInt(6) gives 0 to 5, and adding 3 gives 3 to 8.
                        int count = random.nextInt(max - min + 1) + min;
                        mAnchor.robotCount = String.valueOf(count);
                    }
                } else if (arrayTrans.length == 1) {
                    for (AnchorListInfo.Anchor mAnchor : anchorList) {
                        // A single value, with its sign removed, is given to every anchor
                        // unchanged.
                        mAnchor.robotCount = String.valueOf(Math.abs(Integer.parseInt(arrayTrans[0])));
                    }
                }
            } else {
                LogUtils.e(TAG, "不增加虚拟用户");
            }
        }
    }
}
