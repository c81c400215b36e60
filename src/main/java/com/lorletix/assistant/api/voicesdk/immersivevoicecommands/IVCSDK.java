package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;

/**
 * Provides a programmatic entry for interacting with the Immersive Voice Commands service.
 */
public class IVCSDK {

  private static final String TAG = "VoiceSDK:IVCSDK";
  private static final int WAITING_TIMEOUT_MS = 8000;

  // -----------------------------------------------------------------------------------------------
  // Interface
  private static final String SERVICE_IVC =
      "com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService";
  private final VoiceSDKConnection mVoiceSDKConnection;
  private Context mContext;
  private boolean mIsSupported = true;
  private String mClientSDKVersion = "";
  /**
   * Reads mClientSDKVersion each time it is asked, so it reports the value given to the
   * constructor.
   */
  private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider =
      new IVoiceSDKMetadataProvider() {
        @Override
        public String getClientSDKVersion() {
          return mClientSDKVersion;
        }

        @Override
        public String getCoreBridgeSDKVersion() {
          return IVCContract.IVCSDK_BRIDGE_SDK_VERSION;
        }
      };
  private WitRuntimeConfiguration mConfig;

  // -----------------------------------------------------------------------------------------------
  // State
  private IVCEventsListener mListener;
  /**
   * Compared by order against IVCState values in isActive and isRequestActive. Only
   * MSG_STATE_CHANGED updates it.
   */
  private int mCurrentState;
  /**
   * Set true on MSG_START_LISTENING and false on MSG_STOPPED_LISTENING.
   */
  private boolean mIsMicActive;

  /**
   * Creates the SDK; binding to the service happens separately via connect.
   */
  public IVCSDK(Context context, String clientSDKVersion) {
    mContext = context;
    mClientSDKVersion = clientSDKVersion;
    mVoiceSDKConnection =
        new VoiceSDKConnection(context, SERVICE_IVC, mIVoiceSDKMetadataProvider) {
          @Override
          public void onHandleMessage(Message msg) {
            // Forwards to the outer class so handling can use the SDK's listener and state.
            IVCSDK.this.onHandleMessage(msg);
          }
        };
  }

  // -----------------------------------------------------------------------------------------------
  // SDK implementation
  private void onHandleMessage(Message msg) {
    // With no listener every incoming message is dropped, including MSG_STATE_CHANGED, so
    // mCurrentState is not updated while no listener is set.
    if (mListener == null) {
      Log.w(TAG, "No listener added to receive responses from system service.");
      return;
    }

    String error = "";
    String errorMessage = "";
    String json = "";
    switch (msg.what) {
      // Codes 1 and 2 lie below the IVCContract range, which starts at 1001. Their extras are read
      // under the literal keys "error", "errorMessage" and "json".
      case 1:
        // Error reported by the platform.
        error = msg.getData().getString("error", "");
        errorMessage = msg.getData().getString("errorMessage", "");
        json = msg.getData().getString("json", "");
        // The listener is notified before the error is logged.
        mListener.onError(error, errorMessage, json);
        Log.e(TAG, "Platform returned an error: " + error + " - " + errorMessage + "\n" + json);
        break;
      case 2:
        // Service not available.
        error = msg.getData().getString("error", "ServiceAccessDenied");
        errorMessage = msg.getData().getString("errorMessage", "Unknown Reason");
        mListener.onServiceNotAvailable(error, errorMessage);
        break;
      case IVCContract.MSG_ABORTED:
        mListener.onAborted();
        break;
      case IVCContract.MSG_REQUEST_COMPLETED:
        mListener.onRequestCompleted();
        break;
      case IVCContract.MSG_RESPONSE_FINAL:
        // Defaults to "{}" so the listener always receives a JSON object string, even when the
        // extra is missing.
        json = msg.getData().getString(IVCContract.EXTRA_JSON, "{}");
        mListener.onResponse(json);
        break;
      case IVCContract.MSG_START_LISTENING:
        onStartListening();
        break;
      case IVCContract.MSG_STOPPED_LISTENING:
        // A missing reason is reported as 0.
        int stopReason = msg.getData().getInt(IVCContract.EXTRA_STOP_REASON, 0);
        mIsMicActive = false;
        mListener.onStoppedListening(stopReason);
        break;
      case IVCContract.MSG_RESPONSE_PARTIAL:
        json = msg.getData().getString(IVCContract.EXTRA_JSON, "{}");
        mListener.onPartialResponse(json);
        break;
      case IVCContract.MSG_REQUEST_CREATED:
        mListener.onRequestCreated();
        break;
      case IVCContract.MSG_MIC_LEVEL_CHANGED:
        // Bundle.getFloat yields 0.0 when the level extra is missing.
        float micLevel = msg.getData().getFloat(IVCContract.EXTRA_MIC_LEVEL);
        mListener.onMicLevelChanged(micLevel);
        break;
      case IVCContract.MSG_MIC_DATA_SENT:
        mListener.onMicDataSent();
        break;
      case IVCContract.MSG_MIN_WAKE_THRESHOLD_HIT:
        mListener.onMinimumWakeThresholdHit();
        break;
      case IVCContract.MSG_PARTIAL_TRANSCRIPTION:
        String partialTranscription = msg.getData().getString(IVCContract.EXTRA_TEXT, "");
        mListener.onPartialTranscription(partialTranscription);
        break;
      case IVCContract.MSG_FULL_TRANSCRIPTION:
        String fullTranscription = msg.getData().getString(IVCContract.EXTRA_TEXT, "");
        mListener.onFullTranscription(fullTranscription);
        break;
      case IVCContract.MSG_STATE_CHANGED:
        // A missing state falls back to IDLE, which makes isActive and isRequestActive false. The
        // case then runs into default, which only breaks.
        mCurrentState = msg.getData().getInt(IVCContract.EXTRA_STATE, IVCState.IDLE);
      default:
        break;
    }
  }

