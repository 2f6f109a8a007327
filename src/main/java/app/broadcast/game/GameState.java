/*
 * Mutable state of one word-game round: question, answer, player input, letters, hint, timers,
 * scores, winner and outcome.
 */
package app.broadcast.game;

import java.util.ArrayList;

public final class GameState {
    // every state gets the next number of the shared counter
    public Long id = BroadcastWordGame.timestamp += 1L;
    public ArrayList answerHistory;
    public ArrayList purchases;
    public ArrayList letters;
    public ArrayList maskedLetters;
    public String hint;
    public String category;
    public String question;
    public String answer;
    public String input;
    public int maxScore;
    public int diamond;
    public int maxOpenLetters;
    public QuestionEntry winner;
    public int turnNumber;
    /**
     * Written by the turn timer on each tick while the microphone is on.
     */
    public int secondsLeft;
    public int attempts;
    /**
     * Written by the wait timer on each tick and set to 0 when it finishes.
     */
    public int countdown;
    public boolean finished;
    public boolean solved;
}
