/*
 * Holds one public, mutable static string named ANDROID_KEY.
 */
package com.mobile.eris.cons;

public class AppKeys {
    public static String ANDROID_KEY                = "YOUR_ANDROID_KEY";
}
