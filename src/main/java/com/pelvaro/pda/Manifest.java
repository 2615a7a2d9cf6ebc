/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.pelvaro.pda;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.pelvaro.pda.permission.JPUSH_MESSAGE";
    }
}
