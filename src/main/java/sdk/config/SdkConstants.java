/*
 * Fixed build flags and the package name, held as compile-time constants.
 */
package sdk.config;

public final class SdkConstants {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.alvetec.control";

    public static final String BUILD_TYPE = "release";
}
