package game;

/** The game a joining player is shown (BroadcastController.applyGameState): its session. */
public final class GameController {
    public GameSession session;
}
