package app.sticker;

import java.util.HashMap;

/**
 * The masks that are drawn in parts: a mask's file name and the names of its part files, which
 * load from the mask's folder and are placed by the task's layouts. None of the bundled masks has
 * parts.
 */
public final class CandyController {
    public static final HashMap<String, String[]> subFiles = new HashMap<>();

    private CandyController() {
    }
}
