/*
 * Defines Android permission name strings as constants, grouped under a nested permission class.
 */
package com.lorvoro.commonui;

public final class Manifest
{
    public static final class permission
    {
        public final static String READ_ATTACHMENT = "com.android.email.permission.READ_ATTACHMENT";
        public final static String ACCESS_PROVIDER = "com.android.email.permission.ACCESS_PROVIDER";
    }
}
