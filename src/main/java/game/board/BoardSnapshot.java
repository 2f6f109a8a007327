package game.board;

import app.broadcast.game.BaseRequest;
import java.util.ArrayList;

/**
 * One candy game: the level and its name ("SL-3", "CL-1"), the 64 kinds the board starts with
 * (specials), the live board (cells) and a player's board shown in the animation (pieces). Of the
 * request fields, itemId is the game id, baseScore the whole time in seconds, bonusAmount the time
 * left, bidAmount the diamonds for the winner, finished that the game is over and active that it
 * has ended for this side.
 */
public final class BoardSnapshot extends BaseRequest {
    public CandyLevel selection;
    public String name;
    public ArrayList<CandyKind> specials;
    public ArrayList pieces;
    public ArrayList<CandyCell> cells = new ArrayList<>();
    public boolean isFailed;
    /** Of a game message read (GameHelper.handleGameCreation): the round it starts. */
    public BaseRequest request;

    /**
     * Copies field by field. Lists and objects are shared with the original rather than cloned, so
     * changing the copy's lists also changes this one.
     */
    public final BoardSnapshot copy() {
        BoardSnapshot sync = new BoardSnapshot();
        sync.pieces = this.pieces;
        sync.selection = this.selection;
        sync.itemId = this.itemId;
        sync.baseScore = this.baseScore;
        sync.bonusAmount = this.bonusAmount;
        sync.specials = this.specials;
        sync.bidAmount = this.bidAmount;
        sync.isFailed = this.isFailed;
        sync.name = this.name;
        sync.cells = this.cells;
        sync.request = this.request;
        sync.finished = this.finished;
        sync.active = this.active;
        return sync;
    }
}
