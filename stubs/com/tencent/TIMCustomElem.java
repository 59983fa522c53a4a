// Stand-in for the Tencent IM SDK (com.tencent imsdk): a custom element carrying the app's bytes
// (JSON here). desc and ext are what an offline-push notification of the message shows and carries.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    String desc;
    byte[] ext;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    @Override
    String summary() {
        return desc != null ? desc : "[自定义消息]";
    }
}
