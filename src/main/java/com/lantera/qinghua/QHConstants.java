/*
 * Integer codes for the network type, running from 0 for no network through line, Wi-Fi, 3G, 2G
 * and 4G.
 */
package com.lantera.qinghua;

public class QHConstants {
    
    public static final int NETTYPE_NONE = 0;
    public static final int NETTYPE_LINE = 1;
    public static final int NETTYPE_WIFI = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_2G = 4;
    public static final int NETTYPE_4G = 5;

}
