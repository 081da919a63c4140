package com.bn.nook.cloud.iface;

/**
 * The sync manager's connection to the cloud service.
 */
public interface CloudServiceHandler {
}
