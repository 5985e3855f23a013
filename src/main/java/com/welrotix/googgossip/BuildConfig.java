package com.welrotix.googgossip;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
