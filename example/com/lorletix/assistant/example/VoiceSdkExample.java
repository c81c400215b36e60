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

    private static void run() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void example() {
        PlatformHost platform = new PlatformHost();
        Context app = RuntimeEnvironment.getApplication();

        PlatformDictationSDK dictation = new PlatformDictationSDK(app, "example_1.0");
        dictation.setListener(
                new PlatformDictationListener() {
                    public void onStart(String id) { System.out.println("dictation start " + id); }
                    public void onStopped(String id) { System.out.println("dictation stopped " + id); }
                    public void onPartialTranscription(String id, String text) { System.out.println("dictation partial: " + text); }
                    public void onFinalTranscription(String id, String text) { System.out.println("dictation final: " + text); }
                    public void onMicAudioLevel(String id, int level) { System.out.println("dictation mic " + level); }
                    public void onError(String id, String type, String message) { System.out.println("dictation error " + type + ": " + message); }
                    public void onServiceNotAvailable(String type, String message) { System.out.println("dictation unavailable " + type); }
                });
        dictation.connect();
        PlatformDictationConfiguration configuration = new PlatformDictationConfiguration();
        configuration.scenario = "messaging";
        dictation.startDictation(configuration);
        run();
        platform.dictation.speak("remind me to buy milk");
        dictation.stopDictation();
        run();

        IVCSDK voiceCommands = new IVCSDK(app, "example_1.0");
        WitRuntimeConfiguration runtimeConfiguration = new WitRuntimeConfiguration();
        runtimeConfiguration.witConfiguration.clientAccessToken = "EXAMPLE_TOKEN";
        voiceCommands.setRuntimeConfig(runtimeConfiguration);
        voiceCommands.setListener(
                new IVCEventsListener() {
                    public void onError(String error, String message, String json) { System.out.println("ivc error " + error + ": " + message); }
                    public void onServiceNotAvailable(String error, String message) { System.out.println("ivc unavailable " + error); }
                    public void onAborted() { System.out.println("ivc aborted"); }
                    public void onRequestCompleted() { System.out.println("ivc request completed"); }
                    public void onResponse(String json) { System.out.println("ivc response " + json); }
                    public void onPartialResponse(String json) { System.out.println("ivc partial response " + json); }
                    public void onStartListening() { System.out.println("ivc listening"); }
                    public void onStoppedListening(int reason) { System.out.println("ivc stopped listening, reason " + reason); }
                    public void onRequestCreated() { System.out.println("ivc request created"); }
                    public void onMicLevelChanged(float level) { System.out.println("ivc mic " + level); }
                    public void onMicDataSent() { System.out.println("ivc mic data sent"); }
                    public void onMinimumWakeThresholdHit() { System.out.println("ivc wake threshold hit"); }
                    public void onPartialTranscription(String text) { System.out.println("ivc partial: " + text); }
                    public void onFullTranscription(String text) { System.out.println("ivc full: " + text); }
                });
        voiceCommands.connect();
        voiceCommands.activate();
        run();
        System.out.println("ivc active " + voiceCommands.isActive());
        platform.ivc.speak("turn on the lights");
        run();
        voiceCommands.activate("what time is it", "{\"locale\":\"en_US\"}");
        run();

        PlatformLogger logger = new PlatformLogger(app, "example_1.0");
        logger.connect();
        logger.logInteractionStart("request-1", "1700000000");
        logger.logInteractionPoint("ui_start", "1700000001");
        logger.logAnnotation("screen", "home");
        logger.logInteractionEndSuccess("1700000002");
        logger.logInteractionEndFailure("1700000003", "timeout");
        run();
        for (Message log : platform.logger.received) {
            System.out.println("logger received " + log.what + " " + log.getData());
        }

        dictation.shutdown();
        voiceCommands.shutdown();
        logger.shutdown();
        run();
    }
}
