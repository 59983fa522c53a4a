// Stand-in for the Tencent IM SDK (com.tencent imsdk): gender in a user profile.
package com.tencent;

public enum TIMFriendGenderType {
    Unknown, Male, Female
}
