/*
 * Builds a static table that maps each HeroImageScreen constant to a small fixed int, so code can
 * branch on plain ints by indexing with the constant's ordinal. The table is filled once, when the
 * class loads, by one guarded assignment per constant. A constant missing from the loaded enum is
 * skipped, and the others still get their numbers.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.model.HeroImageScreen;

/**
 * HeroImageScreen switch map
 */
public abstract class HeroImageScreenSwitchMap {
  /**
   * The array is sized by the number of constants present at load time and indexed by ordinal().
   * Any constant not assigned below, such as one added to the enum later, reads as 0; for example,
   * HOME reads 1 and RESET_PASSWORD reads 17.
   */
  public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen = new int[HeroImageScreen.values().length];

  static {
    // Each assignment has its own try. A NoSuchFieldError, thrown when the loaded enum lacks that
    // constant, then leaves only that one slot unset instead of failing the whole class
    // initialization.
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.HOME.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.BROWSE.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.TAG.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.LOCATION.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.LOYALTY.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.OFFER.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.WALLET.ordinal()] = 7;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.WEB.ordinal()] = 8;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.FACEBOOK.ordinal()] = 9;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.TWITTER.ordinal()] = 10;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.MAP.ordinal()] = 11;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.ACCOUNT.ordinal()] = 12;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.PROMOTION.ordinal()] = 13;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.MEMBERSHIP.ordinal()] = 14;
    } catch (NoSuchFieldError ignored) {}
    // Values run from 1 to 17 in the order listed, with no gaps or repeats, so each assigned
    // constant can be told apart by its number.
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.BARCODE.ordinal()] = 15;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.VERIFICATION.ordinal()] = 16;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$vallera$branovan$android$sdk$model$HeroImageScreen[HeroImageScreen.RESET_PASSWORD.ordinal()] = 17;
    } catch (NoSuchFieldError ignored) {}
  }
}
