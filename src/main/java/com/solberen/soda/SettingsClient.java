package com.solberen.soda;

/**
 * Holds the client version name and code.
 */
class SettingsClient {

  /**
   * Both values are plain strings, so the version code is compared or sent as text, not as a
   * number.
   */
  public static final String VERSION_NAME = "v1.2.3";
  public static final String VERSION_CODE = "480";

 }
