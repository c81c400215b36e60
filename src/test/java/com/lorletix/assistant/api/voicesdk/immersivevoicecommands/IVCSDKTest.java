/*
 * Tests IVCSDK against the IVC service from PlatformHost: a spoken command from activation to
 * response, a text request, an abort, immediate activation and errors. The listener records each
 * callback in mEvents, and two of its entries also record the SDK's state at that moment, so the
 * tests see whether the SDK or its request counts as active while events arrive. setUp gives the
 * SDK a runtime configuration with an access token, which a request needs.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorletix.assistant.service.voicesdk.PlatformHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IVCSDKTest {
  private final Application mApp = RuntimeEnvironment.getApplication();
  private final List<String> mEvents = new ArrayList<>();
  private PlatformHost mPlatform;
  private IVCSDK mSdk;
  private String mResponse;
  private final IVCEventsListener mListener =
      new IVCEventsListener() {
        @Override
        public void onError(String error, String errorMessage, String json) {
          mEvents.add("error:" + error);
        }

        @Override
        public void onServiceNotAvailable(String error, String errorMessage) {
          mEvents.add("unavailable:" + error);
        }

        @Override
        public void onAborted() {
          mEvents.add("aborted");
        }

        @Override
        public void onRequestCompleted() {
          mEvents.add("completed");
        }

        @Override
        public void onResponse(String json) {
          mResponse = json;
          mEvents.add("response");
        }

        @Override
        public void onPartialResponse(String json) {
          // Records whether the request still counts as active when the partial response arrives;
          // the spoken-command test expects true.
          mEvents.add("partialResponse:" + mSdk.isRequestActive());
        }

        @Override
        public void onStartListening() {
          // Records isActive when listening starts; the spoken-command test expects true.
          mEvents.add("listening:" + mSdk.isActive());
        }

        @Override
        public void onStoppedListening(int reason) {
          mEvents.add("stopped");
        }

        @Override
        public void onRequestCreated() {
          mEvents.add("created");
        }

        @Override
        public void onMicLevelChanged(float level) {
          mEvents.add("mic");
        }

        @Override
        public void onMicDataSent() {
          mEvents.add("micData");
        }

        @Override
        public void onMinimumWakeThresholdHit() {
          mEvents.add("wake");
        }

        @Override
        public void onPartialTranscription(String text) {
          mEvents.add("partial:" + text);
        }

        @Override
        public void onFullTranscription(String text) {
          mEvents.add("full:" + text);
        }
      };

  @Before
  public void setUp() {
    mPlatform = new PlatformHost();
    mSdk = new IVCSDK(mApp, "test_1.0");
    WitRuntimeConfiguration config = new WitRuntimeConfiguration();
    config.witConfiguration.clientAccessToken = "token";
    mSdk.setRuntimeConfig(config);
    mSdk.setListener(mListener);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void spokenCommandIsTranscribedAndAnswered() throws Exception {
    mSdk.activate();
    idle();
    assertTrue(mSdk.isActive());
    assertFalse(mSdk.isRequestActive());
    // The expected order puts the wake threshold after the first mic level and before mic data is
    // sent; once the request completes, the SDK is neither active nor using the microphone.
    mPlatform.ivc.speak("lights on");
    idle();
    assertEquals(
        Arrays.asList(
            "created", "listening:true", "mic", "wake", "micData", "partial:lights",
            "partial:lights on", "full:lights on", "stopped", "partialResponse:true", "response",
            "completed"),
        mEvents);
    assertEquals("lights on", new JSONObject(mResponse).getString("text"));
    assertFalse(mSdk.isActive());
    assertFalse(mSdk.isMicActive());
  }

  @Test
  public void textRequestIsAnswered() throws Exception {
    // A text request skips listening: the first request the service receives is MSG_SEND_MESSAGE,
    // and the response echoes the text under "text".
    mSdk.activate("what time is it", "{}");
    idle();
    assertEquals(IVCContract.MSG_SEND_MESSAGE, mPlatform.ivc.received.get(0).what);
    assertEquals("what time is it", new JSONObject(mResponse).getString("text"));
  }

  @Test
  public void abortEndsTheRequest() {
    mSdk.activate();
    // The abort is queued behind activate before the looper runs, so the service sees both in
    // order and the last event is aborted.
    mSdk.deactivateAndAbortRequest();
    idle();
    assertEquals("aborted", mEvents.get(mEvents.size() - 1));
    assertFalse(mSdk.isActive());
    assertFalse(mSdk.isRequestActive());
  }

  @Test
  public void immediateActivationHitsNoWakeThreshold() {
    // Unlike activate, this reaches a response with no wake-threshold event.
    mSdk.activateImmediately();
    idle();
    mPlatform.ivc.speak("lights on");
    idle();
    assertFalse(mEvents.contains("wake"));
    assertTrue(mEvents.contains("response"));
  }

  @Test
  public void errorsReachTheListener() {
    // A configuration without a token makes activate yield only an InvalidConfiguration error.
    mSdk.setRuntimeConfig(new WitRuntimeConfiguration());
    mSdk.activate();
    idle();
    assertEquals(Arrays.asList("error:InvalidConfiguration"), mEvents);

    // A refused bind reaches this listener as onServiceNotAvailable with ServiceBindFailed,
    // whereas the dictation SDK reports the same case through onError.
    shadowOf(mApp).declareActionUnbindable("com.lorletix.assistant.ENTRY_SERVICE");
    IVCSDK refused = new IVCSDK(mApp, "test_1.0");
    refused.setListener(mListener);
    refused.connect();
    assertEquals("unavailable:ServiceBindFailed", mEvents.get(1));
  }
}
