package com.bn.nook.app;

import android.content.Context;
import android.util.Log;

import com.bn.nook.filedownloadservice.FileDownloadService;

/**
 * EncoreUIApplication is the base Android application class for an Encore app
 * that has UI.
 */
public abstract class EncoreUIApplication extends EncoreApplication  implements EncoreConstants
{
    /**
     * Starts a background initialisation and returns at once; sFileDownloadService stays null
     * until the worker thread finds the service ready.
     */
    protected static void setProductViewImageDownloader(Context ctxt)
    {
        initFDS(ctxt);
    }

    private static volatile boolean sIsFDSInitRunning = false;
    private static volatile FileDownloadService sFileDownloadService = null;

    /**
     * Sets the running flag before starting the thread so that getFileDownloadService() does not
     * start a second attempt meanwhile. Both hold the class lock while they set or check the flag.
     */
    private static synchronized void initFDS(final Context ctxt)
    {
        sIsFDSInitRunning = true;

        new Thread("ProductViewImageDownlaodSetter")
        {
            @Override
            public void run()
            {
                try
                {
                    FileDownloadService fileDownloadSvc = new FileDownloadService(ctxt);
    
                    // block for a bit until the FDS is ready to use - this is done from a 
                    // separate thread so it's non-blocking to the UI
                    int nRetryCount = 100;
                    boolean bInitOK = false;
                    // Polls up to 100 times at 100 ms, about 10 seconds, before giving up.
                    while (nRetryCount > 0)
                    {
                        nRetryCount--;
                        
                        if (fileDownloadSvc.isServiceReady())
                        {
                            // The field is published only once the service reports ready, so
                            // callers never see a service that is not ready.
                            sFileDownloadService = fileDownloadSvc;
                            bInitOK = true;
                            break;
                        }
                        else
                        {
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (InterruptedException ex)
                            {
                                Log.e(EncoreUIApplication.class.getSimpleName(), ex.toString());
                            }
                        }
                    }
                    
                    if (!bInitOK)
                    {
                        Log.e(EncoreUIApplication.class.getSimpleName(), "Failed to init Image Downloader !!!!!!!!!!!!!!!!!");
                    }
                }
                catch (Throwable th)
                {
                    // a later getFileDownloadService() call retries
                    Log.e(EncoreUIApplication.class.getSimpleName(), "Failed to init Image Downloader", th);
                }
                finally
                {
                    // Cleared whether init succeeded, timed out or threw, so a later
                    // getFileDownloadService() call can retry.
                    sIsFDSInitRunning = false;
                }
            }
        }.start();
    }

    /**
     * May return null while init is running or after it failed; a null here with no init running
     * starts a new attempt.
     */
    public static synchronized FileDownloadService getFileDownloadService()
    {
        if (sFileDownloadService == null && !sIsFDSInitRunning)
        {
            // if something went wrong first time, give it another shot
            initFDS(getContext());
        }
        
        return sFileDownloadService;
    }
}
