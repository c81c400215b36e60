/*
 * Stand-in for the platform's host program, which can't be had here: it starts the three service
 * stand-ins and registers their binders with Robolectric, so that the SDKs' own bindService calls
 * reach them.
 */
package com.lorletix.assistant.service.voicesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService;
import com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService;
import com.lorletix.assistant.service.voicesdk.logging.PlatformLoggerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class PlatformHost {
    public final PlatformDictationService dictation = install(PlatformDictationService.class);
    public final IVCService ivc = install(IVCService.class);
    public final PlatformLoggerService logger = install(PlatformLoggerService.class);

    private static <T extends MessengerService> T install(Class<T> serviceClass) {
        T service = Robolectric.setupService(serviceClass);
        String name = serviceClass.getName();
        Intent intent = VoiceSDKConnection.getServiceIntent(name);
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(
                        intent,
                        new ComponentName(VoiceSDKConnection.PACKAGE_NAME, name),
                        service.onBind(intent));
        return service;
    }
}
