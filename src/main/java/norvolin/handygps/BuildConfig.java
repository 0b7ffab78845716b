package norvolin.handygps;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "norvolin.handygpssub";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 403;
  public static final String VERSION_NAME = "40.3";
}
