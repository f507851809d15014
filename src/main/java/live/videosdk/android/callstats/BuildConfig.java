package live.videosdk.android.callstats;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "live.videosdk.android.callstats";
  public static final String BUILD_TYPE = "release";
}
