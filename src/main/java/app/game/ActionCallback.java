/*
 * Single-method callback that receives an EventRelay when an action occurs.
 */
package app.game;

import app.candy2.EventRelay;

public interface ActionCallback {
    void onAction(EventRelay relay);
}
