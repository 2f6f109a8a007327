package app.synenor;

import java.util.Arrays;
import java.util.List;

/**
 * The command letters of SVG path data, as ActionDispatcher splits a path by them.
 */
public final class SvgCommands {
    public static final List<String> letters = Arrays.asList("M", "L", "H", "V", "C", "S", "Q", "T", "A", "Z",
            "m", "l", "h", "v", "c", "s", "q", "t", "a", "z");

    private SvgCommands() {
    }
}
