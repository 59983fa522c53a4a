/*
 * Static helpers for the app: formatting coin counts, numbers and times, throttling repeated
 * clicks, checking the bound phone and runtime permissions, and opening settings, login, home or
 * customer-service screens. The members share static state: lastTime drives click throttling,
 * ANCHOR_LIST holds a list handed in through setAnchorList, and IS_IN_LIVE gates enterLive. Most
 * screen launchers add FLAG_ACTIVITY_NEW_TASK, so they work with an application context as well as
 * an activity. The phone-binding checks and getUserInfo read the user held by UserInfoManager, so
 * that user must be loaded before they are called.
 */
package com.lantera.qinghua.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.ui.login.LoginActivity;
import com.lantera.qinghua.view.CustomDialog;
import com.tencent.qalsdk.service.QalService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Utils {
    /**
     * Minimum gap in milliseconds between two accepted clicks, used by checkQuickClick.
     */
    public static long CLICK_DURING = 1000L;
    /**
     * Time of the last click accepted by checkQuickClick. It is shared by all callers, so a quick
     * click anywhere in the app is measured against the last accepted click anywhere.
     */
    public static long lastTime;
    //时间差-15分钟
    public static final long MISSTIMING = 900000L;
    private static final String TAG = "utils";
    /**
     * Holds whatever list setAnchorList last received, by reference; it stays null until then.
     */
    private static ArrayList<AnchorListInfo.Anchor> ANCHOR_LIST;
    public static boolean IS_IN_LIVE = false;

    /*
        格式化金币数量,一万以上以"万"为单位
     */

    public static String copmuter_Coin(String coin) {
        LogUtils.e("Coin_count=",""+coin);
        StringBuilder builder = new StringBuilder();
        if (coin != null) {
            // Double.parseDouble throws NumberFormatException for non-numeric text, so coin must
            // hold a number.
            double number = Double.parseDouble(coin);
            if (number != 0) {

                // m is whole ten-thousands, k is the thousands digit of the remainder, and j/100
                // is the hundreds digit. For example, 123456 gives m=12, k=3 and j=456, so the
                // output is "12.34万". 121050 gives k=1 and j=50, so the output is "12.1万". 120050
                // gives k=0 and j=50, so the output is "12万".
                int m = (int) (number / 10000);
                int n = (int) (number % 10000);
                int j = n % 1000;
                int k = n / 1000;
                if (m > 0) {
                    builder.append(m).append(j < 100 ? (k == 0 ? "" : "." + k) : ("." + k + j/100)).append("万");
                } else {
                    // Below ten thousand the double is appended as it is, so "500" comes out as
                    // "500.0币".
                    builder.append(number);
                }
            } else {
                builder.append(0);
            }
        } else {
            builder.append(0);
        }
        builder.append("币");
        return builder.toString();

    }

    /**
     * 快速点击判断
     *
     * @param time
     * @return true 快速点击   false 正常点击
     */
    public static boolean checkQuickClick(long time) {
        boolean flag = true;
        // The gap is measured from the last accepted click, not the last attempt. With
        // lastTime=5000, a click at 5800 is quick and lastTime stays 5000. A later click at 6000
        // has a gap of exactly 1000, so it is accepted and lastTime becomes 6000.
        if (((time - lastTime) < CLICK_DURING)) {
            flag = true;
        } else {
            flag = false;
            lastTime = time;
        }
        return flag;
    }

    /**
     * 判断用户是否绑定手机
     *
     * @return true 绑定手机 false 未绑定手机
     */
    public static boolean isUserBindPhone() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.data != null) {
            // A user counts as bound only when the stored phone passes verify_phone. A missing
            // user, missing data or a malformed number all give false.
            return verify_phone(userInfo.data.phone);
        }
        return false;
    }

    /**
     * 验证用户手机号
     *
     * @param phone
     * @return true 正确的手机号 false 非法手机号
     */
    public static boolean verify_phone(String phone) {
        boolean flag = false;
        String regex_phone = "";
        if (TextUtils.isEmpty(phone)) {
            flag = false;
        } else {
            // String.matches must match the whole string: 11 digits, starting with 1, with the
            // second digit 3, 4, 5, 7 or 8.
            regex_phone = "^1[34578]\\d{9}";
            flag = phone.matches(regex_phone);
        }
        return flag;
    }


    /**
     * Returns true when the network is NOT available. It returns false when the network is up or
     * when the application context is null.
     */
    public static boolean getNetWorkState() {
        if (QingHuaApplication.getInstance().getApplicationContext() != null) {
            if (!NetUtils.isNetworkAvailable(QingHuaApplication.getInstance().getApplicationContext())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保留两位小数点
     *
     * @return
     */
    public static String formatNumber(float number) {
        // The pattern always gives at least one integer digit and exactly two decimals, so 0.5f
        // becomes "0.50" and 3f becomes "3.00".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String format = decimalFormat.format(number);
        return format;

    }

    /**
     * 检查手机权限
     *
     * @return 是否满足权限需求
     */
    public static boolean checkSelfPermission(Context activity, String[] permission) {
        boolean isSucess = true;
        // The loop checks every permission without stopping early, logging each one. The result is
        // true only if all are granted, and also true for an empty array.
        for (int i = 0; i < permission.length; i++) {
            int flag = ActivityCompat.checkSelfPermission(activity, permission[i]);
            LogUtils.e("local", "Permission start=" + flag);
            if (flag != PackageManager.PERMISSION_GRANTED) {
                isSucess = false;
            } else {
                LogUtils.e("local", "Permission is sucess");
                if (isSucess) {
                    isSucess = true;
                }
            }
        }

        return isSucess;
    }


    /**
     * 调到应用设置界面
     */
    public static void getAppDetailSettingIntent() {
        // The brand is compared case-sensitively against lowercase names. Each matching brand
        // opens that vendor's permission screen, and any other non-empty brand falls through to
        // the app's own details page below.
        String type = checkPhoneType();
        boolean isNoFind=false;
        Intent appIntent = new Intent();
        if (type.equals("vivo")) {
            appIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity");
        } else if (type.equals("smartisan")) {
            appIntent.setAction("com.smartisanos.security.action.PACKAGE_OVERVIEW");
            appIntent.setClassName("com.smartisanos.security", "com.smartisanos.security.PackagesOverview");
        } else if (type.equals("huawei")) {
            appIntent.setAction("huawei.intent.action.HSM_PERMISSION_MANAGER");
            appIntent.setClassName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity");
        } else if (type.equals("miui")) {
            appIntent.setClassName("com.miui.securitycenter","com.miui.permcenter.MainAcitivty");
        } else if (!type.equals("")) {
            appIntent.setAction("android.settings.SETTINGS");
            isNoFind=true;
        }
        if (isNoFind||appIntent==null){
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and up opens the standard application-details screen for this package. Older
            // versions open the legacy InstalledAppDetails activity with the package name as an
            // extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package name and the launch both go through QalService.context, so that
                // context must already be set when this runs.
                intent.setData(Uri.fromParts("package", QalService.context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", QalService.context.getPackageName());
            }

            QalService.context.startActivity(intent);
        }else{
            QalService.context.startActivity(appIntent);
        }

    }
    /**
     * 检测手机品牌
     *
     * @return
     */
    public static  String checkPhoneType() {
        String type = Build.BRAND;
        LogUtils.e("local", "type==" + type);
        return type;

    }

    /**
     * Tries the MIUI per-app permission editor for this package and falls back on any exception
     * thrown by startActivity.
     */
    private void gotoMiuiPermission(Context context) {
        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        i.setComponent(componentName);
        i.putExtra("extra_pkgname", context.getPackageName());
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            getAppDetailSettingIntent(context);
        }
    }

    /**
     * Sends the package name as a fixed string rather than reading it from the context.
     */
    private void gotoMeizuPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "com.lantera.qinghua.engine");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            getAppDetailSettingIntent(context);
        }
    }

    private void gotoHuaweiPermission(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the Huawei component cannot be started, opens the generic app-details screen
            // instead.
            context.startActivity(getAppDetailSettingIntent(context));

        }

    }

    /**
     * 跳转系统设置，手动开启权限
     *
     * @param context
     */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK lets callers start this intent from a non-activity context.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;


    }

    /**
     * 判断用户是否绑定了手机,可以调用客服
     *
     * @return true 可以拨打 false 不可以拨打
     */
    public static boolean isCanCallService(Context context) {
        boolean isBind = false;
        LogUtils.e(TAG, "绑定手机号了吗:" + isUserBindPhone());
        // Login state only selects which message is logged. Every branch returns true only when
        // isUserBindPhone is true, so the result equals the bound-phone check whatever the login
        // state.
        if (TextUtils.equals(AppConstants.CurrentLoginState, "anony")&&!isUserBindPhone()) {
            LogUtils.e(TAG, "需要服务,当前为游客");
        } else if (TextUtils.equals(AppConstants.CurrentLoginState, "wechat")&&!isUserBindPhone()) {
            LogUtils.e(TAG, "需要服务,当前为微信 且未绑定手机");
        } else{
            if (!isUserBindPhone()) {
                LogUtils.e(TAG, "呼叫客服,未绑定手机");
            } else {
                isBind = true;
            }
        }
        return isBind;
    }


    /**
     * 呼叫客服服务,回人工服务,用户接入
     */
    public static void callCustomService(Context mContext, String wakeType) {
        Intent intent = new Intent(mContext.getApplicationContext(), CustomServiceActivity.class);
        // CustomServiceActivity receives the caller's wakeType under the "wake_type" key.
        intent.putExtra("wake_type", wakeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 显示对话框，引导开启应用授权
     */
    public static void showDialog(final Context context) {
        final CustomDialog mDialog = new CustomDialog(context, "提示", "擎话没有权限使用你的定位功能,请先去权限设置开启", "设置", "取消");
        mDialog.setCustonClickDialogListener(new CustomDialog.CustomClickDialogListener() {
            @Override
            public void onClick(View view) {
                // The positive button opens this app's system details page so the user can grant
                // location access. Both buttons dismiss the dialog.
                switch (view.getId()) {
                    case R.id.bt_positive:
                        Intent appDetailSettingIntent = Utils.getAppDetailSettingIntent(context);
                        context.startActivity(appDetailSettingIntent);
                        mDialog.dismiss();
                        break;
                    case R.id.bt_negative:
                        mDialog.dismiss();
                        break;
                }
            }
        });
        mDialog.show();
    }

    /**
     * 判断时间差
     *
     * @param callTime
     * @return
     */
    public static boolean isMistime(Long callTime) {
        long startTime = System.currentTimeMillis();
        // Returns true only when more than 15 minutes have passed since callTime, so exactly
        // 900000 ms gives false. A null callTime throws NullPointerException when unboxed.
        long diff = startTime - callTime;
        if (diff > MISSTIMING) {
            return true;
        }
        return false;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. Empty input or text that fails to parse returns 0.
     */
    public static long getTime(String time) {
        long timeDate = 0;
        boolean isCallMillis = false;
        SimpleDateFormat mSimpleDateFormat = null;
        if (!TextUtils.isEmpty(time)) {
            // isCallMillis is always false here, so the formatter is always created before parse
            // uses it.
            if (!isCallMillis) {
                mSimpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
            }
            try {
                Date date = mSimpleDateFormat.parse(time);
                timeDate = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeDate;
    }

    /**
     * 禁止键盘显示
     *
     * @param editText
     */
    public static void setEditTextViewNoSoftInput(EditText editText) {
        // Reads the private mEditor from the class two levels above the runtime class, then clears
        // its mShowSoftInputOnFocus flag. The keyboard therefore stays hidden when the view gains
        // focus. If that ancestor does not declare the field, the exception is printed and the
        // view is left unchanged.
        Class<?> cls = editText.getClass();
        Class<?> superclass = cls.getSuperclass();
        Class<?> superclass1 = superclass.getSuperclass();
        try {
            Field declaredField = superclass1
                    .getDeclaredField("mEditor");
            declaredField.setAccessible(true);
            Object editObj = declaredField.get(editText);
            Field focus_field = editObj.getClass().getDeclaredField(
                    "mShowSoftInputOnFocus");
            focus_field.setAccessible(true);
            Object object = focus_field.get(editObj);
            focus_field.set(editObj, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void startHomeActivity(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static Bitmap byteToBitmap(byte[] bytes) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeStream(new ByteArrayInputStream
                (bytes));

    }

    /**
     * 默认图片
     */
    public static File getDefaultUserPic(Context context) {
        // The array has ten entries and default_user_8 appears twice, so indexes 8 and 9 load the
        // same picture but are saved under different file names.
        int[] userPic = new int[]{R.drawable.default_user_0, R.drawable.default_user_1,
                R.drawable.default_user_2, R.drawable.default_user_3,
                R.drawable.default_user_4, R.drawable.default_user_5, R.drawable.default_user_6,
                R.drawable.default_user_7, R.drawable.default_user_8, R.drawable.default_user_8};
        Random r = new Random();
        int index = r.nextInt(userPic.length);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), userPic[index]);
        // The file is named after the random index, for example "3.jpg", in the external storage
        // root. A later call with the same index overwrites it.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + index + "" + ".jpg";
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // Saves as JPEG at quality 100. Write errors are only printed, and a File for the path
            // is returned either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(path);
    }

    public static void getUserInfo() {
        // Requires the stored user and its data to be non-null. The user is fetched by identify,
        // and on success the response replaces the data in UserInfoManager. A failure is only
        // logged.
        QhHttpInterfaceIml.getInstance().getUserInfo(UserInfoManager.getInstance().getUserInfo().data.identify, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String error, OkHttpCallBackIml callBack) {
                Log.e("fail", "fail");
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
                CommonUserInfo info = (CommonUserInfo) t;
                UserInfoManager.getInstance().updateUserInfo(info);
            }
        }, CommonUserInfo.class));
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing activities from the task, so
        // login becomes the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void setAnchorList(ArrayList<AnchorListInfo.Anchor> anchorInfo) {
        // Stores the caller's list itself, so later changes to that list show through
        // getAnchorList.
        ANCHOR_LIST = anchorInfo;
    }

    public ArrayList<AnchorListInfo.Anchor> getAnchorList() {
        return ANCHOR_LIST;
    }

    public void enterLive(int position) {
        if (IS_IN_LIVE) {
            return;
        }

    }

    public static int getDay(){
        Calendar calendar=Calendar.getInstance();
        // Returns the day of the month, 1 to 31, in the default time zone.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getTime( long time) {
        // Formats epoch milliseconds in the same pattern and time zone that getTime(String)
        // parses, so the two round-trip at one-second precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }
}
