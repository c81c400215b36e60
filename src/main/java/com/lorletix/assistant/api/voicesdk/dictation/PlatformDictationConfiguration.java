package com.lorletix.assistant.api.voicesdk.dictation;

import android.os.Bundle;

/** Configuration parameters for dictation requests. */
public class PlatformDictationConfiguration {

    public static final String BUNDLE_KEY_SCENARIO = "scenario";
    public static final String BUNDLE_KEY_KEYBOARD_INPUT_TYPE = "input_type";
    public static final String BUNDLE_KEY_MULTIPHRASE = "multiphrase";

    /**
     * Enable multiphrase capture. Beware that your listener will receive multiple
     * onFinalTranscription calls, one per phrase.
     */
    public boolean multiPhrase = false;

    /** Controls which keyboard is invoked. */
    public String inputType = "text_default";

    /**
     * Input scenario for ASR optimization. Depending on the selected scenario ASR might select
     * profiles designed to optimise the expected input phrase length and vocabulary.
     */
    public String scenario = "default";

    /**
     * Builds a new instance and leaves this one untouched; a null bundle yields all defaults, and
     * missing keys keep their default values.
     */
    public PlatformDictationConfiguration fromBundle(Bundle bundle) {
        PlatformDictationConfiguration platformDictationConfiguration =
                new PlatformDictationConfiguration();
        if (bundle != null) {
            platformDictationConfiguration.inputType =
                    bundle.getString(
                            BUNDLE_KEY_KEYBOARD_INPUT_TYPE,
                            platformDictationConfiguration.inputType);
            platformDictationConfiguration.scenario =
                    bundle.getString(BUNDLE_KEY_SCENARIO, platformDictationConfiguration.scenario);
            platformDictationConfiguration.multiPhrase =
                    bundle.getBoolean(BUNDLE_KEY_MULTIPHRASE, false);
        }
        return platformDictationConfiguration;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_KEYBOARD_INPUT_TYPE, this.inputType);
        bundle.putString(BUNDLE_KEY_SCENARIO, this.scenario);
        // Keys here must match fromBundle so a configuration survives a round trip unchanged.
        bundle.putBoolean(BUNDLE_KEY_MULTIPHRASE, multiPhrase);
        return bundle;
    }
}
