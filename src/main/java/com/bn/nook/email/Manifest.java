package com.bn.nook.email;

/*
 * Permission names used by the email components.
 */
public final class Manifest {
    public final static class permission {
        /**
         * Custom permission names; they must match the names the protected components declare.
         */
        public static final String READ_ATTACHMENT = "com.android.email.permission.READ_ATTACHMENT";
        public static final String ACCESS_PROVIDER = "com.android.email.permission.ACCESS_PROVIDER";
    }
}
