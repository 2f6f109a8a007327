package app.facefilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.call.CacheFileManager;
import app.game.LevelLabel;
import app.util.CrashReporter;
import game.board.CandyLevel;

import app.base2.AsyncCallback;
import app.media.FrameSize;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * The live context of the gift panel (GalroVexController.liveBroadcast): the broadcast screen,
 * the broadcast the gifts go to, and the store of a video gift clip (its size, and its address
 * once saved). Other parts add their roles.
 */
public final class LevelManager {
    public LiveVideoBroadcastActivity activity;
    /** The size of the last video gift clip, when known. */
    public FrameSize videoSize;

    /** The id of the broadcast the gifts go to. */
    public Long getCurrentId() {
        return activity.broadcastController.broadcast.getId();
    }

    public LevelManager getLevelStore() {
        return this;
    }

    /** A video gift clip at address is kept as it is and handed on. */
    public void saveWithCallback(String address, AsyncCallback callback) {
        callback.onSuccesfull(address);
    }

    // ---- the candy game's levels (games) ----

    /** The candy levels: the built-in ones (assets game/candy/levels) by number, then the host's own. */
    public ArrayList<LevelLabel> getLevelList() {
        ArrayList<LevelLabel> builtIn = new ArrayList<>();
        ArrayList<LevelLabel> custom = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list("game/candy/levels");
            if (names != null) {
                for (String name : names) {
                    builtIn.add(new LevelLabel(name, false));
                }
            }
            File[] files = CacheFileManager.getLevelsDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".json")) {
                        custom.add(new LevelLabel(file.getAbsolutePath(), true));
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        Comparator<LevelLabel> byLevel = (a, b) -> Integer.compare(a.level, b.level);
        Collections.sort(builtIn, byLevel);
        Collections.sort(custom, byLevel);
        builtIn.addAll(custom);
        return builtIn;
    }

    public String getLevelData(LevelLabel label) {
        return readLevelText(label);
    }

    /** The level's JSON: a built-in one from the assets, a custom one from its file. */
    public String readLevelText(LevelLabel label) {
        try (InputStream in = label.custom ? new FileInputStream(label.fileName)
                : activity.getAssets().open("game/candy/levels/" + label.fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return null;
        }
    }

    /** A level's values within what the game plays: 0-4 special candies, 5-300 moves, 15-300 seconds, key crush level 1-99. */
    public static void clampParams(CandyLevel level) {
        level.multiCount = clamp(level.multiCount, 0, 4);
        level.strideHCount = clamp(level.strideHCount, 0, 4);
        level.strideVCount = clamp(level.strideVCount, 0, 4);
        level.wrappedCount = clamp(level.wrappedCount, 0, 4);
        level.moveCount = clamp(level.moveCount, 5, 300);
        level.time = clamp(level.time, 15, 300);
        level.keyCrushLevel = clamp(level.keyCrushLevel, 1, 99);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The number the next custom level file takes: one past the highest there. */
    public static int renameLevelFiles() {
        int next = 1;
        File[] files = CacheFileManager.getLevelsDir().listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    next = Math.max(next, new LevelLabel(file.getName(), true).level + 1);
                } catch (Exception ignored) {
                    // a file of another name does not count
                }
            }
        }
        return next;
    }
}
