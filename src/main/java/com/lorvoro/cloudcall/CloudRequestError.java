/*
 * Ties a cloud error to the Resolution that produced it. Three variants take the error code from a
 * cloud request status, from a parsed protobuf error, or from nowhere, and the user code is that
 * error code or empty when there is none.
 */
package com.lorvoro.cloudcall;

import com.bn.cloud.BnCloudRequestStatus;
import com.bn.gpb.GpbCommons;
import com.lorvoro.cloudcall.CloudRequestExecutor.Resolution;

public abstract class CloudRequestError extends ClassifiableError
{
    public static class BcrsError extends CloudRequestError
    {
	    private BnCloudRequestStatus bcrs;
		public BcrsError(Resolution resolution, BnCloudRequestStatus bcrs) {
			super(resolution);
			this.bcrs = bcrs;
		}
        public String getCloudErrorCodeOrNull()
        {
            // The status code is turned into its string form so the base class can parse it back,
            // so a code of -110 classifies as possibly recoverable.
            return String.valueOf(bcrs.errorCode());
        }
    }
	
    public static class GpbcError extends CloudRequestError
    {
	    private GpbCommons.Error gpbcError;
		public GpbcError(Resolution resolution, GpbCommons.Error e) {
			super(resolution);
			this.gpbcError = e;
		}
        public String getCloudErrorCodeOrNull()
        {
            return gpbcError.getErrorCode();
        }
    }

    public static class OtherError extends CloudRequestError
    {
		public OtherError(Resolution resolution) {
			super(resolution);
		}
        public String getCloudErrorCodeOrNull()
        {
            // With no code, getUserCode returns an empty string and classify returns
            // UNRECOVERABLE.
            return null;
        }
    }
    
	private Resolution resolution;

	public CloudRequestError(Resolution resolution) {
		this.resolution = resolution;
	}

	public String getUserCode()
    {
	    String s = getCloudErrorCodeOrNull();
        return s != null ? s : "";
    }
	
	public Resolution getResolution() {
		return resolution;
	}
}
