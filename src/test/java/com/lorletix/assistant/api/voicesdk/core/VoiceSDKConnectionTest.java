/*
 * Checks VoiceSDKConnection's request handling against the logger service: requests made before
 * the bind completes are held and then sent in order, each carrying the session id and both
 * versions from the metadata provider, and a request made after a disconnect or an unbind binds
 * again before it goes out. The connection under test ignores every reply, since only what the
 * service receives is checked.
 */
package com.lorletix.assistant.api.voicesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.service.voicesdk.PlatformHost;
import com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceSDKConnectionTest {
    private final PlatformHost mPlatform = new PlatformHost();
    /**
     * Targets the logger service by its class name, with a fixed session and fixed versions so the
     * attached extras can be compared exactly.
     */
    private final VoiceSDKConnection mConnection =
            new VoiceSDKConnection(
                    RuntimeEnvironment.getApplication(),
                    PlatformLoggerService.class.getName(),
                    "session-1",
                    new IVoiceSDKMetadataProvider() {
                        @Override
                        public String getClientSDKVersion() {
                            return "client_1";
                        }

                        @Override
                        public String getCoreBridgeSDKVersion() {
                            return "bridge_1";
                        }
                    }) {
                @Override
                public void onHandleMessage(Message msg) {}
            };

    /**
     * The bind result and every message pass through the main looper; until it is idled no request
     * reaches the service.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsBeforeTheConnectionAreQueuedAndSentInOrder() {
        mConnection.send(11);
        // The callback adds its own extra to the request data, and the session and version extras
        // are still attached beside it.
        mConnection.send(12, data -> data.putString("extra", "x"));
        mConnection.send(13);
        // The bind is answered only when the looper runs, so at this point all three requests are
        // waiting.
        assertFalse(mConnection.isConnectedToService());
        idle();

        List<Message> received = mPlatform.logger.received;
        assertEquals(3, received.size());
        for (int i = 0; i < 3; i++) {
            Bundle data = received.get(i).getData();
            assertEquals(11 + i, received.get(i).what);
            assertEquals("session-1", data.getString("session"));
            assertEquals("client_1", data.getString("clientSDKVersion"));
            assertEquals("bridge_1", data.getString("coreBridgeSDKVersion"));
        }
        assertEquals("x", received.get(1).getData().getString("extra"));
    }

    @Test
    public void aRequestAfterADisconnectOrAnUnbindBindsAgain() {
        mConnection.send(11);
        idle();
        String name = PlatformLoggerService.class.getName();
        // Calls the disconnect callback directly, as the system would when the service goes away.
        mConnection.onServiceDisconnected(new ComponentName(VoiceSDKConnection.PACKAGE_NAME, name));
        assertFalse(mConnection.isConnectedToService());

        mConnection.send(12);
        idle();
        assertTrue(mConnection.isConnectedToService());
        // Index 1 because received keeps every request since the first; 11 sits at index 0.
        assertEquals(12, mPlatform.logger.received.get(1).what);

        mConnection.unbind();
        assertFalse(mConnection.isConnectedToService());
        mConnection.send(13);
        idle();
        // Unbinding then sending has registered this connection with the application again.
        assertTrue(
                shadowOf(RuntimeEnvironment.getApplication())
                        .getBoundServiceConnections()
                        .contains(mConnection));
        assertEquals(13, mPlatform.logger.received.get(2).what);
    }
}
