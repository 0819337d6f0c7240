/*
 * Holds fixed build constants: application id, build type, flavor, version code and name, build
 * timestamp, and debug and logging switches, both set off.
 */
package com.alvilia.ubabe;

public final class BuildInfo {

    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.zhzm.ubabe";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "base";
    public final static int VERSION_CODE = 10805001;
    public final static String VERSION_NAME = "1.8.5";
    public final static String BUILD_TIME = "2021-05-27 14:49:27";
    public final static boolean ENABLE_LOG = false;
}
