package com.iflytek.clientadapter.constant;

/**
 * Description:音频热词规则的粒度类
 *
 */
public class Granularity {
    /**<p>MAPPOI:地图的定制词粒度
     *
     */
    public static final int MAPPOI = 1452;
    /**<p>OTHER:非地图的定制词粒度
     *
     */
    public static final int OTHER = 1453;
}
