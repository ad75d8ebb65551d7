package org.galvivo.foundation;

public final class BuildConfig
{
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "org.galvivo.foundation";
    public static final String BUILD_TYPE = "debug";
}
