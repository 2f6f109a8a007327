package game;

import live.GameBoard;

/** A game's session: its state (items, history, current item) and the board that shows it. */
public final class GameSession {
    public GameSessionState state;
    public GameBoard board;
}
