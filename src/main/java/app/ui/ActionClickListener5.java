/*
 * Handles taps for several unrelated chat and broadcast screens in one View.OnClickListener. The
 * kind code picks a branch, and five untyped slots carry the objects that the branch casts back to
 * concrete types. The branches load stickers, toggle emoticon tabs, send a trial-count command,
 * switch a top-list period, show a score tooltip, validate and start a word game, or send an
 * invitation. Every branch wraps its work in try/catch and passes exceptions to
 * AppGlobals.errorReporter, so a bad cast or missing view is reported instead of reaching the view
 * framework.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.base2.SessionState;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.BroadcastPanel;
import app.broadcast.TopListPage;
import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.RankEntry;
import app.broadcast.game.WordGameController;
import app.broadcast.invite.BroadcastInvitations;
import tooltip.BannerPlacement;
import app.util.AppGlobals;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.RegexPatterns;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Participant;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class ActionClickListener5 implements View.OnClickListener {
   /**
    * Selects the branch in onClick. Values 0 to 5 each have their own branch, and any other value
    * runs the invitation branch.
    */
   public final int kind;
   public final Object target;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   /**
    * The parameter order is target, first, third, second, fourth, kind. The third argument
    * therefore lands in third and the fourth in second, not in slot order.
    */
   public ActionClickListener5(Object target, Object first, Object third, Object second, Object fourth, int kind) {
      this.kind = kind;
      this.target = target;
      this.first = first;
      this.third = third;
      this.second = second;
      this.fourth = fourth;
   }

   /**
    * Fixes kind to 1, the emoticon-tab branch, and fills the slots in positional order.
    */
   public ActionClickListener5(ChatInputPanel target, ViewGroup first, View second, ChatInputPanel third, ViewGroup fourth) {
      this.kind = 1;
      this.target = target;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   /**
    * Fixes kind to 4, the score-tooltip branch. Here the second argument fills second and the
    * third fills first.
    */
   public ActionClickListener5(BroadcastGameOverlay target, View second, RankEntry first, TextSwitcher third, LinearLayout fourth) {
      this.kind = 4;
      this.target = target;
      this.second = second;
      this.first = first;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      // Loads stickers for the group key tagged on the tapped view. String.valueOf turns a missing
      // tag into the text "null" rather than throwing.
      case 0:
         try {
            ((EmoticonPanel)this.target).populateStickers((BaseActivity)this.first, (MainActivity)this.third, (View)this.second, (ArrayList)this.fourth, String.valueOf(view.getTag(R.id.chat_emotion_layout)));
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      case 1: {
         ChatInputPanel panel = (ChatInputPanel)this.target;
         ViewGroup tabs = (ViewGroup)this.first;

         try {
            // Toggles only when the tabs container has no tag and the view in second is GONE;
            // INVISIBLE does not qualify. The tint call then receives the tabs group as both its
            // first and third argument.
            if (tabs.getTag() == null && ((View)this.second).getVisibility() == View.GONE) {
               panel.pendingHelper.toggleEmoticonPanel((ChatInputPanel)this.third);
               ChatInputPanel.tintEmoticonTabs(tabs, (ViewGroup)this.fourth, tabs);
            }
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      }
      case 2: {
         AppCompatButton button = (AppCompatButton)this.fourth;

         try {
            // The spinner's selected index picks the value from the string array in first. For
            // example, with {"3","5"} and index 1 the request is
            // "<r_trialCount>5</r_trialCount><r_stage>S</r_stage>".
            String params = "<r_trialCount>" + ((String[])this.first)[((Spinner)this.third).getSelectedItemPosition()] + "</r_trialCount>";
            String request = params + "<r_stage>S</r_stage>";
            ((BroadcastPanel)this.target).requestManager.sendCommand(((Booking)this.second).getBookingId(), request, 433);
            // The confirming dialog is kept as the button's tag. The instanceof test also rejects
            // a null tag, so a button without a dialog still sends the command.
            if (button.getTag() != null && button.getTag() instanceof AlertDialog) {
               ((AlertDialog)button.getTag()).dismiss();
            }
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      }
      case 3: {
         AppCompatButton liveNowButton = (AppCompatButton)this.fourth;
         AppCompatButton monthlyButton = (AppCompatButton)this.second;
         AppCompatButton weeklyButton = (AppCompatButton)this.third;
         AppCompatButton dailyButton = (AppCompatButton)this.first;
         TopListPage page = (TopListPage)this.target;

         try {
            // All four buttons are first reset to the unselected style, so only the tapped one
            // ends with primaryButton8.
            page.styleButton(dailyButton, R.style.primaryButton7);
            page.styleButton(weeklyButton, R.style.primaryButton7);
            page.styleButton(monthlyButton, R.style.primaryButton7);
            page.styleButton(liveNowButton, R.style.primaryButton7);
            // liveNow is cleared before the id check. The live-now branch sets it again and leaves
            // period unchanged, so the last chosen period stays stored while live mode is on.
            page.liveNow = false;
            if (view.getId() == R.id.broadcast_toplist_period_daily) {
               page.period = "PDA";
               page.styleButton(dailyButton, R.style.primaryButton8);
            } else if (view.getId() == R.id.broadcast_toplist_period_weekly) {
               page.period = "PWE";
               page.styleButton(weeklyButton, R.style.primaryButton8);
            } else if (view.getId() == R.id.broadcast_toplist_period_monthly) {
               page.period = "PMO";
               page.styleButton(monthlyButton, R.style.primaryButton8);
            } else if (view.getId() == R.id.broadcast_toplist_live_now) {
               page.liveNow = true;
               page.styleButton(liveNowButton, R.style.primaryButton8);
            }

            // Emptying items before loading page 0 makes the list restart from the first page for
            // the new selection.
            page.items.clear();
            page.loadPage(0);
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      }
      case 4: {
         Timer timer;
         try {
            // If the overlay's timer cannot be read, the branch stops after reporting and no
            // tooltip is shown.
            timer = (Timer)((BroadcastGameOverlay)this.target).timer;
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
            break;
         }

         View anchor = (View)this.second;

         try {
            // The switcher text is refreshed only while no timer is set.
            if (timer == null) {
               BroadcastGameOverlay.updateSwitcherText(anchor, (RankEntry)this.first, (TextSwitcher)this.third);
            }

            String text;
            // The anchor's tag under broadcast_game_minscore picks the message. Exactly "score"
            // gives the excluding-time text; anything else, null included, gives the
            // including-time text.
            if ("score".equals((String)anchor.getTag(R.id.broadcast_game_minscore))) {
               text = AppUtils.getString(R.string.broadcast_game_score_excludingtime);
            } else {
               text = AppUtils.getString(R.string.broadcast_game_score_includingtime);
            }

            AppHelper.showTooltipWithStyle((LinearLayout)this.fourth, text, BannerPlacement.TOP, 4000, R.style.ToolTipLayoutHoianStyle2);
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      }
      case 5: {
         TextView errorText = (TextView)this.fourth;
         TextView hintText = (TextView)this.second;
         WordGameController controller = (WordGameController)this.target;
         boolean locked;
         try {
            // If reading the lock state fails, the branch ends without showing any error text.
            locked = controller.isSpendingLocked();
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
            break;
         }

         AppCompatEditText diamondInput = (AppCompatEditText)this.first;
         AppCompatEditText durationInput = (AppCompatEditText)this.third;

         try {
            String error;
            // Checks run in order, and the first failing check supplies the message. For example,
            // with a question and answer present and diamonds "40", it stops at the 50-diamond
            // minimum even if the duration is also too short.
            if (locked) {
               error = AppUtils.getString(R.string.broadcast_wordgame_error_privateonly);
            } else if (controller.questionEditText.getText() == null || controller.questionEditText.getText().length() < 1) {
               error = AppUtils.getString(R.string.broadcast_wordgame_error_minquestion, String.valueOf(1));
            } else if (controller.gameMode.photo == null && (controller.answerEditText.getText() == null || controller.answerEditText.getText().length() < 1)) {
               error = AppUtils.getString(R.string.broadcast_wordgame_error_minanswer, String.valueOf(1));
            } else if (diamondInput.getText() == null || !AppUtils.isNumeric(diamondInput.getText().toString()) || Integer.parseInt(diamondInput.getText().toString()) < 50) {
               error = AppUtils.getString(R.string.broadcast_wordgame_error_mindiamond, String.valueOf(50));
            } else if (durationInput.getText() == null || !AppUtils.isNumeric(durationInput.getText().toString()) || Integer.parseInt(durationInput.getText().toString()) < 20) {
               error = AppUtils.getString(R.string.broadcast_wordgame_error_mintime, String.valueOf(20));
            } else if (controller.gameMode.loaded && (controller.waitTimeEditText.getText() == null || !AppUtils.isNumeric(controller.waitTimeEditText.getText().toString()))) {
               error = AppUtils.getString(R.string.broadcast_wordgame_waittime_error);
            } else if (controller.controller.broadcast.getDiamonds() != null && controller.controller.broadcast.getDiamonds().intValue() >= Integer.parseInt(diamondInput.getText().toString())) {
               if (controller.gameMode.loaded) {
                  // A puzzle answer must be exactly one matching token
                  ArrayList tokens = RegexPatterns.splitLetters(controller.answerEditText.getText().toString());
                  String token;
                  // Passes when the answer splits into one token that matches the emoji pattern or
                  // is longer than one character: "ab" passes, "a" fails. A failing answer gives
                  // an error only when there is no photo; with a photo it is accepted.
                  if (tokens.size() != 1 || !RegexPatterns.emojiPattern.matcher(token = (String)tokens.get(0)).find() && token.length() <= 1) {
                     error = controller.gameMode.photo == null ? AppUtils.getString(R.string.broadcast_wordgame_puzzle_emojiinputerror) : null;
                  } else {
                     error = null;
                  }
               } else {
                  error = null;
               }
            } else {
               error = AppUtils.getString(R.string.broadcast_wordgame_error_enoughdiamond, diamondInput.getText().toString());
            }

            if (error == null) {
               // A non-numeric hint count defaults to 30% of the answer length, rounded. A
               // 7-character answer gives round(2.1) = 2, and a 5-character answer gives
               // round(1.5) = 2.
               if (hintText.getText() == null || !AppUtils.isNumeric(hintText.getText().toString())) {
                  hintText.setText(String.valueOf((int)Math.round(controller.answerEditText.length() * 0.3D)));
               }

               // hintCount keeps the value read before clamping, and the clamps below only rewrite
               // the text. The later parse for puzzleMode reads the text again, so it gets the
               // clamped value.
               int hintCount = Integer.parseInt(hintText.getText().toString());
               if (hintCount < 0) {
                  hintText.setText("0");
               }

               if (controller.gameMode.loaded) {
                  // Puzzle mode caps hints at the grid's cell count, rows times columns; other
                  // modes cap hints at the answer length.
                  int maxHints = EmojiPuzzle.rows * EmojiPuzzle.columns;
                  if (hintCount > maxHints) {
                     hintText.setText(String.valueOf(maxHints));
                  }
               } else if (hintCount > controller.answerEditText.length()) {
                  hintText.setText(String.valueOf(controller.answerEditText.length()));
               }

               String question = controller.questionEditText.getText().toString().trim();
               String title = controller.gameMode.loaded ? AppUtils.getStringFor(controller.activity, R.string.broadcast_wordgame_puzzle_title) : question;
               // Any '*' in the trimmed answer is replaced with '@' before the game starts.
               String answer = controller.answerEditText.getText().toString().trim().replace('*', '@');
               controller.puzzleMode = Integer.parseInt(hintText.getText().toString());
               int diamonds = Integer.parseInt(diamondInput.getText().toString());
               int duration = Integer.parseInt(durationInput.getText().toString());
               // Wait time is parsed only in loaded mode, where validation already required it to
               // be numeric. Other modes send 0.
               int waitTime = controller.gameMode.loaded ? Integer.parseInt(controller.waitTimeEditText.getText().toString()) : 0;
               // The dialog closes before the game starts, and the return skips the error display
               // below.
               controller.confirmDialog.dismiss();
               controller.startGame(title, answer, controller.puzzleMode, diamonds, duration, waitTime, null);
               return;
            }

            // Reached only with a non-null message, which is shown in the error view.
            errorText.setText(error);
            errorText.setVisibility(View.VISIBLE);
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      }
      default:
         try {
            ((AlertDialog)((ViewGroup)this.first).getTag()).dismiss();
            BroadcastInvitations.sendInvitation((BroadcastInvitations)this.target, (Participant)this.third, SessionState.DEFAULT.account, (List)this.second, ((AppCompatEditText)this.fourth).getText().toString());
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
      }

   }
}
