package callback;

/**
 * A game's state as the server sends it to a joining player: the pending replies by id
 * (responses) and the round (game). BroadcastController.applyGameState lays it out.
 */
public final class GameResponse {
    public Object responses;
    public Object game;
}
