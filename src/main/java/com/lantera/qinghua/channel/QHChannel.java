/*
 * Lists the app's build variants, each pairing a display name, an os value that matches one of the
 * AND, ENGINE, MIRROR or MIRROR_PART constants, a type (1 on the _XF variants) and a full-screen
 * flag. When the enum class initializes, every constant's constructor reads the same CHANNEL entry
 * from the application's manifest meta-data, so all constants start with one shared channel
 * string. The setters change these singleton constants for the whole process.
 */
package com.lantera.qinghua.channel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lantera.qinghua.CustomApplication;

/**
 * @desc : 所有渠道关键标识
 * 需要注意:
 * 1.必须正确配置好名字,手机版就写手机版,车机版就写车机版
 * 2.必须是双系统则type给出正确的值
 */
public enum QHChannel {
    PHONE("擎话安卓手机版", "and", 0, true),

    //擎话安卓车机版
    CJI("擎话安卓车机版", "engine", 0, true),
    CJI_XF("擎话安卓车机版", "engine", 1, true),//讯飞

    //擎话安卓车镜版(窗口全屏)
    CJING("擎话安卓车镜版_全屏", "mirror", 0, true),
    CJING_XF("擎话安卓车镜版_全屏", "mirror", 1, true),

    //擎话安卓车镜版(窗口非全屏)
    CJING_PART("擎话安卓车镜版_非全屏", "mirror_part", 0, false),
    CJING_PART_XF("擎话安卓车镜版_非全屏", "mirror_part", 1, false),

    ;


    private String name;//应用名称
    private String os;//系统类型
    private int type;
    private boolean screen_full;//是否全屏
    private String channel;//渠道标识

    public final static String AND = "and";
    public final static String ENGINE = "engine";
    public final static String MIRROR = "mirror";
    public final static String MIRROR_PART = "mirror_part";

    /**
     * Runs once per constant during enum initialization, so CustomApplication.getInstance() must
     * already return a live application before QHChannel is first touched.
     */
    QHChannel(String name, String os, int type, boolean screen_full) {
        this.name = name;
        this.type = type;
        this.os = os;
        this.screen_full = screen_full;
        //设置渠道
        try {
            ApplicationInfo appInfo = CustomApplication.getInstance().getPackageManager()
                    .getApplicationInfo(CustomApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            //从application的meta-data中读取渠道
            channel = appInfo.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enum constants are shared, so a change here is seen by every caller of this constant.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScreen_full(boolean screen_full) {
        this.screen_full = screen_full;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public int getType() {
        return type;
    }

    public boolean getScreen_full() {
        return screen_full;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "QHChannel{" +
                "name='" + name + '\'' +
                ", os='" + os + '\'' +
                ", type=" + type +
                ", screen_full=" + screen_full +
                ", channel='" + channel + '\'' +
                '}';
    }
}
