/*
 * Tests PlatformDictationSDK against PlatformDictationService: a phrase from start to stop,
 * refusal of a second request while one is pending, recovery after a service error, dropping of
 * events tagged with another interaction, multiphrase listening and refused binds. Each test
 * records the listener's callbacks as strings in mEvents and compares them, and requests() lists
 * the codes the service received. Expected strings are built from mId, the interaction id taken in
 * onStart, so they are assembled after the callbacks have run.
 */
package com.lorletix.assistant.api.voicesdk.dictation;

import static com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationContract.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.service.voicesdk.PlatformHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformDictationSDKTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    private PlatformHost mPlatform;
    private PlatformDictationSDK mSdk;
    /**
     * Set by onStart; the service generates a fresh random UUID for each start.
     */
    private String mId;

    @Before
    public void setUp() {
        mPlatform = new PlatformHost();
        mSdk = new PlatformDictationSDK(mApp, "test_1.0");
        mSdk.setListener(
                new PlatformDictationListener() {
                    @Override
                    public void onStart(String id) {
                        mId = id;
                        mEvents.add("start:" + id);
                    }

                    @Override
                    public void onStopped(String id) {
                        mEvents.add("stopped:" + id);
                    }

                    @Override
                    public void onPartialTranscription(String id, String text) {
                        mEvents.add("partial:" + id + ":" + text);
                    }

                    @Override
                    public void onFinalTranscription(String id, String text) {
                        mEvents.add("final:" + id + ":" + text);
                    }

                    @Override
                    public void onMicAudioLevel(String id, int level) {
                        // Only the id is recorded, so the tests check that a level was reported,
                        // not its value.
                        mEvents.add("mic:" + id);
                    }

                    @Override
                    public void onError(String id, String type, String message) {
                        mEvents.add("error:" + id + ":" + type + ":" + message);
                    }

                    @Override
                    public void onServiceNotAvailable(String type, String message) {
                        mEvents.add("unavailable:" + type);
                    }
                });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> requests() {
        List<Integer> codes = new ArrayList<>();
        for (Message msg : mPlatform.dictation.received) {
            codes.add(msg.what);
        }
        return codes;
    }

    @Test
    public void dictatesAPhraseUntilStopped() {
        PlatformDictationConfiguration configuration = new PlatformDictationConfiguration();
        configuration.scenario = "search";
        mSdk.startDictation(configuration);
        // Delivers register and start; the service answers with LISTENING, after which both the
        // SDK and its request count as active.
        idle();
        assertTrue(mSdk.isActive());
        assertTrue(mSdk.isRequestActive());
        // The service sends mic level 44 (11 characters times 4), partials "hello" and "hello
        // world", the final, and the interaction then ends, on this phrase unless multiphrase is
        // on or else on the stop below, giving exactly one stopped event.
        mPlatform.dictation.speak("hello world");
        mSdk.stopDictation();
        idle();

        assertEquals(
                Arrays.asList(
                        "start:" + mId,
                        "mic:" + mId,
                        "partial:" + mId + ":hello",
                        "partial:" + mId + ":hello world",
                        "final:" + mId + ":hello world",
                        "stopped:" + mId),
                mEvents);
        assertFalse(mId.isEmpty());
        assertFalse(mSdk.isActive());
        assertFalse(mSdk.isRequestActive());
        // The service also received an unregister after the stop, so by the end the client has
        // left its client map.
        assertEquals(
                Arrays.asList(
                        EVENT_TYPE_REGISTER_CLIENT,
                        EVENT_TYPE_START_DICTATION,
                        EVENT_TYPE_STOP_DICTATION,
                        EVENT_TYPE_UNREGISTER_CLIENT),
                requests());
        // Index 1 is the start request; its configuration bundle carries the scenario.
        assertEquals(
                "search",
                mPlatform.dictation.received.get(1).getData()
                        .getBundle(EXTRA_CONFIGURATION).getString("scenario"));
    }

    @Test
    public void duplicateRequestIsRefusedAndServiceErrorFreesANewOne() {
        mSdk.startDictation();
        // The second call comes while the first start is still pending and is refused with an
        // empty interaction id; its error is the first event, ahead of the start, and only one
        // start request is sent.
        mSdk.startDictation();
        idle();
        assertEquals(
                "error::" + ERROR_DUPLICATE_REQUEST + ":A dictation session is already active",
                mEvents.get(0));
        assertEquals(
                Arrays.asList(EVENT_TYPE_REGISTER_CLIENT, EVENT_TYPE_START_DICTATION), requests());

        // An empty phrase makes the service send a NoSpeech error with the interaction id and
        // close the interaction without any INACTIVE state; the SDK still treats the error as
        // ending its request, so a new start is accepted.
        mPlatform.dictation.speak("");
        idle();
        assertEquals(
                "error:" + mId + ":NoSpeech:Nothing was heard", mEvents.get(mEvents.size() - 1));
        assertFalse(mSdk.isActive());
        assertFalse(mSdk.isRequestActive());
        mSdk.startDictation();
        idle();
        assertEquals(2, mEvents.stream().filter(e -> e.startsWith("start:")).count());
    }

    @Test
    public void eventsOfAnotherInteractionAreDropped() throws Exception {
        mSdk.startDictation();
        idle();
        // The start request's replyTo is the SDK's own Messenger, so sending to it imitates the
        // service.
        Message start = mPlatform.dictation.received.get(1);
        Message stray = Message.obtain(null, EVENT_TYPE_FULL_TRANSCRIPTION);
        // The session matches the real one, so only the interaction id differs and that alone gets
        // the event dropped.
        stray.getData().putString("session", start.getData().getString("session"));
        stray.getData().putString(EXTRA_INTERACTION_ID, "another");
        stray.getData().putString(EXTRA_RESPONSE, "stray");
        start.replyTo.send(stray);
        idle();
        assertEquals(Arrays.asList("start:" + mId), mEvents);
    }

    @Test
    public void multiphraseKeepsListeningAndAnUnchangedMicLevelIsNotRepeated() {
        PlatformDictationConfiguration configuration = new PlatformDictationConfiguration();
        configuration.multiPhrase = true;
        mSdk.startDictation(configuration);
        idle();
        mPlatform.dictation.speak("hello");
        // The same phrase gives the same level twice, 20 (5 characters times 4), so only the first
        // mic event is passed on; with multiphrase the service sends no INACTIVE, so the SDK stays
        // active.
        mPlatform.dictation.speak("hello");
        idle();
        assertEquals(
                Arrays.asList(
                        "start:" + mId,
                        "mic:" + mId,
                        "partial:" + mId + ":hello",
                        "final:" + mId + ":hello",
                        "partial:" + mId + ":hello",
                        "final:" + mId + ":hello"),
                mEvents);
        assertTrue(mSdk.isActive());
    }

    @Test
    public void refusedBindsAreReported() {
        // Robolectric refuses binds for this action, and connect reports it through onError with
        // an empty id, ERROR_SERVICE_DENIED and ServiceBindFailed, not through
        // onServiceNotAvailable.
        shadowOf(mApp).declareActionUnbindable("com.lorletix.assistant.ENTRY_SERVICE");
        mSdk.connect();
        assertEquals(
                Arrays.asList("error::" + ERROR_SERVICE_DENIED + ":ServiceBindFailed"), mEvents);
        // With no bound service, start leaves no request active.
        mSdk.startDictation();
        assertFalse(mSdk.isRequestActive());

        // A bind that throws SecurityException is reported through onServiceNotAvailable instead,
        // and afterwards the SDK reports itself unsupported.
        shadowOf(mApp).setThrowInBindService(new SecurityException("denied"));
        mSdk.connect();
        assertEquals("unavailable:" + ERROR_SERVICE_DENIED, mEvents.get(3));
        assertFalse(mSdk.isSupported());
    }
}
