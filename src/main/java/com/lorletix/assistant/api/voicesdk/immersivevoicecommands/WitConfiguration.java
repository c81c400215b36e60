/*
 * Carries a client access token and converts it to and from an Android Bundle under a single key.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.os.Bundle;

public class WitConfiguration {
  public static String BUNDLE_CLIENT_ACCESS_TOKEN = "clientAccessToken";

  @SuppressWarnings("WeakerAccess")
  public String clientAccessToken = "";

  public WitConfiguration fromBundle(Bundle bundle) {
    // A bundle without the key leaves the current token unchanged; returning this allows chaining.
    clientAccessToken = bundle.getString(BUNDLE_CLIENT_ACCESS_TOKEN, clientAccessToken);
    return this;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_CLIENT_ACCESS_TOKEN, clientAccessToken);
    return bundle;
  }
}
