package com.obnovan.wzt.patient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
