package com.lorletix.assistant.api.voicesdk.logging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;

/**
 * PlatformLogger SDK lets VoiceSDK Clients send interaction logs to the platform logger service.
 */
public class PlatformLogger {
    private static final String TAG = PlatformLogger.class.getSimpleName();

    private static final String SERVICE_PLATFORM_LOGGER = "com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService";
    private String mClientSDKVersion = "";
    private VoiceSDKConnection mServiceConnection;
    private Context mContext;

    private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider = new IVoiceSDKMetadataProvider() {
        @Override
        public String getCoreBridgeSDKVersion() {
            return "platformLogger_v0.0.1";
        }

        @Override
        public String getClientSDKVersion() {
            return mClientSDKVersion;
        }
    };

    public PlatformLogger(final Context context, String clientSDKVersion) {
        mContext = context;
        mClientSDKVersion = clientSDKVersion;
        mServiceConnection = new VoiceSDKConnection(context, SERVICE_PLATFORM_LOGGER, mIVoiceSDKMetadataProvider) {
            // Empty because this connection only sends. Any reply that arrives is ignored.
            @Override
            public void onHandleMessage(Message msg) {
                //No message streams back from PlatformLoggerService
            }
        };
    }

    /**
     * Binds with the PlatformLoggerService using the service interface.
     *
     * @param context the caller context (this)
     */
    public void connect(Context context) {
        try {
            // Replaces the stored context, so a later connect() rebinds with this one.
            mContext = context;
            mServiceConnection.bind(context);
        } catch (SecurityException e) {
            // A refused bind is only logged. No flag is set and the caller is not told, so later
            // sends still go through mServiceConnection.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Binds with the PlatformLoggerService using the stored context.
     *
     * @return false if no context is available
     */
    public boolean connect() {
        if (mContext != null) {
            connect(mContext);
            return true;
        }
        return false;
    }

    /**
     * Unbinds from the PlatformLoggerService.
     */
    public void shutdown() {
        mServiceConnection.unbind();
    }

    /**
     * Log Interaction start from the client app.
     *
     * @param requestId        - provided requestId from the caller
     * @param requestStartTime - time when the caller started the request
     */
    public void logInteractionStart(String requestId,
                                    String requestStartTime) {
        Bundle bundle = new Bundle();
        // Start times and end times travel in separate messages. Nothing in this class links them
        // except the requestId given here.
        bundle.putString("request_id", requestId);
        bundle.putString("request_start_time", requestStartTime);

        // The what codes select the log kind: 2001 start, 2002 success, 2003 failure, 2004
        // interaction point, 2005 annotation. They must match the service's codes.
        Message msg = Message.obtain();
        msg.what = 2001;
        msg.setData(bundle);
        mServiceConnection.send(msg);
    }

    /**
     * Log Interaction Success from the client app.
     *
     * @param requestEndTime time when the request ended
     */
    public void logInteractionEndSuccess(String requestEndTime) {
        Bundle bundle = new Bundle();
        bundle.putString("request_end_time", requestEndTime);

        Message msg = Message.obtain();
        msg.what = 2002;
        msg.setData(bundle);
        mServiceConnection.send(msg);
    }

    /**
     * Log Interaction Failure from the client app.
     *
     * @param requestEndTime time when the request ended
     * @param error          the error message
     */
    public void logInteractionEndFailure(String requestEndTime, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("request_end_time", requestEndTime);
        bundle.putString("error_message", error);

        Message msg = Message.obtain();
        msg.what = 2003;
        msg.setData(bundle);
        mServiceConnection.send(msg);
    }

    /**
     * Helper function to log a key value pair, sent as "key::value".
     *
     * @param key   map key
     * @param value map value
     */
    public void logAnnotation(String key, String value) {
        Bundle bundle = new Bundle();
        // With key "screen" and value "home" the annotation is "screen::home". String
        // concatenation turns a null key or value into "null", and a key containing "::" cannot be
        // split back apart unambiguously.
        bundle.putString("log_annotation", key + "::" + value);

        Message msg = Message.obtain();
        msg.what = 2005;
        msg.setData(bundle);
        mServiceConnection.send(msg);
    }

    /**
     * Helper function to log timing during the interaction with server.
     * example logPoint = "ui_start" interactionPointTime = "1608320015"
     *
     * @param logPoint            name of the interaction point
     * @param interactionPointTime timestamp of the interaction point in String format
     */
    public void logInteractionPoint(String logPoint, String interactionPointTime) {
        Bundle bundle = new Bundle();
        // Both values are passed through as strings unchanged, so any timestamp format is whatever
        // the caller supplies.
        bundle.putString("log_point", logPoint);
        bundle.putString("interaction_point_time", interactionPointTime);

        Message msg = Message.obtain();
        msg.what = 2004;
        msg.setData(bundle);
        mServiceConnection.send(msg);
    }
}
