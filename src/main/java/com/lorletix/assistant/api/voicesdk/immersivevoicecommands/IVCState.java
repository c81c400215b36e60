package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * States reported by the service in {@link IVCContract#EXTRA_STATE}. They are ordered: a higher
 * value means more of a request is under way.
 */
public class IVCState {
  /**
   * Keep the values ascending when a state is added.
   */
  public static final int IDLE = 0;
  public static final int LISTENING = 1;
  public static final int PROCESSING = 2;
}
