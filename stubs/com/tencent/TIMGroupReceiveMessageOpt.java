// Stand-in for the Tencent IM SDK (com.tencent imsdk): how a received message is to be notified.
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, ReceiveNotNotify
}
