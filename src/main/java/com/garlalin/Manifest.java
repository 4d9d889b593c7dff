/*
 * Holds the custom permission name used for push messages.
 */
package com.garlalin;

public final class Manifest {
    /*自定义权限*/
    public static final class permission {

        /*推送权限*/
        public static final String JPUSH_MESSAGE = "com.garlalin.permission.JPUSH_MESSAGE";
    }

}
