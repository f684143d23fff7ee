package com.Wellanor.landg.customer;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
