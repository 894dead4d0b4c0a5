package com.ixratia.mp3withvideo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
