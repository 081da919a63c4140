/*
 * Checks that the application's downloader setup reports no FileDownloadService while the service
 * cannot start, and that one appears once starts are allowed again. The switch set by
 * FileDownloadService.setServiceStarts is static and shared across tests.
 */
package com.bn.nook.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bn.nook.filedownloadservice.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EncoreUIApplicationTest.App.class)
public class EncoreUIApplicationTest {
    public static class App extends EncoreUIApplication {
    }

    /**
     * Turns service starts back on after each test, so a failed run does not leave them off for
     * the next one.
     */
    @After
    public void startService() {
        FileDownloadService.setServiceStarts(true);
    }

    /**
     * Polls every 50 ms until the service is available or millis pass, and returns null on
     * timeout.
     */
    private static FileDownloadService awaitService(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        FileDownloadService service;
        while ((service = EncoreUIApplication.getFileDownloadService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return service;
    }

    @Test
    public void theDownloaderWaitsForTheServiceAndALaterCallRetriesAfterAFailedStart() throws Exception {
        FileDownloadService.setServiceStarts(false);
        EncoreUIApplication.setProductViewImageDownloader(RuntimeEnvironment.getApplication());
        Thread.sleep(500);
        assertNull("not ready while the service has not started", EncoreUIApplication.getFileDownloadService());

        Thread.sleep(10500); // the start-up gives up after about ten seconds
        FileDownloadService.setServiceStarts(true);
        assertNotNull("a later call starts again and finds the service", awaitService(3000));
    }
}
