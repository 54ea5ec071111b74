package online.lanvavex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.maturcar.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "maturcar";
    public static final int VERSION_CODE = 5322;
    public static final String VERSION_NAME = "22.5322";
}
