package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * Receives the events that {@link IVCSDK} gets from the Immersive Voice Commands service.
 */
public interface IVCEventsListener {

  /**
   * An error reported by the platform, with its JSON payload.
   */
  void onError(String error, String errorMessage, String json);

  /**
   * Binding the service failed, for example with ServiceBindFailed.
   */
  void onServiceNotAvailable(String error, String errorMessage);

  void onAborted();

  void onRequestCompleted();

  /**
   * The final response of a request, as a JSON string.
   */
  void onResponse(String json);

  /**
   * Arrives while isRequestActive() is still true.
   */
  void onPartialResponse(String json);

  void onStartListening();

  void onStoppedListening(int reason);

  void onRequestCreated();

  void onMicLevelChanged(float level);

  void onMicDataSent();

  /**
   * Not called after activateImmediately().
   */
  void onMinimumWakeThresholdHit();

  void onPartialTranscription(String text);

  void onFullTranscription(String text);
}
