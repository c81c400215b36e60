package com.lorletix.assistant.api.voicesdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/** Helper class describing a binder connection to a service in the content platform. */
public abstract class VoiceSDKConnection implements ServiceConnection {
    private static final String TAG = "VoiceSDKConnection";
    public static final String PACKAGE_NAME = "com.lorletix.assistant";

    private Messenger mServiceMessenger = null;
    private final String mService;
    private String mSession;
    private final SafeServiceExecutor mSafeServiceExecutor = new SafeServiceExecutor();
    private final AtomicBoolean mIsConnecting = new AtomicBoolean();

    private Context mContext;

    /**
     * Metadata about clients and Voice SDK bridges, used for logging and metrics. Each client
     * should have their own IVoiceSDKMetadataProvider, which provides a client SDK version string
     * and the currently in use voice sdk bridge version.
     */
    private IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider;

    public VoiceSDKConnection(
            Context context,
            String service,
            IVoiceSDKMetadataProvider voiceSDKMetadataProvider) {
        mService = service;
        mContext = context;
        mSession = UUID.randomUUID().toString();
        mIVoiceSDKMetadataProvider = voiceSDKMetadataProvider;
    }

    public VoiceSDKConnection(
            Context context,
            String service,
            String session,
            IVoiceSDKMetadataProvider voiceSDKMetadataProvider) {
        mContext = context;
        mService = service;
        mSession = session;
        mIVoiceSDKMetadataProvider = voiceSDKMetadataProvider;
    }

    /**
     * Replies are delivered on the looper of the thread that constructed this object; that thread
     * must have a looper.
     */
    private Handler mResponseHandler =
            new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    onHandleMessage(msg);
                }
            };

    /** Called with every reply from the service and with local bind errors. */
    public abstract void onHandleMessage(Message msg);

    /**
     * We use a SafeServiceExecutor to track if our service is ready yet and then either execute our
     * request if the service is ready or to add the request to a pending list of tasks to be run
     * when the service is ready. See {@link SafeServiceExecutor} for more details.
     */
    private void executeOrConnect(Runnable r) {
        // When not ready, bind is attempted and the task queued; bind returns early if a
        // connection is already in progress or established, so repeated sends do not bind twice.
        if (mSafeServiceExecutor.isReady()) {
            r.run();
        } else {
            bind(mContext);
            mSafeServiceExecutor.safeExecute(r);
        }
    }

    public static Intent getServiceIntent(String name) {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(PACKAGE_NAME, name));
        intent.setAction("com.lorletix.assistant.ENTRY_SERVICE");
        return intent;
    }

    public void bind(Context context) {
        mContext = context;
        // A bind in flight or an existing messenger means no new bindService call; the context is
        // still replaced.
        if (mIsConnecting.get() || (mServiceMessenger != null)) {
            return;
        }

        final Intent intent = getServiceIntent(mService);
        intent.putExtra("session", mSession);
        final boolean hasBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (hasBound) {
            Log.d(TAG, "Service bind succeeded.");
            mIsConnecting.set(true);
        } else {
            Log.e(TAG, "Service bind failed.");
            // Type 2 reports a local bind failure through the same callback as service replies,
            // carrying the session so subscriber checks pass.
            Message msg = obtain(2);
            msg.getData().putString("error", "ServiceBindFailed");
            msg.getData().putString("errorMessage", "Could not bind to service.");
            onHandleMessage(msg);
        }
    }

    /**
     * Check to see if we are connected to the remote service when using the bind of the
     * ServiceConnection
     *
     * @return true if connected.
     */
    public boolean isConnectedToService() {
        return (mServiceMessenger != null);
    }

    public Message obtain(int msgType) {
        final Bundle b = new Bundle();
        b.putString("session", mSession);
        final Message msg = Message.obtain();
        // Every message carries a reply messenger so the service can answer to this connection's
        // handler.
        msg.replyTo = new Messenger(mResponseHandler);
        msg.what = msgType;
        msg.setData(b);
        return msg;
    }

    /**
     * VoiceSDKConnection Subclasses can implement to do work after the service is connected and
     * any pending messages have been sent
     */
    protected void onServiceConnected() {}

    /**
     * Indicates when a service is present and it is connected. This is final and instead a subclass
     * should implement {@link VoiceSDKConnection#onServiceConnected()} to do work there instead of
     * directly with this method.
     *
     * @param className
     * @param service
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        Log.d(TAG, "Connection to Voice SDK Platform Service established.");
        // The messenger must exist before the executor is marked ready, because setReady(true)
        // runs queued sends that use it.
        mServiceMessenger = new Messenger(service);
        mIsConnecting.set(false);
        mSafeServiceExecutor.setReady(true);
        onServiceConnected();
    }

    /**
     * VoiceSDKConnection subclasses can implement to do work after the service is disconnected
     * immediately
     */
    protected void onServiceDisconnected() {}

    /**
     * Auto-generated callback, subclasses should implement {@link
     * VoiceSDKConnection#onServiceDisconnected()} instead to do their work.
     *
     * @param className
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Log.d(TAG, "Voice SDK Platform Service disconnected.");
        // Marked not ready first so later sends queue and trigger a rebind instead of using the
        // dropped messenger.
        mSafeServiceExecutor.setReady(false);
        mIsConnecting.set(false);
        mServiceMessenger = null;
        onServiceDisconnected(); // subclasses can handle any cleanup
    }

    public void send(int msgType) {
        send(msgType, null);
    }

    public void send(int msgType, @Nullable ISending sending) {
        final Message msg = obtain(msgType);
        send(msg, sending);
    }

    public void send(Message msg) {
        send(msg, null);
    }

    /**
     * Sends the message to the service, binding first if needed. If sending is not null it may add
     * extras to the message data before it is sent.
     */
    public void send(Message msg, ISending sending) {
        executeOrConnect(
                () -> {
                    if (msg.replyTo == null) {
                        msg.replyTo = new Messenger(mResponseHandler);
                    }
                    try {
                        // The session and metadata keys are written last-but-one, after the
                        // caller's extras, except that the metadata versions overwrite any
                        // same-named keys set by onSend.
                        Bundle b = (msg.getData() == null) ? new Bundle() : msg.getData();
                        b.putString("session", mSession);
                        if (sending != null) {
                            sending.onSend(b);
                        }
                        if (null != mIVoiceSDKMetadataProvider) {
                            b.putString(
                                    "clientSDKVersion",
                                    mIVoiceSDKMetadataProvider.getClientSDKVersion());
                            b.putString(
                                    "coreBridgeSDKVersion",
                                    mIVoiceSDKMetadataProvider.getCoreBridgeSDKVersion());
                        }
                        msg.setData(b);
                        // Runs only once ready, so the messenger was set by onServiceConnected; a
                        // send racing a disconnect could still see null.
                        mServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                });
    }

    public void unbind() {
        mContext.unbindService(this);
        // No disconnect callback follows an unbind, so the state is cleared here as it is there.
        mSafeServiceExecutor.setReady(false);
        mIsConnecting.set(false);
        mServiceMessenger = null;
    }

    public interface ISending {
        public void onSend(Bundle data);
    }
}
