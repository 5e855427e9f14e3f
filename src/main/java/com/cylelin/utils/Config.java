/*
 * Declares two public static final string constants that other classes can read without creating
 * an instance.
 */
package com.cylelin.utils;

public class Config {

    public static final String DATABASE_PATH_BANNER = "banner";

    public static final String DABASE_PATH_SCROLL_TEXT = "scrollableContent";
}
