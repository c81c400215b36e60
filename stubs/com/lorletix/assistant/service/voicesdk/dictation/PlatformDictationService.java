/*
 * Stand-in for the platform's dictation service, which can't be had here. It keeps the clients
 * that register, opens one interaction per start, and stands for the microphone and the
 * recogniser with speak(phrase). It recognises nothing: the phrase is the transcription.
 */
package com.lorletix.assistant.service.voicesdk.dictation;

import static com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationContract.*;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.service.voicesdk.MessengerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformDictationService extends MessengerService {
    private static final String TAG = "PlatformDictationService";
    public static final String ERROR_NO_SPEECH = "NoSpeech";

    /** Registered clients by session. */
    private final Map<String, Messenger> mClients = new HashMap<>();

    private String mSession;
    private String mInteractionId;
    private PlatformDictationConfiguration mConfiguration;

    @Override
    protected void onRequest(Message msg) {
        String session = msg.getData().getString("session");
        switch (msg.what) {
            case EVENT_TYPE_REGISTER_CLIENT:
                mClients.put(session, msg.replyTo);
                break;
            case EVENT_TYPE_UNREGISTER_CLIENT:
                mClients.remove(session);
                break;
            case EVENT_TYPE_START_DICTATION:
                mSession = session;
                mInteractionId = UUID.randomUUID().toString();
                mConfiguration =
                        new PlatformDictationConfiguration()
                                .fromBundle(msg.getData().getBundle(EXTRA_CONFIGURATION));
                sendState("LISTENING");
                break;
            case EVENT_TYPE_STOP_DICTATION:
                if (mInteractionId != null && session.equals(mSession)) {
                    endInteraction();
                }
                break;
            default:
                Log.w(TAG, "Unknown request " + msg.what);
        }
    }

    /** The microphone hears a phrase during the open interaction; empty means nothing heard. */
    public void speak(String phrase) {
        if (mInteractionId == null) {
            return;
        }
        if (phrase.isEmpty()) {
            Bundle error = new Bundle();
            error.putString(EXTRA_PLATFORM_ERROR_TYPE, ERROR_NO_SPEECH);
            error.putString(EXTRA_PLATFORM_ERROR_MESSAGE, "Nothing was heard");
            send(EVENT_TYPE_DICTATION_ERROR, error);
            mInteractionId = null;
            return;
        }
        Bundle level = new Bundle();
        level.putInt(EXTRA_MIC_VOLUME, Math.min(100, phrase.length() * 4));
        send(EVENT_TYPE_MIC_LEVEL_CHANGED, level);
        List<String> partials = partials(phrase);
        for (String partial : partials) {
            send(EVENT_TYPE_PARTIAL_TRANSCRIPTION, transcription(partial));
        }
        send(EVENT_TYPE_FULL_TRANSCRIPTION, transcription(partials.get(partials.size() - 1)));
        if (!mConfiguration.multiPhrase) {
            endInteraction();
        }
    }

    private void endInteraction() {
        sendState("INACTIVE");
        mInteractionId = null;
    }

    private static Bundle transcription(String text) {
        Bundle data = new Bundle();
        data.putString(EXTRA_RESPONSE, text);
        return data;
    }

    private void sendState(String state) {
        Bundle data = new Bundle();
        data.putString(EXTRA_STATE, state);
        send(EVENT_TYPE_DICTATION_STATE_CHANGED, data);
    }

    /** Sends an event of the open interaction to its client, if that client is registered. */
    private void send(int what, Bundle data) {
        Messenger client = mClients.get(mSession);
        if (client == null) {
            Log.w(TAG, "No registered client for session " + mSession);
            return;
        }
        data.putString(EXTRA_INTERACTION_ID, mInteractionId);
        reply(client, mSession, what, data);
    }
}
