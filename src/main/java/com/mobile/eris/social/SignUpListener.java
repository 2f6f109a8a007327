package com.mobile.eris.social;

/**
 * The sign-up callback that the social sign-in flow hands on (ActivityActionHandler implements it;
 * the flow casts it back to ActivityActionHandler to log in).
 */
public interface SignUpListener {
}
