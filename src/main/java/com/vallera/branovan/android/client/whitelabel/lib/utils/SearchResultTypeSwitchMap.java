/*
 * Builds a table, filled once at class load, that maps each SearchResultMessage.Type by ordinal to
 * an int: SUCCESS is 1, FAILED is 2 and FAILED_NO_CONNECTION is 3.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.message.SearchResultMessage;

/**
 * SearchResult type switch map
 */
public abstract class SearchResultTypeSwitchMap {
  /**
   * Any other Type constant keeps 0. Each assignment below is guarded, so a constant missing from
   * the loaded enum only leaves its own slot unset.
   */
  public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$SearchResultMessage$Type = new int[SearchResultMessage.Type.values().length];

  static {
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$message$SearchResultMessage$Type[SearchResultMessage.Type.SUCCESS.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$message$SearchResultMessage$Type[SearchResultMessage.Type.FAILED.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$message$SearchResultMessage$Type[SearchResultMessage.Type.FAILED_NO_CONNECTION.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
  }
}
