/*
 * Checks that each PlatformLogger call reaches the logger service as one request with its own code
 * and string extras, in call order. The calls are made after a first idle has completed the bind
 * and are delivered by a second idle.
 */
package com.lorletix.assistant.api.voicesdk.logging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.service.voicesdk.PlatformHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoggerTest {

    @Test
    public void logsReachTheLoggerWithTheirCodesAndExtras() {
        PlatformHost platform = new PlatformHost();
        PlatformLogger logger = new PlatformLogger(RuntimeEnvironment.getApplication(), "test_1.0");
        logger.connect();
        shadowOf(Looper.getMainLooper()).idle();
        logger.logInteractionStart("r1", "100");
        logger.logInteractionPoint("ui_start", "101");
        logger.logAnnotation("screen", "home");
        logger.logInteractionEndSuccess("102");
        logger.logInteractionEndFailure("103", "timeout");
        shadowOf(Looper.getMainLooper()).idle();

        List<Message> logs = platform.logger.received;
        assertEquals(5, logs.size());
        assertLog(logs.get(0), 2001, "request_id", "r1", "request_start_time", "100");
        assertLog(logs.get(1), 2004, "log_point", "ui_start", "interaction_point_time", "101");
        // The annotation's key and value arrive as one string joined by two colons.
        assertLog(logs.get(2), 2005, "log_annotation", "screen::home");
        assertLog(logs.get(3), 2002, "request_end_time", "102");
        assertLog(logs.get(4), 2003, "request_end_time", "103", "error_message", "timeout");
    }

    /**
     * extras holds key, value pairs, so its length must be even; each key's string in the request
     * data must equal the value after it.
     */
    private static void assertLog(Message log, int code, String... extras) {
        assertEquals(code, log.what);
        Bundle data = log.getData();
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], data.getString(extras[i]));
        }
    }
}
