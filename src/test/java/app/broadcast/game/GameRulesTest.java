package app.broadcast.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.broadcast.BroadcastPanel;
import app.game.MatchedCell;
import app.ui.PhotoCompressor;
import game.board.BoardSnapshot;
import game.board.CandyCell;
import game.board.CandyKind;

/** The rules that decide a game's result: a finished puzzle, the shown word, a candy match, a cleared block line, a block round's winners, a near answer. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /** A puzzle is not finished with pieces missing (in order or swapped: GameJobsTest); the share of right pieces rounds down. */
    @Test
    public void aPuzzleIsSolvedOnlyWithEveryPieceInItsPlace() {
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
        // cols 0-2 with the middle one not at rest (status 2), and three blockers in a row.
        for (int i = 0; i < 64; i++) candy.gameState.cells.add(cell(CandyKind.STONE_BLOCKER, 1));
        for (int c = 0; c < 3; c++) candy.gameState.cells.set(c, cell(blue, 1));
        for (int r = 2; r < 6; r++) candy.gameState.cells.set(r * 8 + 7, cell(red, 1));
        for (int c = 0; c < 3; c++) candy.gameState.cells.set(56 + c, cell(blue, c == 1 ? 2 : 1));

        @SuppressWarnings("unchecked")
        ArrayList<List<MatchedCell>> matches = candy.colorPalette.findAllMatches();

        assertEquals(2, matches.size());
        List<MatchedCell> row = matches.get(0), column = matches.get(1);
        assertEquals(Arrays.asList(0, 1, 2), indexes(row));
        assertEquals(blue.color, row.get(0).color);
        assertEquals(Arrays.asList(23, 31, 39, 47), indexes(column));
        assertEquals(red.color, column.get(0).color);
    }

    /**
     * A row or column of the block board is cleared only when all nine of its cells are filled;
     * two lines at once score (5 * 2 + 5) * 2 = 30, or what the round's score table gives two lines.
     */
    @Test
    public void aBlockLineClearsOnlyWhenAllNineCellsAreFilled() {
        LiveVideoBroadcastActivity screen = Robolectric.buildActivity(LiveVideoBroadcastActivity.class).get();
        // A viewer's board of a round with no score table.
        JBlockView view = new JBlockView(null, screen, false);
        view.gameState = new BoardSettings();
        view.board.cellSize = 40;
        FlexboxLayout grid = new FlexboxLayout(screen);
        for (int i = 0; i < 81; i++) {
            ImageView cell = new ImageView(screen);
            Tile tile = new Tile();
            // Row 4 and column 2 are full; row 7 lacks its last cell.
            boolean filled = i / 9 == 4 || i % 9 == 2 || (i / 9 == 7 && i % 9 != 8);
            tile.color = filled ? 2 : 0;
            cell.setTag(tile);
            grid.addView(cell);
        }

        PhotoCompressor lines = view.board.helper.findClearableLines(grid);
        assertEquals(Arrays.asList(4), lines.sourceFile);
        assertEquals(Arrays.asList(2), lines.exif);
        assertEquals(30, lines.height);

        view.gameState.title = "1:10,2:50";
        assertEquals(50, view.board.helper.findClearableLines(grid).height);
    }

    /**
     * The diamonds of a block round go to at most five players who reached the minimum score,
     * shared by score weighted by the time they had left: (time left / round time + 1) * score.
     * Here 100 diamonds, a 60 s round and a minimum of 10: 30 points with 30 s left weigh 45, 15
     * points with none left 15, so 75 and 25; 9 points win nothing. Lower ranks are paid first.
     */
    @Test
    public void aBlockRoundsDiamondsGoToThePlayersAtTheMinimumScoreWeightedByTimeLeft() {
        BroadcastPanel panel = new BroadcastPanel();
        panel.activity = Robolectric.buildActivity(LiveVideoBroadcastActivity.class).get();
        GameBroadcastController games = new GameBroadcastController(panel.activity, panel);
        games.layoutModeratorList = "BB";
        games.gameHandler = new app.broadcast.GameHelper(games.dialogHolder, 22);
        games.currentGame = new WordGamePanel(games, panel.activity, panel);
        BoardSettings round = new BoardSettings();
        round.bidAmount = 100;
        round.baseScore = 60;
        round.columns = 10;
        games.dialogHolder.getBoardHolder().gameState = round;
        PuzzleQueueManager players = games.currentGame.cache;
        RankEntry fast = player(30, 30), slow = player(15, 0), low = player(9, 50);
        players.candidates.addAll(Arrays.asList(slow, low, fast));

        assertTrue(players.selectTopPlayers());
        assertEquals(Arrays.asList(slow, fast), new ArrayList<>(players.getQueue(1).queue));
        assertEquals(75, fast.points);
        assertEquals(1, fast.rank);
        assertEquals(25, slow.points);
        assertEquals(0, low.points);

        players.candidates.clear();
        players.getQueue(1).queue.clear();
        players.candidates.add(player(9, 50));
        assertFalse(players.selectTopPlayers());
    }

    private static RankEntry player(int score, int timeLeft) {
        RankEntry entry = new RankEntry();
        entry.level = score;
        entry.distance = timeLeft;
        return entry;
    }

    /**
     * How near a viewer's answer is to the word: the edit distance over the longer length, case
     * aside (a letter missing of five is 80, two swapped 60, the word in other case 100).
     */
    @Test
    public void aNearAnswerShowsHowSimilarItIsToTheWord() {
        BroadcastPanel panel = new BroadcastPanel();
        panel.activity = Robolectric.buildActivity(LiveVideoBroadcastActivity.class).get();
        WordGameController game = new WordGameController(panel, true);
        game.gameState = new GameState();
        game.gameState.input = "Paris";

        assertEquals(100, game.similarityPercent(answer("paris")));
        assertEquals(80, game.similarityPercent(answer("Pari")));
        assertEquals(60, game.similarityPercent(answer("Parsi")));
    }

    private static QuestionEntry answer(String word) {
        QuestionEntry entry = new QuestionEntry();
        entry.name = word;
        return entry;
    }

    private static CandyCell cell(CandyKind kind, int status) {
        CandyCell cell = new CandyCell();
        cell.obstacle = kind;
        cell.status = status;
        return cell;
    }

    private static List<Integer> indexes(List<MatchedCell> run) {
        List<Integer> list = new ArrayList<>();
        for (MatchedCell c : run) list.add(c.index);
        return list;
    }
}
