/*
 * Declares an empty marker interface with no methods.
 */
package com.mobile.eris.custom;

public interface PieSliceMarker {}
