// Stand-in for the Tencent IM SDK (com.tencent imsdk): who may add a user as a friend.
package com.tencent;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY
}
