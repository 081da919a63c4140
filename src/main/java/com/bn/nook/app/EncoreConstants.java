package com.bn.nook.app;

/**
 * Constants shared by Encore apps.
 */
public interface EncoreConstants {
}
