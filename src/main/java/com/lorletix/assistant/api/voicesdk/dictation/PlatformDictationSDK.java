package com.lorletix.assistant.api.voicesdk.dictation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * The client facing class to do dictation. Dictation will only occur when in a certain state while
 * connected to the service, so it will be important to acquire permission and handle possible error
 * messages when attempting to start dictation. This is all performed via {@link
 * PlatformDictationListener}
 *
 * <p>There are two supported scenarios when using this class. The first is to pass in an
 * {@link android.content.Context} when connect is called.
 *
 * <ul>
 *   <li>{@link #connect(Context)}
 *   <li>{@link #startDictation(PlatformDictationConfiguration)}
 * </ul>
 *
 * The second is after constructing the SDK to use the no argument {@code connect} method to
 * instead bind and then start dictation.
 *
 * <ul>
 *   <li>{@link #connect()}
 *   <li>{@link #startDictation(PlatformDictationConfiguration)}
 * </ul>
 *
 * See the documentation for each of the methods in use for more explanation. If {@link
 * #startDictation(PlatformDictationConfiguration)} is called before a connection has been
 * established, the connection binds first and the request is sent once the service is connected.
 */
public class PlatformDictationSDK {
    private static final String TAG = "PlatformDictationSDK";
    private static final String SERVICE_PLATFORM_DICTATION =
            "com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService";
    private final String mSubscriberID;
    private Context mContext;
    private PlatformDictationListener mListener;
    private final VoiceSDKConnection mServiceConnection;
    private String mCurrentInteractionId = "";
    private int mLastVolume = 0;
    private final AtomicBoolean mIsRequestActive = new AtomicBoolean(false);
    private final AtomicBoolean mIsDictationActive = new AtomicBoolean(false);
    private boolean mIsSupported = true;

    private String mClientSDKVersion = "";

    private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider =
            new IVoiceSDKMetadataProvider() {

                @Override
                public String getClientSDKVersion() {
                    return mClientSDKVersion;
                }

                @Override
                public String getCoreBridgeSDKVersion() {
                    return PlatformDictationContract.DICTATION_BRIDGE_SDK_VERSION;
                }
            };

    @SuppressLint("BadMethodUse-java.util.UUID.randomUUID")
    public PlatformDictationSDK(Context context, String clientSDKVersion) {
        mContext = context;
        mClientSDKVersion = clientSDKVersion;
        mSubscriberID = UUID.randomUUID().toString();
        mServiceConnection =
                new VoiceSDKConnection(
                        mContext, SERVICE_PLATFORM_DICTATION, mSubscriberID, mIVoiceSDKMetadataProvider) {
                    @Override
                    public void onHandleMessage(Message message) {
                        PlatformDictationSDK.this.onHandleMessage(message);
                    }
                };
    }

    private static Message obtainMessage(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        return msg;
    }

    private void cleanup() {
        // getAndSet ensures only one unregister is sent even if stop, error and shutdown all reach
        // cleanup.
        if (mIsRequestActive.getAndSet(false)) {
            unregisterClient();
        }
    }

    private void onHandleMessage(Message msg) {
        Log.d(TAG, "Message received of type: " + msg.what);
        String subscriberID = msg.getData().getString("session");
        // Replies for other sessions, or with no session, are dropped.
        if (subscriberID == null || !subscriberID.equals(mSubscriberID)) {
            Log.e(
                    TAG,
                    "Subscriber ID mismatch. Expected: "
                            + mSubscriberID
                            + " received: "
                            + subscriberID);
            return;
        }
        if (mListener == null) {
            Log.e(TAG, "No listener registered.");
            return;
        }
        Bundle data = msg.getData();
        switch (msg.what) {
            case PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION:
                {
                    String interactionId =
                            data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                    // Events for an interaction other than the one last reported as LISTENING are
                    // ignored; before any LISTENING the current ID is empty, so only events with
                    // an empty or missing ID pass.
                    if (mCurrentInteractionId.equals(interactionId)) {
                        String messageTranscription =
                                data.getString(PlatformDictationContract.EXTRA_RESPONSE, "");
                        mListener.onPartialTranscription(interactionId, messageTranscription);
                    }
                    break;
                }
            case PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION:
                {
                    String interactionId =
                            data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                    if (mCurrentInteractionId.equals(interactionId)) {
                        String messageTranscription =
                                data.getString(PlatformDictationContract.EXTRA_RESPONSE, "");
                        mListener.onFinalTranscription(interactionId, messageTranscription);
                    }
                    break;
                }
            case PlatformDictationContract.EVENT_TYPE_MIC_LEVEL_CHANGED:
                {
                    String interactionId =
                            data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                    if (mCurrentInteractionId.equals(interactionId)) {
                        int micLevel =
                                data.getInt(PlatformDictationContract.EXTRA_MIC_VOLUME, mLastVolume);
                        // Only changes are forwarded; a missing volume falls back to the last
                        // value and so is suppressed.
                        if (micLevel != mLastVolume) {
                            mListener.onMicAudioLevel(interactionId, micLevel);
                            mLastVolume = micLevel;
                        }
                    }
                    break;
                }
            case PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED:
                {
                    String interactionId =
                            data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                    String state =
                            data.getString(PlatformDictationContract.EXTRA_STATE, "")
                                    .toUpperCase(Locale.ENGLISH);
                    Log.d(
                            TAG,
                            "DictationStateMessage with state "
                                    + state
                                    + ", interaction id "
                                    + interactionId);
                    switch (state) {
                        case "LISTENING":
                            // A LISTENING state adopts the service's interaction ID, which gates
                            // all later events.
                            mCurrentInteractionId = interactionId;
                            mIsDictationActive.set(true);
                            mListener.onStart(interactionId);
                            break;
                        case "INACTIVE":
                        case "IDLE":
                            // A stop for another interaction returns without reaching cleanup, so
                            // the request stays active.
                            if (!mCurrentInteractionId.equals(interactionId)) {
                                return;
                            }
                            mIsDictationActive.set(false);
                            mListener.onStopped(interactionId);
                            cleanup();
                            break;
                    }
                    break;
                }
            case PlatformDictationContract.EVENT_TYPE_DICTATION_ERROR:
                {
                    String interactionId =
                            data.getString(PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                    if (mCurrentInteractionId.equals(interactionId)) {
                        String errorType =
                                data.getString(
                                        PlatformDictationContract.EXTRA_PLATFORM_ERROR_TYPE,
                                        "UNKNOWN");
                        String errorMessage =
                                data.getString(
                                        PlatformDictationContract.EXTRA_PLATFORM_ERROR_MESSAGE, "");
                        mIsDictationActive.set(false);
                        mListener.onError(interactionId, errorType, errorMessage);
                        cleanup();
                    }
                    break;
                }
            // Type 2 is the local bind failure built by the connection; its error text becomes the
            // message, and the request it stopped is no longer active.
            case 2:
                {
                    mIsRequestActive.set(false);
                    String errorReason =
                            data.getString("error", PlatformDictationContract.ERROR_SERVICE_DENIED);
                    mListener.onError("", PlatformDictationContract.ERROR_SERVICE_DENIED, errorReason);
                    break;
                }
            case 1:
                {
                    String errorReason = data.getString("error", "");
                    mListener.onError("", "Unknown", errorReason);
                    break;
                }

            default:
                {
                    Log.e(TAG, "Unknown msg type received: " + msg.what);
                }
        }
    }

    private void registerClient() {
        mServiceConnection.send(obtainMessage(PlatformDictationContract.EVENT_TYPE_REGISTER_CLIENT, new Bundle()));
    }

    private void startDictationInternal(@Nullable PlatformDictationConfiguration configuration) {
        // Only one request at a time; the flag clears in cleanup after a stop state or error for
        // the current interaction, or on a local bind failure.
        if (mIsRequestActive.get()) {
            if (mListener != null) {
                mListener.onError(
                        "",
                        PlatformDictationContract.ERROR_DUPLICATE_REQUEST,
                        "A dictation session is already active");
            }
            Log.e(TAG, "A dictation session is already active");
            return;
        }
        mIsRequestActive.set(true);
        // Register is queued before start, and both go through the same ordered executor, so the
        // service sees them in this order.
        registerClient();
        Bundle data = new Bundle();
        if (configuration != null) {
            data.putBundle(PlatformDictationContract.EXTRA_CONFIGURATION, configuration.toBundle());
        }
        mServiceConnection.send(obtainMessage(PlatformDictationContract.EVENT_TYPE_START_DICTATION, data));
    }

    private void unregisterClient() {
        mServiceConnection.send(obtainMessage(PlatformDictationContract.EVENT_TYPE_UNREGISTER_CLIENT, new Bundle()));
    }

    /** Attempts to connect with the dictation service with this Context */
    public void connect(Context context) {
        try {
            mContext = context;
            mServiceConnection.bind(context);
        } catch (SecurityException se) {
            Log.e(TAG, se.getMessage(), se);
            mIsSupported = false;
            if (mListener != null) {
                mListener.onServiceNotAvailable(
                        PlatformDictationContract.ERROR_SERVICE_DENIED, "Cannot connect to the service");
            }
        }
    }

    /**
     * Attempts to connect with the dictation service using the stored Context. This is the same as
     * calling connect(Context) with the Context last given to the constructor or to
     * connect(Context).
     *
     * @return true if we attempted to connect to the service again and false if we were unable to do
     *     so because the Context is null.
     */
    public boolean connect() {
        if (mContext == null) {
            return false;
        }
        connect(mContext);
        return true;
    }

    /**
     * Determine if a dictation session (with a particular interaction id) is active.
     *
     * @return true if we are starting or actively listening for speech and false if we have stopped
     *     speech recognition and any final or partial transcriptions have either been sent or cancelled.
     */
    public boolean isActive() {
        return mIsDictationActive.get();
    }

    /**
     * Determine if a dictation request is in progress. While this flag is true a new
     * startDictation request is rejected as a duplicate.
     *
     * @return true if there is a pending dictation request, false otherwise.
     */
    public boolean isRequestActive() {
        return mIsRequestActive.get();
    }

    /**
     * Used to check if the dictation service may be used.
     *
     * @return false if connecting to the service was denied and true otherwise.
     */
    public boolean isSupported() {
        return mIsSupported;
    }

    public void setListener(PlatformDictationListener listener) {
        mListener = listener;
    }

    /** Ends any active request and unbinds from the service. */
    public void shutdown() {
        cleanup();
        mServiceConnection.unbind();
    }

    public void startDictation() {
        startDictation(null);
    }

    public void startDictation(@Nullable PlatformDictationConfiguration configuration) {
        startDictationInternal(configuration);
    }

    public void stopDictation() {
        // Stop is sent only while a request is active; the active flag clears when the service
        // reports the stop.
        if (!mIsRequestActive.get()) {
            Log.e(TAG, "No active dictation session");
            return;
        }
        mServiceConnection.send(obtainMessage(PlatformDictationContract.EVENT_TYPE_STOP_DICTATION, new Bundle()));
    }
}