  private void onStartListening() {
    // Set before the listener is called so isMicActive already returns true inside the callback.
    mIsMicActive = true;
    mListener.onStartListening();
  }

  private void send(int what) {
    send(what, null);
  }

  private void send(int what, VoiceSDKConnection.ISending onSend) {
    mVoiceSDKConnection.send(
        what,
        bundle -> {
          // The config is attached to every outgoing message, so setRuntimeConfig must be called
          // before any send. It is put first, so an onSend callback using the same key would
          // replace it.
          bundle.putBundle(IVCContract.EXTRA_CONFIG, mConfig.toBundle());
          if (onSend != null) {
            onSend.onSend(bundle);
          }
        });
  }

  // -----------------------------------------------------------------------------------------------
  // Wit methods
  /**
   * Binds to the IVC service. If binding is refused with a SecurityException, IVC is marked as
   * unsupported and the listener is notified that the service is not available.
   */
  public void connect(Context context) {
    try {
      // Only a SecurityException from binding is caught here. Other failures propagate to the
      // caller.
      mVoiceSDKConnection.bind(context);
    } catch (SecurityException e) {
      // Once cleared, nothing in this class sets mIsSupported back to true.
      mIsSupported = false;
      if (mListener != null) {
        mListener.onServiceNotAvailable("SecurityException", e.getMessage());
      }
    }
  }

  public boolean connect() {
    // Returns false without binding when no context was given.
    if (mContext != null) {
      connect(mContext);
      return true;
    }
    return false;
  }

  /**
   * Stops the current listening session.
   */
  public void deactivate() {
    send(IVCContract.MSG_DEACTIVATE);
  }

  /**
   * Stops the current listening session and asks the service to abort the active request.
   */
  public void deactivateAndAbortRequest() {
    // EXTRA_ABORT is only ever set to true. The plain deactivate leaves it out.
    send(IVCContract.MSG_DEACTIVATE, bundle -> bundle.putBoolean(IVCContract.EXTRA_ABORT, true));
  }

  /**
   * A flag to represent if a request is being processed or listening for audio.
   */
  public boolean isActive() {
    // Any state above IDLE counts as active. isRequestActive is narrower and needs PROCESSING or
    // higher.
    return mCurrentState > IVCState.IDLE;
  }

  /**
   * A flag to represent if the microphone has been reported as active.
   */
  @SuppressWarnings("unused")
  public boolean isMicActive() {
    return mIsMicActive;
  }

  /**
   * A flag to represent if a request is being processed.
   */
  public boolean isRequestActive() {
    return mCurrentState >= IVCState.PROCESSING;
  }

  /**
   * A flag representing if IVC is currently available.
   */
  public boolean isSupported() {
    return mIsSupported;
  }

  /**
   * Sets the listener receiving events from the service.
   */
  public void setListener(IVCEventsListener listener) {
    mListener = listener;
  }

  /**
   * Sets the runtime configuration sent along with every request.
   */
  public void setRuntimeConfig(WitRuntimeConfiguration runtimeConfig) {
    Log.d(TAG, "Runtime configuration has been set.");
    mConfig = runtimeConfig;
  }

  /**
   * Unbinds from the IVC Service.
   */
  @SuppressWarnings("unused")
  public void shutdown() {
    mVoiceSDKConnection.unbind();
  }

  /**
   * Sends an activate request to the service.
   */
  public void activate() {
    send(IVCContract.MSG_ACTIVATE);
  }

  /**
   * Sends an activate request to the service with the given options.
   */
  public void activate(String options) {
    send(IVCContract.MSG_ACTIVATE, bundle -> bundle.putString(IVCContract.EXTRA_OPTIONS, options));
  }

  /**
   * Sends a request to the service with an explicit text and options.
   */
  public void activate(String text, String options) {
    // A text request goes out as MSG_SEND_MESSAGE, not MSG_ACTIVATE, even though this is an
    // activate overload.
    send(
        IVCContract.MSG_SEND_MESSAGE,
        bundle -> {
          bundle.putString(IVCContract.EXTRA_TEXT, text);
          bundle.putString(IVCContract.EXTRA_OPTIONS, options);
        });
  }

  /**
   * Sends an activate request to the service asking for immediate activation.
   */
  public void activateImmediately() {
    send(IVCContract.MSG_ACTIVATE, bundle -> bundle.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true));
  }

  /**
   * Sends an activate request to the service with the given options, asking for immediate
   * activation.
   */
  public void activateImmediately(String options) {
    send(
        IVCContract.MSG_ACTIVATE,
        bundle -> {
          bundle.putString(IVCContract.EXTRA_OPTIONS, options);
          bundle.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true);
        });
  }
}
