// Stand-in for the device's cloud service client: the cloud service cannot take requests.
package com.bn.cloud;

public class ServiceUnavailableException extends Exception {
    public ServiceUnavailableException(String message) {
        super(message);
    }
}
