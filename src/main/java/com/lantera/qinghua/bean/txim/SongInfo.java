/*
 * Command message fixed to cmd "song" whose info is a plain string, unlike the nested Info of its
 * siblings.
 */
package com.lantera.qinghua.bean.txim;

public class SongInfo extends CmdInfo {

    public SongInfo() {
        this.cmd = "song";
    }

    public String info;
}
