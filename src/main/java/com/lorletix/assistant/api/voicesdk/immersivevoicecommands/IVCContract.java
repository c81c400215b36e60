package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * Data and message definitions shared between the IVC Service and clients as an interface.
 */
public class IVCContract {

  /**
   * The SDK version corresponding to the current interface being used.
   */
  public static final String IVCSDK_BRIDGE_SDK_VERSION = "platformVoiceCommands_v0.0.1";

  /**
   * @hide Default error state.
   */
  public static final int MSG_ERROR = 1005;

  /**
   * Outgoing message ID to begin listening for a command.
   *
   * <p>Example:
   *
   * <pre>
   * Message msg = Message.obtain(null, MSG_ACTIVATE);
   * try {
   *     mService.send(msg);
   * } catch (RemoteException e) {
   *     // The service is unavailable.
   * }
   * </pre>
   */
  @SuppressWarnings("unused")
  public static final int MSG_ACTIVATE = 1001; // OUT

  /**
   * Outgoing message ID to stop listening for a command.
   *
   * <p>Example:
   *
   * <pre>
   * Message msg = Message.obtain(null, MSG_DEACTIVATE);
   * try {
   *     mService.send(msg);
   * } catch (RemoteException e) {
   *     // The service is unavailable.
   * }
   * </pre>
   */
  @SuppressWarnings("unused")
  public static final int MSG_DEACTIVATE = 1002; // OUT

  /**
   * Outgoing message to begin processing a text message.
   *
   * <p>Example:
   *
   * <pre>
   * Message msg = Message.obtain(null, MSG_SEND_MESSAGE);
   * try {
   *     mService.send(msg);
   * } catch (RemoteException e) {
   *     // The service is unavailable.
   * }
   * </pre>
   */
  public static final int MSG_SEND_MESSAGE = 1003; // OUT

  /**
   * @hide Incoming message reporting that the current activity was aborted.
   */
  public static final int MSG_ABORTED = 1006; // IN

  /**
   * Incoming partial response from the service, carrying JSON in EXTRA_JSON.
   */
  @SuppressWarnings("unused")
  public static final int MSG_RESPONSE_PARTIAL = 1007; // IN

  /**
   * Incoming final response from the service, carrying JSON in EXTRA_JSON.
   */
  @SuppressWarnings("unused")
  public static final int MSG_RESPONSE_FINAL = 1008; // IN

  /**
   * Incoming message reporting that a request has completed.
   */
  public static final int MSG_REQUEST_COMPLETED = 1009; // IN

  /**
   * Incoming message reporting a change of the microphone level, carried in EXTRA_MIC_LEVEL.
   */
  public static final int MSG_MIC_LEVEL_CHANGED = 1010; // IN

  /**
   * Incoming message reporting that a request has been created.
   */
  @SuppressWarnings("unused")
  public static final int MSG_REQUEST_CREATED = 1011; // IN

  /**
   * Incoming message reporting that the service has started listening.
   */
  @SuppressWarnings("unused")
  public static final int MSG_START_LISTENING = 1012; // IN

  /**
   * Incoming message reporting that the service has stopped listening, with the reason in
   * EXTRA_STOP_REASON.
   */
  @SuppressWarnings("unused")
  public static final int MSG_STOPPED_LISTENING = 1013; // IN

  /**
   * Incoming message for tracking audio sending over the wire.
   */
  @SuppressWarnings("unused")
  public static final int MSG_MIC_DATA_SENT = 1014; // IN

  /**
   * Incoming message reporting that the minimum wake threshold was hit.
   */
  public static final int MSG_MIN_WAKE_THRESHOLD_HIT = 1015; // IN

  /**
   * Incoming partial transcription, carried in EXTRA_TEXT.
   */
  @SuppressWarnings("unused")
  public static final int MSG_PARTIAL_TRANSCRIPTION = 1016; // IN

  /**
   * Incoming full transcription, carried in EXTRA_TEXT.
   */
  public static final int MSG_FULL_TRANSCRIPTION = 1017; // IN

  /**
   * Incoming message reporting a state change, carried in EXTRA_STATE.
   */
  @SuppressWarnings("unused")
  public static final int MSG_STATE_CHANGED = 1018; // IN

  /**
   * Extra for incoming messages containing a JSON string.
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_JSON = "json";

  /**
   * Extra for incoming messages. The 'level' extra is sent with the event of the mic volume
   * changing and contains a float representing the mic volume level.
   */
  public static final String EXTRA_MIC_LEVEL = "level";

  /**
   * Extra carrying the identifier of a request.
   */
  public static final String EXTRA_REQUEST_ID = "requestId";

  /**
   * Extra for incoming messages. This could provide an error code which may contain errors from the
   * service or platform in general.
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_ERROR_CODE = "errorCode";

  /**
   * Extra for incoming messages. This could provide an error message which may contain errors from
   * the service or platform in general.
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

  /**
   * Extra for incoming messages. This could provide a reason describing why listening stopped.
   */
  public static final String EXTRA_STOP_REASON = "stopReason";

  /**
   * Extra for incoming messages. This could provide a payload containing the currently updated
   * state of the system.
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_STATE = "state";

  /**
   * Extra for outgoing deactivate messages. If set to true, the active request is aborted.
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_ABORT = "abort";

  /**
   * Extra for outgoing messages carrying the runtime configuration as a bundle.
   *
   * <p>Example:
   *
   * <pre>
   * WitRuntimeConfiguration runtimeConfiguration = new WitRuntimeConfiguration();
   * runtimeConfiguration.witConfiguration = new WitConfiguration();
   * runtimeConfiguration.witConfiguration.clientAccessToken = "YOUR_CLIENT_ACCESS_TOKEN";
   * voiceManager.setRuntimeConfig(runtimeConfiguration);
   * </pre>
   */
  public static final String EXTRA_CONFIG = "config";

  /**
   * Extra for outgoing and incoming messages. The 'text' extra can provide a means of submitting
   * text instead of voice or can capture final query at will.
   */
  public static final String EXTRA_TEXT = "text";

  /**
   * Extra for outgoing messages. The 'options' extra can provide a means of sending arbitrary
   * strings to the platform.
   */
  public static final String EXTRA_OPTIONS = "options";

  /**
   * Extra for outgoing messages. The 'immediately' extra requests immediate activation.
   */
  public static final String EXTRA_IMMEDIATELY = "immediately";
}
