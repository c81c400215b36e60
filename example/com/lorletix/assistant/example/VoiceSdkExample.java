/*
 * Runs one scripted session of the dictation, Immersive Voice Commands and logger SDKs inside a
 * Robolectric test, against the services that PlatformHost installs, and prints each listener
 * callback and each request the logger service received. Requests and replies travel as Messenger
 * messages handled on Robolectric's main looper, so service events reach the listeners only when
 * run() idles that looper; each step that expects output is followed by run(). PlatformHost is
 * built first so that the SDKs' binds resolve to its services, and the three SDKs are shut down at
 * the end.
 */
package com.lorletix.assistant.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationListener;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.api.voicesdk.logging.PlatformLogger;
import com.lorletix.assistant.service.voicesdk.PlatformHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an app that uses the three SDKs against the platform's stand-ins, printing every event.
 * Run it with {@code mvn -B test -Dtest=VoiceSdkExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSdkExample {

    private static void print(String line) {
        System.out.println(line);
    }

    /**
     * Handles every message queued on the main looper, which carries both the SDKs' requests to
     * the services and the services' events back; without it no callback fires and nothing is
     * printed.
     */
    private static void run() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void example() {
        // Must come before any SDK connects: building it sets up the dictation, IVC and logger
        // services and registers their binders with Robolectric for the SDKs' service intents, so
        // the SDKs' own bindService calls are answered by them.
        PlatformHost platform = new PlatformHost();
        // Robolectric's application context, which each SDK binds through.
        Context app = RuntimeEnvironment.getApplication();

        PlatformDictationSDK dictation = new PlatformDictationSDK(app, "example_1.0");
        dictation.setListener(
                new PlatformDictationListener() {
                    @Override
                    public void onStart(String id) {
                        print("dictation start " + id);
                    }

                    @Override
                    public void onStopped(String id) {
                        print("dictation stopped " + id);
                    }

                    @Override
                    public void onPartialTranscription(String id, String text) {
                        print("dictation partial: " + text);
                    }

                    @Override
                    public void onFinalTranscription(String id, String text) {
                        print("dictation final: " + text);
                    }

                    @Override
                    public void onMicAudioLevel(String id, int level) {
                        print("dictation mic " + level);
                    }

                    @Override
                    public void onError(String id, String type, String message) {
                        print("dictation error " + type + ": " + message);
                    }

                    @Override
                    public void onServiceNotAvailable(String type, String message) {
                        print("dictation unavailable " + type);
                    }
                });
        // Begins the bind; the start below need not wait for it, because its request goes out once
        // the bind is answered, which also happens only when the looper is idled.
        dictation.connect();
        PlatformDictationConfiguration configuration = new PlatformDictationConfiguration();
        // The scenario travels to the service inside the configuration bundle of the start
        // request.
        configuration.scenario = "messaging";
        dictation.startDictation(configuration);
        // Delivers the register and start requests and the service's LISTENING answer, so
        // PlatformDictationService has an open interaction; its speak does nothing while none is
        // open.
        run();
        // For these 21 characters PlatformDictationService reports a mic level of min(100, 21 * 4)
        // = 84, then five partials growing word by word from "remind" to "remind me to buy milk",
        // then a final with the whole phrase, and unless the configuration asks for multiphrase it
        // ends the interaction; all of this waits in the queue until the next run().
        platform.dictation.speak("remind me to buy milk");
        // If the interaction already ended, the service ignores this stop, so the stopped event is
        // printed once either way.
        dictation.stopDictation();
        run();

        IVCSDK voiceCommands = new IVCSDK(app, "example_1.0");
        WitRuntimeConfiguration runtimeConfiguration = new WitRuntimeConfiguration();
        // Without an access token, activate reports an InvalidConfiguration error to the listener
        // instead of starting a request.
        runtimeConfiguration.witConfiguration.clientAccessToken = "EXAMPLE_TOKEN";
        voiceCommands.setRuntimeConfig(runtimeConfiguration);
        voiceCommands.setListener(
                new IVCEventsListener() {
                    @Override
                    public void onError(String error, String message, String json) {
                        print("ivc error " + error + ": " + message);
                    }

                    @Override
                    public void onServiceNotAvailable(String error, String message) {
                        print("ivc unavailable " + error);
                    }

                    @Override
                    public void onAborted() {
                        print("ivc aborted");
                    }

                    @Override
                    public void onRequestCompleted() {
                        print("ivc request completed");
                    }

                    @Override
                    public void onResponse(String json) {
                        print("ivc response " + json);
                    }

                    @Override
                    public void onPartialResponse(String json) {
                        print("ivc partial response " + json);
                    }

                    @Override
                    public void onStartListening() {
                        print("ivc listening");
                    }

                    @Override
                    public void onStoppedListening(int reason) {
                        print("ivc stopped listening, reason " + reason);
                    }

                    @Override
                    public void onRequestCreated() {
                        print("ivc request created");
                    }

                    @Override
                    public void onMicLevelChanged(float level) {
                        print("ivc mic " + level);
                    }

                    @Override
                    public void onMicDataSent() {
                        print("ivc mic data sent");
                    }

                    @Override
                    public void onMinimumWakeThresholdHit() {
                        print("ivc wake threshold hit");
                    }

                    @Override
                    public void onPartialTranscription(String text) {
                        print("ivc partial: " + text);
                    }

                    @Override
                    public void onFullTranscription(String text) {
                        print("ivc full: " + text);
                    }
                });
        voiceCommands.connect();
        // After the following run() isActive() is true, before anything is spoken.
        voiceCommands.activate();
        run();
        print("ivc active " + voiceCommands.isActive());
        // Prints request created, listening, a mic level, wake threshold hit, mic data sent, one
        // partial per word, the full transcription, stopped listening, a partial response, the
        // response and request completed; after the response the SDK no longer counts as active.
        platform.ivc.speak("turn on the lights");
        run();
        // A text request with JSON options: it is sent as MSG_SEND_MESSAGE without listening, and
        // the response JSON carries the text back under "text".
        voiceCommands.activate("what time is it", "{\"locale\":\"en_US\"}");
        run();

        PlatformLogger logger = new PlatformLogger(app, "example_1.0");
        // The five log calls follow connect without waiting; they reach the logger service in call
        // order at the next run(), with codes 2001, 2004, 2005, 2002 and 2003.
        logger.connect();
        logger.logInteractionStart("request-1", "1700000000");
        logger.logInteractionPoint("ui_start", "1700000001");
        // Key and value reach the service joined as "screen::home" under the log_annotation extra.
        logger.logAnnotation("screen", "home");
        logger.logInteractionEndSuccess("1700000002");
        logger.logInteractionEndFailure("1700000003", "timeout");
        run();
        // received keeps a copy of each request in arrival order, so this prints the five logs as
        // sent, each with its code and its extras bundle.
        for (Message log : platform.logger.received) {
            print("logger received " + log.what + " " + log.getData());
        }

        // The final run() delivers whatever the three shutdowns queued.
        dictation.shutdown();
        voiceCommands.shutdown();
        logger.shutdown();
        run();
    }
}
