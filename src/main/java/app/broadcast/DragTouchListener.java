/*
 * Drags a window or dialog with the finger, and kind picks what moves: 0 a FloatingWindow's host
 * window, 1 a sharing dialog, 2 an emoji puzzle dialog, and any other value a DrawingController.
 * On ACTION_DOWN it stores the difference between the object's stored position and the finger's
 * raw screen position. On ACTION_MOVE it adds that difference to the new raw position, so the
 * object keeps its place under the finger, and then applies the position. The offsets live in
 * fields between events, so a down event must come before the moves it anchors.
 */
package app.broadcast;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.broadcast.game.EmojiPuzzle;
import app.call.FloatingWindow;
import app.util.AppUtils;
import app.util.CrashReporter;
import drawing.DrawingController;

public final class DragTouchListener implements View.OnTouchListener {
    public final int kind;
    /**
     * Set on ACTION_DOWN and read on each later ACTION_MOVE of the same gesture.
     */
    public float offsetY;
    public float offsetX;
    public final Object target;

    /**
     * The boolean argument is not stored, and both offsets start at 0.
     */
    public DragTouchListener(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * offsetY starts at -1 until the first ACTION_DOWN sets it.
     */
    public DragTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.offsetY = -1.0F;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
      boolean result;
        switch(this.kind){
            case 0:
               FloatingWindow floatingWindow = (FloatingWindow)this.target;
                try {
                    int action = motionevent.getAction();
                    final WindowManager.LayoutParams mParam = floatingWindow.host.getWindow().getAttributes();
                    if(action == MotionEvent.ACTION_DOWN){
                        // Example: window posX 200 and finger X 250 give offset -50; when the
                        // finger moves to 300, posX becomes 250, so the window follows by 50 px.
                        this.offsetX = floatingWindow.posX - motionevent.getRawX();
                        this.offsetY = (float)floatingWindow.posY - motionevent.getRawY();
                    }
                    else{
                        if(action == MotionEvent.ACTION_MOVE) {
                            floatingWindow.posX = (int)(this.offsetX + motionevent.getRawX());
                            floatingWindow.posY = (int)(this.offsetY + motionevent.getRawY());
                            // With TOP|LEFT gravity, the x and y values count from the screen's
                            // top-left corner and match the raw touch coordinates.
                            mParam.gravity =  Gravity.TOP | Gravity.LEFT;
                            mParam.x = floatingWindow.posX;
                            mParam.y = floatingWindow.posY;
                            floatingWindow.host.getWindow().setAttributes(mParam);
                        }
                    }
                } catch (Exception err){
                    CrashReporter.instance.reportSafely(err, true);
                }
                // Kind 0 consumes every event, including after an error.
                return true;
            case 1:
                final BroadcastSharingController broadcastsharingcontroller1 = (BroadcastSharingController)this.target;
                try {
                    int action = motionevent.getAction();
                    WindowManager.LayoutParams param = broadcastsharingcontroller1.sharingDialog.getWindow().getAttributes();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Kind 1 keeps the sharing dialog's x and y in retryCount and
                        // pendingFlags.
                        this.offsetX = (float)broadcastsharingcontroller1.retryCount - motionevent.getRawX();
                        this.offsetY = (float)broadcastsharingcontroller1.pendingFlags - motionevent.getRawY();
                    }
                    else if (action == MotionEvent.ACTION_MOVE) {
                        broadcastsharingcontroller1.retryCount = (int)(this.offsetX + motionevent.getRawX());
                        broadcastsharingcontroller1.pendingFlags = (int)(this.offsetY + motionevent.getRawY());
                        param.gravity = Gravity.TOP | Gravity.LEFT;
                        param.x = broadcastsharingcontroller1.retryCount;
                        param.y = broadcastsharingcontroller1.pendingFlags;
                        broadcastsharingcontroller1.sharingDialog.getWindow().setAttributes(param);
                    }
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
            return true;
            case 2:
                final EmojiPuzzle game = (EmojiPuzzle)this.target;

                try {
                    int action = motionevent.getAction();
                    WindowManager.LayoutParams param = game.dialog.getWindow().getAttributes();
                    if(action == MotionEvent.ACTION_DOWN){
                        // Kind 2 keeps the dialog's x and y in tileCount and selectedTile.
                        this.offsetX = game.tileCount - motionevent.getRawX();
                        this.offsetY = game.selectedTile - motionevent.getRawY();
                        Point point = AppUtils.getScreenLocation(game.piecesLayout);
                        float rawy = motionevent.getRawY();
                        result = true;
                        // touches below the pieces area are not consumed
                        if(rawy < (point.y + game.piecesLayout.getMeasuredHeight()) + ((ImageView)game.pieceViews.get(0)).getHeight() * 2){
                            result = false;
                        }
                    }
                    else {
                        if(action == MotionEvent.ACTION_MOVE){
                            game.tileCount = (int)(this.offsetX + motionevent.getRawX());
                            game.selectedTile = (int)(this.offsetY + motionevent.getRawY());
                            param.gravity = Gravity.TOP | Gravity.LEFT;
                            param.x = game.tileCount;
                            param.y = game.selectedTile;
                            game.dialog.getWindow().setAttributes(param);
                            return true;
                        }
                        else{
                            return true;
                        }
                    }
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                    return true;
                }
                // Only the ACTION_DOWN path reaches this line, returning the result decided above.
                return result;
            default:
                final DrawingController control = (DrawingController)this.target;

                try {
                    int action = motionevent.getAction();
                    if(action == MotionEvent.ACTION_DOWN){
                        this.offsetX = control.posX - motionevent.getRawX();
                        this.offsetY = control.posY - motionevent.getRawY();
                        return true;
                    }
                    else{
                        if(action == MotionEvent.ACTION_MOVE){
                            control.posX = (int)(this.offsetX + motionevent.getRawX());
                            control.posY = (int)(this.offsetY + motionevent.getRawY());
                            // The DrawingController applies the new posX and posY itself rather
                            // than having window attributes set here.
                            control.updateWindowPosition();
                            return true;
                        }
                        else{
                            return true;
                        }
                    }
                }catch (Exception err){
                    CrashReporter.instance.reportSafely(err, true);
                    return true;
                }
        }

    }

}
