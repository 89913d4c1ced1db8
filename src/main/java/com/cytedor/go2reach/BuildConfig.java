package com.cytedor.go2reach;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytedor.go2reach";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "p_xa_xm_push_xu";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final String FLAVOR_TYPE = "p";
  public static final String FLAVOR_ADS = "_xa";
  public static final String FLAVOR_MSG = "_xm";
  public static final String FLAVOR_PUSH = "_push";
  public static final String FLAVOR_USER = "_xu";
  public static final String SDK_BUILD = "151120.1148";
  public static final String SDK_NAME = "Go2Reach";
  public static final String SDK_VERSION = "01.04";
}
