package com.lorvoro.cloudcall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestProgress;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudProgressHandler;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.cloud.ServiceUnavailableException;
import com.bn.gpb.GpbCommons;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Executes a cloud call and invokes callback methods on the main thread after the
 * call succeeds or fails.
 * 
 * Instances of this class are not reusable; execute() may be called only once.
 * 
 * Subclasses must implement the following methods:
 * 
 * main_createRequest returns the request handed off to the cloud service via execute()
 * binder_parseResponse parses the raw response bytes
 * main_processResponse is called on success with the parsed response
 * main_processError is called on failure
 * 
 * main_post is always called as the last action on completion.
 */
public abstract class CloudRequestExecutor<R> implements IBnCloudCallbackHandler, IBnCloudProgressHandler
{
    public static final int DEFAULT_TIMEOUT = 60;
    private static final boolean VRB = true;

    private static final String TAG = CloudRequestExecutor.class.getSimpleName();

    public enum Resolution {
        SUCCESS,

        FAIL_SERVICE_UNAVAILABLE, 
        FAIL_NOT_AUTHENTICATED,
        FAIL_RESPONSE_CONTAINED_ERROR, 
        FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE, 
        FAIL_RESPONSE_STATUS_NOT_OK,
        FAIL_PARSE_RESPONSE_GPB, 
        FAIL_PARSE_RESPONSE_OTHER,
    }

    /*
	 * Resolutions are posted here and processed on the main thread.
	 * 
	 * Resolution.SUCCESS indicates that the response was parsed successfully
	 * yielding msg.obj = R.
	 * 
	 * Any other Resolution indicates an error in which case msg.obj =
	 * CloudRequestError describing the error.
	 */
    private class MyHandler extends TrapDoorHandler
    {
        @SuppressWarnings("unchecked")
		public void handleMessageImpl(android.os.Message msg)
        {
            // msg.what holds a Resolution ordinal, so reordering the enum is safe only while
            // senders and this lookup use the same enum.
            Resolution resolution = Resolution.values()[msg.what];
            if (resolution == Resolution.SUCCESS) {
                if (VRB) Log.v(TAG, "succeeded");
                main_processResponse((R)msg.obj);
            } else {
                if (VRB) Log.e(TAG, "failed " + resolution);
                main_processError((CloudRequestError)msg.obj);
            }
            // Runs after either branch, so main_post is the last step on both success and failure.
            main_post();
        }
    }

    private Handler handler;

    private IBnCloudRequestHandler cloudRequestHandler;

	protected abstract BnCloudRequest main_createRequest();
	protected abstract R binder_parseResponse(byte[] response) throws InvalidProtocolBufferException;
	protected abstract void main_processResponse(R responseData);
	protected abstract void main_processError(CloudRequestError cre);

	protected void main_pre() {}
	protected void main_post() {}

	/************************************* public ************************************/

    public CloudRequestExecutor(IBnCloudRequestHandler cloudRequestHandler)
    {
        if (cloudRequestHandler == null) {
            throw new IllegalArgumentException("null IBnCloudRequestHandler not allowed");
        }
        
        this.cloudRequestHandler = cloudRequestHandler;
        // The handler is bound to the main looper in TrapDoorHandler, regardless of which thread
        // builds the executor.
        this.handler = new MyHandler();
    }

    /**
     * Execute the request. This method (and main_pre, main_post and the result
     * handlers) must be invoked on the main thread
     */
    public void execute()
    {
        // Compares against the handler's looper thread, which is the main thread.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException(TAG + ".execute() was called from a non-main thread");
        }

        // main_pre runs before the request is built, so subclasses can prepare state that
        // main_createRequest reads.
        main_pre();

        final BnCloudRequest cloudRequest = main_createRequest();
        if (cloudRequest == null) {
            throw new NullPointerException("null BnCloudRequest not allowed");
        }
        
        try  {
        	if (VRB) Log.v(TAG, "executing request " + cloudRequest.command());
            cloudRequestHandler.execute(cloudRequest, this, this);
        } catch (ServiceUnavailableException e) {
            // Even this synchronous failure goes through the handler, so callbacks run later on
            // the main looper and never inside execute().
            submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_SERVICE_UNAVAILABLE));
        }
    }
    
    /*********************************** private ************************************/

    private void submitResolutionError(CloudRequestError cre)
    {
        handler.obtainMessage(cre.getResolution().ordinal(), cre).sendToTarget();
    }

    private void submitResolutionSuccess(R result)
    {
        handler.obtainMessage(Resolution.SUCCESS.ordinal(), result).sendToTarget();
    }

	/*********************************** override ***********************************/

    @Override
    public void handle(BnCloudRequestStatus status, byte[] responseBuf, byte[] errorBuf)
    {
        // An error buffer takes precedence over the status; the status is checked only when no
        // error buffer is present.
        if (errorBuf != null) {
            try {
                GpbCommons.Error gpbcError = GpbCommons.Error.parseFrom(errorBuf);
                String errorString = TAG + " - { code=" + gpbcError.getErrorCode()
                        + " text=" + gpbcError.getErrorText()
                        + " desc=" + gpbcError.getErrorDesc() + "}";
                Log.e(TAG, errorString);
                submitResolutionError(new CloudRequestError.GpbcError(Resolution.FAIL_RESPONSE_CONTAINED_ERROR, gpbcError));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                // The error payload could not be parsed, so there is no cloud code and the failure
                // classifies as UNRECOVERABLE.
                submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE));
            }
        } 
        
        else if (!status.isOk()) {
            submitResolutionError(new CloudRequestError.BcrsError(Resolution.FAIL_RESPONSE_STATUS_NOT_OK, status));
        }

        else {
            R result;
            try {
                // binder_parseResponse runs on the callback thread; only the parsed result is
                // handed to the main thread.
                result = binder_parseResponse(responseBuf);
                submitResolutionSuccess(result);
            } catch (InvalidProtocolBufferException ipbe) {
                ipbe.printStackTrace();
                submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_PARSE_RESPONSE_GPB));
            } catch (Exception ex) {
                ex.printStackTrace();
                submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_PARSE_RESPONSE_OTHER));
            }
        }
    }

    @Override
    public void progress(BnCloudRequestProgress progress)
    {
        BnCloudRequestProgress.BnCloudRequestStage requestStage = progress.requestStage();
        // Waiting for authentication ends the call as failed; since only the first resolution is
        // processed, a later response is dropped.
        if (requestStage == BnCloudRequestProgress.BnCloudRequestStage.WAITING_FOR_AUTHENTICATION) {
            submitResolutionError(new CloudRequestError.OtherError(Resolution.FAIL_NOT_AUTHENTICATED));
        }
    }

    /**
     * Handler on the main looper that processes only the first message it
     * receives; later resolutions are ignored.
     */
    private abstract class TrapDoorHandler extends Handler {
        @SuppressWarnings({ "nls", "synthetic-access" })
        private TrapDoorHandler() { super(Looper.getMainLooper()); }
        /**
         * Only read and written on the main looper thread, so no synchronization is needed.
         */
        private boolean resolved;
        public final void handleMessage(android.os.Message msg) {
            // The first message wins; any later success or error for the same call is ignored, so
            // main_post runs at most once.
            if (!resolved) {
                resolved = true;
                handleMessageImpl(msg);
            }
        }
        protected abstract void handleMessageImpl(android.os.Message msg);
    };

}
