package com.zalvalin.musicbubbleforvk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalvalin.musicbubbleforvk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10005;
  public static final String VERSION_NAME = "1.0.0.5";
  public static final String VK_APPLICATION_ID = "YOUR_VK_APPLICATION_ID";
  public static final String VK_GROUP_ADDRESS = "https://vk.com/examplegroup";
}
