package app.util;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The word game's letters: an answer is split into the characters a reader sees, so that an
 * emoji made of several code units stays one letter.
 */
public final class RegexPatterns {

    /** A pictograph or other symbol character, as emoji are. */
    public static final Pattern emojiPattern = Pattern.compile("[\\p{So}\\p{Cs}]");

    private RegexPatterns() {
    }

    public static ArrayList<String> splitLetters(String text) {
        ArrayList<String> letters = new ArrayList<>();
        if (text == null) {
            return letters;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            letters.add(text.substring(start, end));
        }
        return letters;
    }
}
