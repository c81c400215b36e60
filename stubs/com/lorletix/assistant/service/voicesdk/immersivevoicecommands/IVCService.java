/*
 * Stand-in for the platform's Immersive Voice Commands service, which can't be had here. It
 * stands for the microphone with speak(phrase) and understands nothing: a response is a JSON
 * object built from the request's text and options.
 */
package com.lorletix.assistant.service.voicesdk.immersivevoicecommands;

import static com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract.*;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCState;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitConfiguration;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.service.voicesdk.MessengerService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class IVCService extends MessengerService {
  private static final String TAG = "IVCService";
  /** Platform error code that IVCSDK reads. */
  public static final int MSG_PLATFORM_ERROR = 1;
  public static final int STOP_REASON_END_OF_SPEECH = 1;
  public static final int STOP_REASON_DEACTIVATED = 2;

  private Messenger mClient;
  private String mSession;
  private String mOptions;
  private boolean mImmediately;
  private boolean mListening;

  @Override
  protected void onRequest(Message msg) {
    Bundle data = msg.getData();
    mClient = msg.replyTo;
    mSession = data.getString("session");
    WitConfiguration wit =
        new WitConfiguration()
            .fromBundle(
                data.getBundle(EXTRA_CONFIG)
                    .getBundle(WitRuntimeConfiguration.BUNDLE_WIT_CONFIGURATION));
    if (wit.clientAccessToken.isEmpty()) {
      Bundle error = new Bundle();
      error.putString("error", "InvalidConfiguration");
      error.putString(EXTRA_ERROR_MESSAGE, "No client access token");
      error.putString(EXTRA_JSON, "{}");
      send(MSG_PLATFORM_ERROR, error);
      return;
    }
    mOptions = data.getString(EXTRA_OPTIONS);
    switch (msg.what) {
      case MSG_ACTIVATE:
        mImmediately = data.getBoolean(EXTRA_IMMEDIATELY, false);
        mListening = true;
        sendState(IVCState.LISTENING);
        send(MSG_REQUEST_CREATED);
        send(MSG_START_LISTENING);
        break;
      case MSG_SEND_MESSAGE:
        send(MSG_REQUEST_CREATED);
        process(data.getString(EXTRA_TEXT, ""));
        break;
      case MSG_DEACTIVATE:
        mListening = false;
        stoppedListening(STOP_REASON_DEACTIVATED);
        if (data.getBoolean(EXTRA_ABORT, false)) {
          send(MSG_ABORTED);
          sendState(IVCState.IDLE);
        }
        break;
      default:
        Log.w(TAG, "Unknown request " + msg.what);
    }
  }

  /**
   * The microphone hears a phrase while listening; the heard text is then processed.
   */
  public void speak(String phrase) {
    if (!mListening) {
      return;
    }
    mListening = false;
    Bundle level = new Bundle();
    level.putFloat(EXTRA_MIC_LEVEL, Math.min(1f, phrase.length() / 20f));
    send(MSG_MIC_LEVEL_CHANGED, level);
    if (!mImmediately) {
      send(MSG_MIN_WAKE_THRESHOLD_HIT);
    }
    send(MSG_MIC_DATA_SENT);
    List<String> partials = partials(phrase);
    for (String partial : partials) {
      send(MSG_PARTIAL_TRANSCRIPTION, text(partial));
    }
    String heard = partials.get(partials.size() - 1);
    send(MSG_FULL_TRANSCRIPTION, text(heard));
    stoppedListening(STOP_REASON_END_OF_SPEECH);
    process(heard);
  }

  private void process(String text) {
    sendState(IVCState.PROCESSING);
    try {
      JSONObject response = new JSONObject().put("text", text);
      send(MSG_RESPONSE_PARTIAL, json(response));
      send(MSG_RESPONSE_FINAL, json(response.put("options", mOptions)));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    send(MSG_REQUEST_COMPLETED);
    sendState(IVCState.IDLE);
  }

  private void stoppedListening(int reason) {
    Bundle data = new Bundle();
    data.putInt(EXTRA_STOP_REASON, reason);
    send(MSG_STOPPED_LISTENING, data);
  }

  private void sendState(int state) {
    Bundle data = new Bundle();
    data.putInt(EXTRA_STATE, state);
    send(MSG_STATE_CHANGED, data);
  }

  private static Bundle text(String text) {
    Bundle data = new Bundle();
    data.putString(EXTRA_TEXT, text);
    return data;
  }

  private static Bundle json(JSONObject json) {
    Bundle data = new Bundle();
    data.putString(EXTRA_JSON, json.toString());
    return data;
  }

  private void send(int what) {
    send(what, new Bundle());
  }

  private void send(int what, Bundle data) {
    reply(mClient, mSession, what, data);
  }
}
