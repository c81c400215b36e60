/*
 * Constants shared by the dictation client and service: the integer message types carried in
 * Message.what and the Bundle keys and error types read by PlatformDictationSDK.
 */
package com.lorletix.assistant.api.voicesdk.dictation;

/**
 * Contract between the service P2P (or any service implementing responses to requests through the
 * aidl) and the client
 */
public class PlatformDictationContract {
    /**
     * The SDK's metadata provider adds this to every outgoing message as coreBridgeSDKVersion.
     */
    public static final String DICTATION_BRIDGE_SDK_VERSION = "platformDictation_v0.0.1";

    public static final int EVENT_TYPE_START_DICTATION = 3001;
    public static final int EVENT_TYPE_STOP_DICTATION = 3002;

    /**
     * The SDK forwards these events only when their interactionId equals the one last reported
     * with a LISTENING state.
     */
    public static final int EVENT_TYPE_PARTIAL_TRANSCRIPTION = 3004;
    public static final int EVENT_TYPE_FULL_TRANSCRIPTION = 3005;

    public static final int EVENT_TYPE_MIC_LEVEL_CHANGED = 3006;
    /**
     * The state is compared after uppercasing: LISTENING starts a session, and INACTIVE or IDLE
     * stops it and unregisters the client.
     */
    public static final int EVENT_TYPE_DICTATION_STATE_CHANGED = 3007;
    public static final int EVENT_TYPE_DICTATION_ERROR = 3008;

    public static final int EVENT_TYPE_REGISTER_CLIENT = 3009;
    public static final int EVENT_TYPE_UNREGISTER_CLIENT = 3010;

    /**
     * This is read as an int, and the listener hears it only when it differs from the last value.
     */
    public static final String EXTRA_MIC_VOLUME = "micVolume";

    public static final String EXTRA_CONFIGURATION = "configuration";
    public static final String EXTRA_RESPONSE = "transcriptionResponse";
    public static final String EXTRA_STATE = "transcriptionState";
    public static final String EXTRA_PLATFORM_ERROR_TYPE = "errorType";
    public static final String EXTRA_PLATFORM_ERROR_MESSAGE = "errorMessage";
    public static final String EXTRA_INTERACTION_ID = "interactionId";

    /**
     * DuplicateRequest rejects a start while a request is active, and ServiceDenied reports a bind
     * failure or a SecurityException.
     */
    public static final String ERROR_DUPLICATE_REQUEST = "DuplicateRequest";
    public static final String ERROR_SERVICE_DENIED = "ServiceDenied";
}
