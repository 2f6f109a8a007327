package game.board;

import app.broadcast.game.BaseRequest;
import java.util.ArrayList;

public final class BoardSnapshot extends BaseRequest {
    public CandyLevel selection;
    public String name;
    public ArrayList specials;
    public ArrayList pieces;

    /**
     * Copies field by field. Lists and objects are shared with the original rather than cloned, so
     * changing the copy's lists also changes this one.
     */
    public final BoardSnapshot copy() {
        BoardSnapshot sync = new BoardSnapshot();
        sync.pieces = this.pieces;
        sync.selection = this.selection;
        sync.lives = this.lives;
        sync.lastReward = this.lastReward;
        sync.components = this.components;
        sync.swaps = this.swaps;
        sync.multiplier = this.multiplier;
        sync.data = this.data;
        sync.name = this.name;
        return sync;
    }
}
