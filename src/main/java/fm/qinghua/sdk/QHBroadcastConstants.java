/*
 * Shared string names for broadcast actions and intent extras: numbered send and receive action
 * codes, extra keys for a code and an anchor name, and one standard action name for each
 * direction.
 */
package fm.qinghua.sdk;

public class QHBroadcastConstants {
    public static final String QH_SEND_10001 = "QH_SEND_10001";
    public static final String QH_SEND_10002 = "QH_SEND_10002";
    public static final String QH_SEND_10003 = "QH_SEND_10003";
    public static final String QH_SEND_10004 = "QH_SEND_10004";

    public static final String QH_RECV_20001 = "QH_RECV_20001";


    public static final String QH_SEND_EXTRA_CODE = "QH_SEND_EXTRA_CODE";
    public static final String QH_RECV_EXTRA_CODE = "QH_RECV_EXTRA_CODE";
    public static final String QH_RECV_EXTRA_ANCHOR_NAME = "QH_RECV_EXTRA_ANCHOR_NAME";

    /**
     * Each constant's value is the same as its own name.
     */
    public static final String QH_STANDARD_BROADCAST_SEND = "QH_STANDARD_BROADCAST_SEND";
    public static final String QH_STANDARD_BROADCAST_RECV = "QH_STANDARD_BROADCAST_RECV";
}
