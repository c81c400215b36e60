package com.lorletix.assistant.api.voicesdk.dictation;

/** Receives the dictation events that {@link PlatformDictationSDK} gets from the service. */
public interface PlatformDictationListener {
    /** Dictation started listening for the given interaction. */
    void onStart(String interactionId);

    /** Dictation stopped for the given interaction. */
    void onStopped(String interactionId);

    /**
     * Each call holds the whole text so far, not a new piece: "hello" then "hello world".
     */
    void onPartialTranscription(String interactionId, String transcription);

    /** One call per phrase; a multiphrase configuration gives several. */
    void onFinalTranscription(String interactionId, String transcription);

    /**
     * Called only when the level changes; the same level twice gives one call.
     */
    void onMicAudioLevel(String interactionId, int level);

    /** The interaction id is empty for errors that belong to no interaction. */
    void onError(String interactionId, String errorType, String errorMessage);

    /** Connecting to the dictation service was denied. */
    void onServiceNotAvailable(String errorType, String errorMessage);
}
