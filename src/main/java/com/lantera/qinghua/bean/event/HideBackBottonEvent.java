/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.lantera.qinghua.bean.event;

public class HideBackBottonEvent {
}
