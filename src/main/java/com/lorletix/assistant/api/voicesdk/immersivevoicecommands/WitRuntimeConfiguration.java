package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.os.Bundle;

/**
 * The runtime configuration sent with every request under {@link IVCContract#EXTRA_CONFIG}.
 */
public class WitRuntimeConfiguration {
  public static final String BUNDLE_WIT_CONFIGURATION = "witConfiguration";

  /**
   * toBundle() dereferences this public field, so it must not be set to null.
   */
  public WitConfiguration witConfiguration = new WitConfiguration();

  /**
   * Builds a new Bundle on each call.
   */
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putBundle(BUNDLE_WIT_CONFIGURATION, witConfiguration.toBundle());
    return bundle;
  }
}
