package com.qqk.chdoctor;

/**
 * Build constants of the QQKChDoctor flavor.
 */
public final class BuildConfig {
    public static final String FLAVOR = "QQKChDoctor";
}
