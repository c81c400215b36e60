package com.lorletix.assistant.api.voicesdk.core;

/**
 * Supplies the versions that {@link VoiceSDKConnection} attaches to every request, for logging and
 * metrics.
 */
public interface IVoiceSDKMetadataProvider {
    /** The version of the client SDK that uses this bridge. */
    String getClientSDKVersion();

    /** The version of the Voice SDK bridge in use. */
    String getCoreBridgeSDKVersion();
}
