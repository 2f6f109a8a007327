/*
 * Receives a loaded bitmap for an EmojiPuzzle and routes it by mode: mode 0 opens the puzzle
 * dialog with it, and any other mode builds the grid from it. The first parameter must be a
 * Bitmap. Null params are ignored, and an exception from either step is reported instead of being
 * thrown.
 */
package app.broadcast.game;

import android.graphics.Bitmap;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class ImageLoadCallback implements AsyncCallback {
    public final int mode;
    public final EmojiPuzzle screen;

    public ImageLoadCallback(EmojiPuzzle ep, int mode) {
        this.mode = mode;
        this.screen = ep;
    }
    
    private void onBitmapTwo(Object... params) {
    }

    private void onBitmapOne(Object... params) {
    }
    @Override
    public void onSuccesfull(Object... params) {
        switch(mode) {
            case 0:
               if (params != null) {
                    try {
                        EmojiPuzzle.showPuzzleDialog(screen, (Bitmap) params[0]);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
               }
               break;
           default:
               if (params != null) {
                    try {
                        EmojiPuzzle.buildGrid(screen, (Bitmap) params[0]);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
               }
               break;
        }
    }
    @Override
    public void onFailed(Object... params) {
       switch(mode) {
           case 0:
               break;
           case 1:
              break;
           
        }
    }

}
