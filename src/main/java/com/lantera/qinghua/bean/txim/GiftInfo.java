/*
 * Gift command message whose cmd and info are filled in only by build, so a fresh instance has a
 * null info.
 */
package com.lantera.qinghua.bean.txim;

public class GiftInfo extends CmdInfo {

    /**
     * Sets cmd to "gift" and replaces info, then returns this, so it mutates the receiver. Types 1
     * to 4 map to rose, mike, comfort and porsche. Any other type gives an empty item. Count is
     * always 1; for example, build(3) yields item "comfort" with count 1.
     */
    public GiftInfo build(int type) {
        Info info = new Info();
        this.cmd = "gift";
        if (type == 1) {
            info.count = 1;
            info.item = "rose";
        } else if (type == 2) {
            info.count = 1;
            info.item = "mike";
        } else if (type == 3) {
            info.count = 1;
            info.item = "comfort";
        } else if (type == 4) {
            info.count = 1;
            info.item = "porsche";
        } else {
            info.count = 1;
            info.item = "";
        }
        this.info = info;
        return this;
    }


    public Info info;

    public class Info {
        public int count;
        public String item;
    }
}
