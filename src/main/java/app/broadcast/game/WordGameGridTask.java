/*
 * Rebuilds the word-game letter grid: it clears letterLayout, works out a square tile size from
 * the free space, and adds one bold centered TextView for each entry in gameState.letters. Each
 * tile shows the matching entry of maskedLetters, or a blank for "*", and gets a click listener
 * that carries its index. A failure is reported and can leave the layout partly built.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.RegexPatterns;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActionClickListener;

public final class WordGameGridTask implements Runnable {

    public final WordGameController host;

    public WordGameGridTask(WordGameController controller) {
        this.host = controller;
    }

    @Override
    public final void run() {
        final WordGameController host = this.host;
        try {
            host.letterLayout.removeAllViews();
            final int margin = AppUtils.dpToPx(host.activity, 3);
            final View gameLayout = host.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);
            final Point letterPoint = AppUtils.getViewPoint(host.letterLayout);
            final Point gamePoint = AppUtils.getViewPoint(gameLayout);
            // Largest square tile that lets all tiles fit into the free area
            final int fitSize = (int) Math.round(Math.sqrt((letterPoint.y - gamePoint.y) * (gameLayout.getWidth() / 4) / host.gameState.letters.size()));
            // 21 dp is the floor; the fitted size is used only when it is larger.
            int tileSize = AppUtils.dpToPx(host.activity, 21);
            if (tileSize < fitSize) {
                tileSize = fitSize;
            }
            final Drawable letterBackground = host.activity.getDrawable(R.drawable.rounded_corners_wordgame);
            final Drawable emojiBackground = host.activity.getDrawable(R.drawable.rounded_corners_wordgame_emoji);
            for (int i = 0; i < host.gameState.letters.size(); ++i) {
                final String tile = (String) host.gameState.letters.get(i);
                final String label = (String) host.gameState.maskedLetters.get(i);
                final TextView textView = new TextView(host.activity);
                final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(tileSize, tileSize);
                textView.setLayoutParams(layoutParams);
                // Emoji tiles and multi-character tiles get the emoji background.
                if (RegexPatterns.emojiPattern.matcher(tile).find() || tile.length() > 1) {
                    textView.setBackground(emojiBackground);
                }
                else {
                    textView.setBackground(letterBackground);
                }
                textView.setPadding(0, -AppUtils.dpToPx(host.activity, 2), 0, 0);
                // Text is 80% of the tile side, in pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileSize * 0.8f);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setTag(String.valueOf(i));
                textView.setTextColor(host.activity.getResources().getColor(R.color.black));
                textView.setShadowLayer(1.0f, 0.0f, 0.0f, host.activity.getResources().getColor(R.color.coolGrayColor));
                // A space tile is INVISIBLE, not GONE, so it still takes its tile size in the
                // flexbox but gets no margins, and a "*" label shows as a blank.
                if (tile.equals(" ")) {
                    textView.setVisibility(View.INVISIBLE);
                } else if (!label.equals(String.valueOf('*'))) {
                    textView.setText(label.toUpperCase());
                } else {
                    textView.setText(" ");
                }
                if (textView.getVisibility() == View.VISIBLE) {
                    layoutParams.setMargins(margin, margin, margin, margin);
                }
                textView.setOnClickListener(new ActionClickListener(this, i, 2));
                host.letterLayout.addView(textView);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
