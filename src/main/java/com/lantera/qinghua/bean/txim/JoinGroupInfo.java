/*
 * Command message for joining a group; cmd and info stay unset until build runs.
 */
package com.lantera.qinghua.bean.txim;

public class JoinGroupInfo extends CmdInfo {

    /**
     * Mutates this instance by setting cmd to "add_group" and swapping in a new Info, then returns
     * this so calls can be chained.
     */
    public JoinGroupInfo build(String group_id, String desc) {
        cmd = "add_group";
        Info info = new Info();
        info.group_id = group_id;
        info.desc = desc;
        this.info = info;
        return this;
    }

    public Info info;

    public class Info {
        public String group_id;
        public String desc;
    }
}
