/*
 * Board setup request; hint, score and time limits default to 10, 20 and 10.
 */
package app.broadcast.game;

import java.util.ArrayList;

public final class BoardSettings extends BaseRequest {
    public String title;
    public int rows;
    public int columns;
    public ArrayList words;
    public int hintLimit = 10;
    public int scoreLimit = 20;
    public int timeLimit = 10;
    public int tileSize;
}
