package com.lorvoro.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudProgressHandler;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.cloud.LocalCloud;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.community.CommunityRecommend;
import com.bn.nook.Await;
import com.lorvoro.cloudcall.CloudRequestExecutor.Resolution;
import com.lorvoro.cloudcall.social.FacebookLikeExecutor;
import com.lorvoro.cloudcall.social.GetFacebookLikeCountsExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestExecutorTest {
    /**
     * One product number shared by every request, so the like and the count refer to the same
     * LocalCloud entry.
     */
    private static final String EAN = "9780000000001";

    /** Records its callbacks in order. */
    private static class Counts extends GetFacebookLikeCountsExecutor {
        /**
         * Callback names in the order they ran; the tests compare whole lists, so an extra or
         * repeated callback fails them.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * These hold what the last response or error callback received; a failed request leaves
         * response null.
         */
        CommunityRecommend.GetFacebookLikeCountsResponseV1 response;
        CloudRequestError error;

        Counts(IBnCloudRequestHandler cloud) {
            super(cloud, EAN);
        }

        @Override
        protected void main_pre() {
            calls.add("pre");
        }

        @Override
        protected void main_processResponse(CommunityRecommend.GetFacebookLikeCountsResponseV1 r) {
            calls.add("response");
            response = r;
        }

        @Override
        protected void main_processError(CloudRequestError cre) {
            calls.add("error");
            error = cre;
        }

        @Override
        protected void main_post() {
            calls.add("post");
        }

        /**
         * execute() returns before the later callbacks run (the unavailable case checks that only
         * pre has run by then), so this waits for post, the last callback, before any field is
         * read.
         */
        Counts run() {
            execute();
            Await.until(() -> calls.contains("post"));
            return this;
        }
    }

    /** Answers every request at once, on the calling thread, with the given status and buffers. */
    private static IBnCloudRequestHandler answering(int status, byte[] response, byte[] error) {
        // The handler calls back before execute() returns, ignores the request, and answers both
        // overloads the same way, so each case feeds one exact status and buffer pair to the
        // executor.
        return new IBnCloudRequestHandler() {
            public void execute(BnCloudRequest request, IBnCloudCallbackHandler callback) {
                callback.handle(new BnCloudRequestStatus(status), response, error);
            }

            public void execute(BnCloudRequest request, IBnCloudCallbackHandler callback, IBnCloudProgressHandler p) {
                execute(request, callback);
            }
        };
    }

    @Test
    public void aLikeAndTheCountsComeBackOnTheMainThread() {
        LocalCloud cloud = new LocalCloud();
        // Two people other than the user like the product; after the user's like, LocalCloud
        // counts 2 others + 0 friends + 1 for the user = 3.
        cloud.addOtherLikes(EAN, 2);
        final boolean[] liked = new boolean[1];
        // The response callback only sets the flag, and waiting for it makes sure the like is
        // stored before the count request is sent.
        new FacebookLikeExecutor(cloud, EAN, false) {
            protected void main_processResponse(CommunityRecommend.FacebookLikeResponseV1 r) {
                liked[0] = true;
            }

            protected void main_processError(CloudRequestError cre) {
            }
        }.execute();
        Await.until(() -> liked[0]);

        Counts counts = new Counts(cloud).run();
        // A success runs pre, response and post, with no error callback between them.
        assertEquals(List.of("pre", "response", "post"), counts.calls);
        assertTrue(counts.response.getLikedByUser());
        assertEquals(3, counts.response.getPublicCount());
    }

    @Test
    public void eachFailureResolvesOnceWithItsError() {
        // A status of OK with only an error buffer counts as an error reply, and the error's code
        // -110 comes back as the user code.
        byte[] error = GpbCommons.Error.newBuilder().setErrorCode("-110").setErrorText("timeout").build().toByteArray();
        Counts withError = new Counts(answering(BnCloudRequestStatus.OK, null, error)).run();
        assertEquals(List.of("pre", "error", "post"), withError.calls);
        assertEquals(Resolution.FAIL_RESPONSE_CONTAINED_ERROR, withError.error.getResolution());
        assertEquals("-110", withError.error.getUserCode());

        // These two bytes do not parse as an Error, so the resolution is the UNPARSABLE variant
        // rather than FAIL_RESPONSE_CONTAINED_ERROR.
        assertEquals(Resolution.FAIL_RESPONSE_CONTAINED_ERROR_UNPARSABLE,
                new Counts(answering(BnCloudRequestStatus.OK, null, new byte[] { 0x0a, 0x09 })).run().error.getResolution());

        // A non-OK status with no buffers resolves by status, and the error's toString is the
        // status code, here -120.
        CloudRequestError notOk = new Counts(answering(-120, null, null)).run().error;
        assertEquals(Resolution.FAIL_RESPONSE_STATUS_NOT_OK, notOk.getResolution());
        assertEquals("-120", notOk.toString());

        // A response buffer that does not parse gives FAIL_PARSE_RESPONSE_GPB, while OK with
        // neither buffer gives FAIL_PARSE_RESPONSE_OTHER.
        assertEquals(Resolution.FAIL_PARSE_RESPONSE_GPB,
                new Counts(answering(BnCloudRequestStatus.OK, new byte[] { 0x08 }, null)).run().error.getResolution());
        assertEquals(Resolution.FAIL_PARSE_RESPONSE_OTHER,
                new Counts(answering(BnCloudRequestStatus.OK, null, null)).run().error.getResolution());
    }

    @Test
    public void signedOutTheFirstAnswerWinsAndUnavailableFailsAfterExecute() {
        LocalCloud cloud = new LocalCloud();
        // Signed out, LocalCloud reports WAITING_FOR_AUTHENTICATION progress before its -401
        // status. The test expects exactly one error callback, FAIL_NOT_AUTHENTICATED.
        cloud.setSignedIn(false);
        Counts signedOut = new Counts(cloud).run();
        assertEquals(Resolution.FAIL_NOT_AUTHENTICATED, signedOut.error.getResolution());
        // The list is checked again after a further wait, so a second error callback for the later
        // -401 status would show up.
        Await.until(() -> true);
        assertEquals("the later status is dropped", List.of("pre", "error", "post"), signedOut.calls);

        // With the service unavailable, LocalCloud throws ServiceUnavailableException from
        // execute() itself, yet the executor still reports the failure through its callbacks after
        // execute() has returned.
        cloud.setAvailable(false);
        Counts unavailable = new Counts(cloud);
        unavailable.execute();
        assertEquals("callbacks never run inside execute()", List.of("pre"), unavailable.calls);
        Await.until(() -> unavailable.calls.contains("post"));
        assertEquals(Resolution.FAIL_SERVICE_UNAVAILABLE, unavailable.error.getResolution());
        assertNull(unavailable.response);
    }

    @Test
    public void errorsClassifyByTheirCloudCode() {
        // Code -201 classifies as a possibly recoverable transport problem, and ERROR_NOT_FOUND
        // classifies as unrecoverable.
        GpbCommons.Error transport = GpbCommons.Error.newBuilder().setErrorCode("-201").build();
        GpbCommons.Error notFound = GpbCommons.Error.newBuilder().setErrorCode(LocalCloud.ERROR_NOT_FOUND).build();
        assertSame(ClassifiableError.Classification.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM,
                new CloudRequestError.GpbcError(Resolution.FAIL_RESPONSE_CONTAINED_ERROR, transport).classify());
        assertSame(ClassifiableError.Classification.UNRECOVERABLE,
                new CloudRequestError.GpbcError(Resolution.FAIL_RESPONSE_CONTAINED_ERROR, notFound).classify());
        // A failed transport status, here -1, is also classified as a possibly recoverable
        // transport problem.
        assertSame(ClassifiableError.Classification.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM,
                new CloudRequestError.BcrsError(Resolution.FAIL_RESPONSE_STATUS_NOT_OK, new BnCloudRequestStatus(-1)).classify());
        // An OtherError carries no cloud code, so it is unrecoverable and its user code is empty.
        CloudRequestError other = new CloudRequestError.OtherError(Resolution.FAIL_SERVICE_UNAVAILABLE);
        assertSame(ClassifiableError.Classification.UNRECOVERABLE, other.classify());
        assertEquals("", other.getUserCode());
    }

    @Test
    public void executeRefusesAnotherThread() throws Exception {
        Counts counts = new Counts(new LocalCloud());
        Throwable[] thrown = new Throwable[1];
        // assertThrows returns the IllegalStateException, and the array carries it back because a
        // lambda can only capture effectively final locals. If the call did not throw, the
        // AssertionError ends the thread and leaves the slot null.
        Thread other = new Thread(() -> thrown[0] = assertThrows(IllegalStateException.class, counts::execute));
        other.start();
        other.join();
        // join() has waited for the thread, so a null slot here means execute() did not throw.
        assertTrue(thrown[0] instanceof IllegalStateException);
        // The refused call must not have started the callbacks.
        assertFalse(counts.calls.contains("pre"));
    }
}
