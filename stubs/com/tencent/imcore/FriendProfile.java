// Stand-in for the Tencent IM SDK's native core (com.tencent.imcore): the raw fields of a profile.
package com.tencent.imcore;

public class FriendProfile {
    private String sIdentifier;
    private String sAllowType;
    private byte[] sNickname;
    private byte[] sFaceURL;
    private BytesMap custom_info;

    public void setSIdentifier(String value) {
        sIdentifier = value;
    }

    public String getSIdentifier() {
        return sIdentifier;
    }

    public void setSAllowType(String value) {
        sAllowType = value;
    }

    public void setSNickname(byte[] value) {
        sNickname = value;
    }

    public byte[] getSNickname() {
        return sNickname;
    }

    public void setSFaceURL(byte[] value) {
        sFaceURL = value;
    }

    public byte[] getSFaceURL() {
        return sFaceURL;
    }

    public void setCustom_info(BytesMap value) {
        custom_info = value;
    }

    public BytesMap getCustom_info() {
        return custom_info;
    }
}
