package app.broadcast.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.game.CandyCell2;
import game.board.BoardSnapshot;
import game.board.CandyCell;
import game.board.CandyKind;

/** The rules that decide a game's result: a finished puzzle, the shown word, a candy match. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /** A puzzle is finished only when every slot holds its own piece; the share of right pieces rounds down. */
    @Test
    public void aPuzzleIsSolvedOnlyWithEveryPieceInItsPlace() {
        assertTrue(EmojiPuzzle.isSolvedInOrder("0,1,2,3,4,5,6,7,8"));
        assertFalse(EmojiPuzzle.isSolvedInOrder("0,1,2,3,4,5,6,8,7"));
        assertFalse(EmojiPuzzle.isSolvedInOrder("1,2,3"));
        assertFalse(EmojiPuzzle.isSolvedInOrder(""));
        assertFalse(EmojiPuzzle.isSolvedInOrder(null));

        assertEquals(100, EmojiPuzzle.calcSolvedPercent("0,1,2"));
        assertEquals(66, EmojiPuzzle.calcSolvedPercent("0,1,5"));
        assertEquals(0, EmojiPuzzle.calcSolvedPercent("2,0,1"));
        assertEquals(0, EmojiPuzzle.calcSolvedPercent(null));
    }

    /** The word shows a star for each character of a hidden letter and the open letters as they are; spaces stay. */
    @Test
    public void theShownWordHidesOnlyTheLettersNotYetOpen() {
        assertEquals("*** ****", BroadcastWordGame.maskText("New York"));
        assertEquals(null, BroadcastWordGame.maskText(null));
        ArrayList<String> letters = new ArrayList<>(Arrays.asList("P", "a", "r", "i", "s"));
        assertEquals("P*r*s", BroadcastWordGame.joinMasked(letters, new ArrayList<>(Arrays.asList("P", "*", "r", "*", "s"))));
        // A letter of several characters (an emoji, "ch") hides behind as many stars.
        ArrayList<String> emoji = new ArrayList<>(Arrays.asList("\uD83C\uDF55", "ch", "a"));
        assertEquals("**cha", BroadcastWordGame.joinMasked(emoji, new ArrayList<>(Arrays.asList("*", "ch", "a"))));
    }

    /**
     * Three or more candies of a colour in a row or a column match; a falling candy breaks a run,
     * and blockers never match.
     */
    @Test
    public void candiesMatchInRunsOfThreeOfAColourAtRest() {
        // The candy session of a broadcast screen that is not shown (attached, not created).
        LiveVideoBroadcastActivity screen = Robolectric.buildActivity(LiveVideoBroadcastActivity.class).get();
        app.candy2.BroadcastController candy = new app.candy2.BroadcastController(null, false, screen);
        candy.gameState = new BoardSnapshot();
        CandyKind blue = CandyKind.fromCode("2"), red = CandyKind.fromCode("5");
        // A board of blockers, then: blue in row 0 cols 0-2, red in col 7 rows 2-5, blue in row 7
        // cols 0-2 with the middle one still falling, and three blockers in a row.
        for (int i = 0; i < 64; i++) candy.gameState.cells.add(cell(CandyKind.STONE_BLOCKER, 1));
        for (int c = 0; c < 3; c++) candy.gameState.cells.set(c, cell(blue, 1));
        for (int r = 2; r < 6; r++) candy.gameState.cells.set(r * 8 + 7, cell(red, 1));
        for (int c = 0; c < 3; c++) candy.gameState.cells.set(56 + c, cell(blue, c == 1 ? 0 : 1));

        @SuppressWarnings("unchecked")
        ArrayList<List<CandyCell2>> matches = candy.colorPalette.findAllMatches();

        assertEquals(2, matches.size());
        List<CandyCell2> row = matches.get(0), column = matches.get(1);
        assertEquals(Arrays.asList(0, 1, 2), indexes(row));
        assertEquals(blue.color, row.get(0).color);
        assertEquals(Arrays.asList(23, 31, 39, 47), indexes(column));
        assertEquals(red.color, column.get(0).color);
    }

    private static CandyCell cell(CandyKind kind, int status) {
        CandyCell cell = new CandyCell();
        cell.obstacle = kind;
        cell.status = status;
        return cell;
    }

    private static List<Integer> indexes(List<CandyCell2> run) {
        List<Integer> list = new ArrayList<>();
        for (CandyCell2 c : run) list.add(c.index);
        return list;
    }
}
