package game.board;

import java.util.ArrayList;
import java.util.Random;

/**
 * What a cell of the candy board holds: a candy of one of six colours (plain, striped or wrapped),
 * the colour bomb, a blocker, the key, or nothing. The kinds are shared instances, compared by
 * identity. name() is the one-character code that level files and the "player" game messages use
 * (GameStateSync writes one character per cell). crushLevel and count belong to the kind and are
 * set by the level that is loaded and by the messages that are read.
 */
public final class CandyKind {

    private static final ArrayList<CandyKind> ALL = new ArrayList<>();
    private static final ArrayList<CandyKind> CANDIES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    /** An empty cell. */
    public static final CandyKind NONE = new CandyKind("0", CandyType.BLOCKER, 1, "img_pale_circle");
    /** The pale placeholder shown where no candy is known yet. */
    public static final CandyKind DEFAULT = new CandyKind("1", CandyType.BLOCKER, 1, "img_pale_circle");
    /** The key blocker once it is crushed: the level's door is open. */
    public static final CandyKind GOAL = new CandyKind("g", CandyType.BLOCKER, 1, "blockerKey");
    public static final CandyKind THREE_LAYER_BLOCKER = new CandyKind("a", CandyType.BLOCKER, 1, "blocker1");
    public static final CandyKind FIVE_LAYER_BLOCKER = new CandyKind("b", CandyType.BLOCKER, 1, "blocker2");
    public static final CandyKind ICE_BLOCKER = new CandyKind("c", CandyType.BLOCKER, 1, "blocker3");
    public static final CandyKind STONE_BLOCKER = new CandyKind("d", CandyType.BLOCKER, 1, "blocker4");
    public static final CandyKind WOOD_BLOCKER = new CandyKind("e", CandyType.BLOCKER, 1, "blocker5");
    public static final CandyKind BLOCKER_KEY = new CandyKind("k", CandyType.BLOCKER, 1, "blockerKey");
    /** The blockers by the colour their remaining crush count is drawn in. */
    public static final CandyKind WHITE_COUNTER = THREE_LAYER_BLOCKER;
    public static final CandyKind RED_COUNTER = FIVE_LAYER_BLOCKER;
    public static final CandyKind BLUE_COUNTER_FIRST = ICE_BLOCKER;
    public static final CandyKind BLUE_COUNTER_SECOND = STONE_BLOCKER;
    public static final CandyKind BLUE_COUNTER_THIRD = WOOD_BLOCKER;
    public static final CandyKind CORNER_COUNTER = BLOCKER_KEY;
    /** The colour bomb: matches with any colour. */
    public static final CandyKind MULTI = new CandyKind("X", CandyType.COLOR_BOMB, 1, "multi");

    static {
        // Colours 2 to 7, as SwipeMove scans them; the codes of the plain candies are the colours.
        String[] names = {"blue", "jaune", "orange", "red", "vert", "violet"};
        for (int i = 0; i < names.length; i++) {
            int color = i + 2;
            new CandyKind(String.valueOf(color), CandyType.STANDARD, color, names[i]);
            new CandyKind(String.valueOf((char) ('A' + i)), CandyType.STRIPED_HORIZONTAL, color, names[i] + "H");
            new CandyKind(String.valueOf((char) ('G' + i)), CandyType.STRIPED_VERTICAL, color, names[i] + "V");
            new CandyKind(String.valueOf((char) ('M' + i)), CandyType.WRAPPED, color, names[i] + "E");
        }
    }

    public final String code;
    public final CandyType type;
    /** 2 to 7 for the six colours; 1 for what has none (blockers, the bomb, an empty cell). */
    public final int color;
    public final String imageName;
    /** Hits a blocker of this kind takes; 1 for candies. */
    public int crushLevel = 1;
    /** How many of this kind a game message carried. */
    public int count = 1;

    private CandyKind(String code, CandyType type, int color, String imageName) {
        this.code = code;
        this.type = type;
        this.color = color;
        this.imageName = imageName;
        ALL.add(this);
        if (type != CandyType.BLOCKER) CANDIES.add(this);
    }

    /** The one-character code. */
    public String name() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }

    public static CandyKind[] values() {
        return ALL.toArray(new CandyKind[0]);
    }

    /** The kind of a code, or null for an unknown one. */
    public static CandyKind fromCode(String code) {
        for (CandyKind kind : ALL) {
            if (kind.code.equals(code)) return kind;
        }
        return null;
    }

    /** Any candy, special ones included (never a blocker). */
    public static CandyKind random() {
        return CANDIES.get(RANDOM.nextInt(CANDIES.size()));
    }

    public boolean isEmpty() {
        return this == NONE;
    }

    /** Blockers, the key and the placeholders: they fill a whole cell and don't match. */
    public boolean isSpecial() {
        return type == CandyType.BLOCKER;
    }

    /** Drawn over the whole cell, gap included. */
    public boolean isWide() {
        return isSpecial() && this != NONE;
    }

    /** Still stands in the way: a blocker or the key not yet crushed. */
    public boolean isBlocking() {
        return isSpecial() && this != NONE && this != DEFAULT && this != GOAL;
    }
}
