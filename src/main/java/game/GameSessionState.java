package game;

import java.util.ArrayList;

/** The items and history of a game session and its current item, in the order the server sends them. */
public final class GameSessionState {
    public ArrayList items;
    public ArrayList history;
    public Object current;
}
