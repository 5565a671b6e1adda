package com.afollestad.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Inquiry's @Column (com.afollestad.inquiry, not on Maven Central), under the short
 * names its callers use: d = the name of the cursor column that fills the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {
    String d();
}
