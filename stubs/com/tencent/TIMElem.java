// Stand-in for the Tencent IM SDK (com.tencent imsdk): base of the elements a message carries.
package com.tencent;

public abstract class TIMElem {
    /** The text a notification shows for this element. */
    abstract String summary();
}
