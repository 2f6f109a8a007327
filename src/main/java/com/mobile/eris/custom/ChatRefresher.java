package com.mobile.eris.custom;

/**
 * The listener a DropAnimationView is given; the view's last drop reads it back when the drops
 * are over.
 */
public interface ChatRefresher {
}
