/*
 * Stand-in for the platform's services, which can't be had here: the part that all three share.
 * It answers over the Messenger protocol that the SDK reads; it is no part of the library.
 */
package com.lorletix.assistant.service.voicesdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class MessengerService extends Service {
    private static final String TAG = "MessengerService";

    /** Every request received, in order: its code and a copy of its extras. */
    public final List<Message> received = new ArrayList<>();

    private final Messenger mMessenger =
            new Messenger(
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            received.add(Message.obtain(msg));
                            onRequest(msg);
                        }
                    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /** Called on the main looper with each request that a client sends. */
    protected abstract void onRequest(Message msg);

    /** The growing prefixes of a phrase, one per word, as a recogniser reports them. */
    protected static List<String> partials(String phrase) {
        List<String> partials = new ArrayList<>();
        StringBuilder heard = new StringBuilder();
        for (String word : phrase.trim().split("\\s+")) {
            heard.append(heard.length() == 0 ? "" : " ").append(word);
            partials.add(heard.toString());
        }
        return partials;
    }

    /** Sends an event to a client, carrying the session that it answers. */
    protected static void reply(Messenger client, String session, int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        data.putString("session", session);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Client is gone", e);
        }
    }
}
