/*
 * Declares an empty public class with no fields or methods.
 */
package com.mobile.eris.common;

public class AdsAppodeal {
}
