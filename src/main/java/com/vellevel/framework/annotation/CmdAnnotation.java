/*
 * Marks a command handler class with the Cmd it serves; runtime retention lets CmdManagerImpl read
 * it through reflection.
 */
package com.vellevel.framework.annotation;

import com.vellevel.framework.cmd.Cmd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CmdAnnotation {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface CmdClass {

        Cmd value();

        /**
         * When true, the class is registered even if an earlier class already claimed the same
         * Cmd.
         */
        boolean duplication() default false;
    }
}
