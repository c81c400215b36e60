/*
 * Stand-in for the platform's logger service, which can't be had here: it keeps each log it
 * receives in MessengerService.received and writes it to Log. It answers nothing.
 */
package com.lorletix.assistant.service.voicesdk.logging;

import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.service.voicesdk.MessengerService;

public class PlatformLoggerService extends MessengerService {
    private static final String TAG = "PlatformLoggerService";

    @Override
    protected void onRequest(Message msg) {
        Log.i(TAG, "Log " + msg.what + ": " + msg.getData());
    }
}
