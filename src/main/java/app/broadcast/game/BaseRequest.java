/*
 * Holds the state common to a game request; each new instance takes its id from the
 * pre-incremented shared counter.
 */
package app.broadcast.game;

import app.util3.AppUtils.IdCounter;

public abstract class BaseRequest {
    public boolean active, finished;
    public Long itemId;
    public int baseScore, bonusAmount, bidAmount;

    public BaseRequest() {
        this.itemId = ++IdCounter.timestamp;
    }
}
