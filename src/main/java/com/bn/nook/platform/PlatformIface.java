package com.bn.nook.platform;

import android.os.Build;

/**
 * An interface field is a constant, computed once from Build.DEVICE, ignoring case.
 */
public interface PlatformIface {
    /** True on the platform whose library and shop know no apps. */
    boolean GOSSAMER = "gossamer".equalsIgnoreCase(Build.DEVICE);
}
