/*
 * Declares ProfileMarker, an interface with no methods or constants.
 */
package com.mobile.eris.profile;

public interface ProfileMarker {

}
