package com.galrevo.yizhen;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
