package app.ui;

import android.animation.AnimatorListenerAdapter;

/**
 * The listener of a RevealPopup's opening reveal; the popup needs nothing done when it ends.
 */
public final class RevealListener extends AnimatorListenerAdapter {
}
