/*
 * Base for every txim command message, adding the cmd discriminator string; the superclass is
 * written fully qualified to tell it apart from txim.GiftInfo.
 */
package com.lantera.qinghua.bean.txim;

public class CmdInfo extends com.lantera.qinghua.bean.GiftInfo {
    public String cmd;
}
