package one.unico.qmmx;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "cc.qmmx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unico";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0.01";
}
