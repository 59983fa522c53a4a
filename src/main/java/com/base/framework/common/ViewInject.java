/*
 * Runtime-retained annotation for fields, carrying one int value that is 0 unless set, for
 * reflective lookup at run time.
 */
package com.base.framework.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value() default 0;
}
