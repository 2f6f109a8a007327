/*
 * Runs a word game and an emoji or photo puzzle on top of a live broadcast, with both sides
 * talking through tagged notices whose wg_action is new, update, enabledisable, reply, charge,
 * bravo or buy. An instance with microphoneOn set defines a round through showDefinitionDialog and
 * startGame, then sends it out with sendNewGame, sendUpdateGame and sendEnableDisable. An instance
 * without it applies incoming notices in handleServerMessage, which parses them through
 * settingsHolder and redraws through showGameView and resetBoard. Shared state includes gameState,
 * gameMode (its loaded flag picks "PZ" over "WG"), the try counter, pendingCount and the two
 * answer queues. showGameView must run before resetBoard, updateTimerAndAuto or layoutModerators
 * touch rootLayout or letterLayout.
 */
package app.broadcast.game;

import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastPanel;
import app.candy.CandyBoardAnimator;
import app.call.ClickDispatcher;
import app.util.ActionClickListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.RegexPatterns;
import app.util.StoryElementCodec;
import app.util.ViewHelper;
import app.dialogs.DialogManager;
import animation.reaction.BroadcastEffects;
import app.ui.ActionClickListener2;
import app.ui.ActionClickListener5;
import app.ui.ShowHandler;
import app.ui.ClickActionHandler;
import app.ui.ChangeWatcher;
import app.ui.KeyboardDismissListener;
import app.ui.InputWatcher;

import app.ui.TouchDispatcher;
import app.base2.CoinDialogs;
import app.base2.SessionState;
import app.storage.ImageLoader;
import helpers.ValueUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.MediaItem2;
import com.mobile.eris.profile.DialogDismissListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class WordGameController extends BroadcastWordGame {

	/**
	 * Wait time the host typed in, or -1 when none is saved; updateDiamondInput then falls back to
	 * the default for the current difficulty.
	 */
	public int savedWaitTime;
	public View waitTimeWrapper;
	public AppCompatEditText waitTimeEditText;
	public RadioGroup difficultyRadioGroup;
	/**
	 * difficultyLevel runs 0 to 3 and picks the defaults in updateDiamondInput and
	 * updateOpenLetterCount; remainingOpenLetters of -1 means no custom open-piece count is
	 * pending.
	 */
	public int difficultyLevel, prizeDiamonds, hintDiamonds, savedPrizeDiamonds, remainingOpenLetters, puzzleMode;
	public AppCompatEditText answerEditText, questionEditText;
	public TextView diamondOpenLettersText;
	public View galleryView;
	public ImageView photoView;
	public ImageView gameIcon;
	public TextView definitionOneText, definitionTwoText;
	public TextView infoOpenLetterText, orText, titleText;

	/**
	 * Starts with no saved wait time. settingsHolder gets this controller and gameMode because
	 * sendEnableDisable casts its owner and helper back to exactly those types.
	 */
	WordGameController(BroadcastPanel c, boolean mic) {
		super(c, mic);
		this.savedWaitTime = -1;
		this.gameMode = new EmojiPuzzle(this);
		this.settingsHolder = new CallbackTask(11, this, gameMode, null, false);
	}

	/**
	 * Dispatches one incoming notice on its wg_action tag. Every branch is wrapped in a single
	 * try, so a malformed number or a missing tag is reported and also skips the advanceTurn call
	 * at the end. Unknown actions fall through and only call advanceTurn.
	 */
	public final void handleServerMessage(ChatMessage2 msg, String sucsuz) {
		try {
			String action = AppUtils.extractTag(sucsuz, "<wg_action>");
			if ("enabledisable".equals(action)) {
				// ended takes the value of the wg_enabled tag and is then used both as the game
				// type flag and as the layout switch for the moderator list.
				this.ended = "true".equals(AppUtils.extractTag(sucsuz, "<wg_enabled>"));
				if (!this.microphoneOn) {
					this.setGameType(this.ended);
					// On disable, the round is closed with state 3 when the current type ("PZ" or
					// "WG") equals layoutModeratorList, otherwise with state 4, and startGame is
					// then called for the same type.
					if (!this.ended) {
						String gt = this.gameMode.loaded ? "PZ" : "WG";
						this.controller.getPrivateRequestHelper().onRoundEnd(gt.equals(this.controller.getPrivateRequestHelper().layoutModeratorList) ? 3 : 4, false);
						this.controller.getPrivateRequestHelper().startGame(this.gameMode.loaded ? "PZ" : "WG", null, null);
					}
				}
				this.layoutModerators(this.ended);
			} else if ("update".equals(action) || "new".equals(action)) {
				if (!this.microphoneOn) {
					boolean isNewGame = "new".equals(action);
					String gameType = this.gameMode.loaded ? "PZ" : "WG";
					if (isNewGame) {
						this.controller.getPrivateRequestHelper().onRoundEnd(gameType.equals(this.controller.getPrivateRequestHelper().layoutModeratorList) ? 3 : 4, false);
					}
					// The answer and solved flag are captured before parseWordGame overwrites
					// gameState, so the code below can tell what the notice changed.
					String oldText = null;
					boolean wasEnded = false;
					if (this.gameState != null) {
						oldText = this.gameState.answer;
						wasEnded = this.gameState.solved;
					}
					this.settingsHolder.parseWordGame(sucsuz, isNewGame);
					// The turn timer restarts only when the solved flag flips, and runs again only
					// if the round is now solved; an update that leaves solved unchanged keeps the
					// running timer.
					if (this.gameState != null && wasEnded != this.gameState.solved) {
						this.cancelTurnTimer();
						if (this.gameState.solved) {
							this.startTurnTimer();
						}
					}
					if (isNewGame) {
						this.controller.getPrivateRequestHelper().startGame(gameType, null, null);
					}
					this.showGameView(isNewGame);
					// syncLetters gets the old and the new masked answer so it can act on letters
					// that were revealed between the two notices.
					this.syncLetters(oldText, this.gameState.answer);
					if (isNewGame) {
						this.ended = true;
						this.layoutModerators(true);
						this.restoreTryCount();
						this.rebuildMembers();
						// If any position in the full letters differs from the masked letters
						// (ignoring case), the board is rebuilt a second time after showGameView
						// already did so. Example: letters [C,A,T] and masked [*,A,*] differ at
						// index 0, so resetBoard runs and the loop stops.
						if (!this.isGameOver() && this.gameState.letters != null && this.gameState.maskedLetters != null && this.gameState.letters.size() == this.gameState.maskedLetters.size()) {
							for (int i = 0; i < this.gameState.letters.size(); i++) {
								String a = (String) this.gameState.letters.get(i);
								String b = (String) this.gameState.maskedLetters.get(i);
								if (!a.equalsIgnoreCase(b)) {
									this.resetBoard();
									break;
								}
							}
						}
						this.rootLayout.post(new DelayedRunnable(this, 2));
						this.refreshAnswerState();
						if (!this.isGameOver()) {
							this.playSound("start", 9991);
							this.controller.messageSender.updateConfigTimer(this.gameMode.loaded);
						}
					} else {
						this.refreshAnswerState();
					}
					this.refreshWinners(false);
				}
			} else if ("reply".equals(action)) {
				if (!this.isGameOver()) {
					// A reply is used only when it has no timestamp or its timestamp matches the
					// current gameState.id, so replies to an older round are dropped. In puzzle
					// mode only the RC and RU types pass.
					QuestionEntry entry = this.settingsHolder.parseReply(sucsuz, msg, sucsuz, false);
					if ((entry.timestamp == null || entry.timestamp.equals(this.gameState.id))
							&& (!this.gameMode.loaded || "RC".equals(entry.avatarUrl) || "RU".equals(entry.avatarUrl))) {
						if (!"RU".equals(entry.avatarUrl)) {
							this.queueAnswer(entry);
						} else {
							// RU replies go to pendingAnswers under the same lock that queueAnswer
							// holds, so both queues change under a single monitor.
							synchronized (this) {
								if (this.gameMode.loaded) {
									this.pendingAnswers.push(entry);
									this.gameMode.showNextAnswer(this.pendingAnswers);
								}
							}
						}
					}
				}
			} else if ("charge".equals(action)) {
				if (!this.microphoneOn) {
					// A charge notice carries the amount and the winner. A receiver without
					// microphoneOn lowers the broadcast total shown here, because the sender
					// already lowered its own copy in onQueueItem.
					int chargeDiamond = Integer.parseInt(AppUtils.extractTag(sucsuz, "<wg_diamond>"));
					Long winningProfileId = Long.parseLong(AppUtils.extractTag(sucsuz, "<wg_winprofileid>"));
					if (this.controller.broadcast.getDiamonds() != null && this.controller.broadcast.getDiamonds() >= chargeDiamond) {
						this.controller.broadcast.setDiamonds(this.controller.broadcast.getDiamonds() - chargeDiamond);
						this.controller.updateCounts();
					}
					if (SessionState.DEFAULT.account.getUserId().equals(winningProfileId)) {
						// The winner is credited the charge minus what calculateDiamonds returns
						// for it. A missing DiamondAmount or a null amount starts from 0, so the
						// credit is never added to null.
						int diamond = chargeDiamond - BroadcastWordGame.calculateDiamonds(chargeDiamond);
						DiamondAmount diamondAmount = SessionState.DEFAULT.account.getDiamondAmount();
						if (diamondAmount == null) {
							diamondAmount = new DiamondAmount(0);
						}
						if (diamondAmount.getAmount() == null) {
							diamondAmount.setAmount(0);
						}
						diamondAmount.setAmount(diamondAmount.getAmount() + diamond);
						SessionState.DEFAULT.account.setDiamondAmount(diamondAmount);
					}
				}
			} else if ("bravo".equals(action)) {
				// A bravo overlay only appears once the game is over, and a buy is only applied
				// while it is still running.
				if (this.isGameOver()) {
					String nick = AppUtils.extractTag(sucsuz, "<wg_bravo>");
					this.showImageOverlay(msg, nick);
				}
			} else if ("buy".equals(action) && !this.isGameOver()) {
				this.handleBuy(msg, sucsuz);
			}
			this.advanceTurn();
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Either processes the reply at once or parks it in waitingQueue. It is synchronized so that
	 * the dequeuing flag and the queue are not changed halfway by the RU path in
	 * handleServerMessage.
	 */
	public final synchronized void queueAnswer(QuestionEntry entry) {
		// In puzzle mode with a countdown running, the reply is stamped with the seconds already
		// used. Example: pendingCount 30 and countdown 12 give level 18.
		if (this.gameMode.loaded && this.gameState.countdown > 0) {
			entry.level = this.pendingCount - this.gameState.countdown;
		}
		// Only the first reply after the countdown reaches zero is processed directly. It sets
		// dequeuing, and every later reply waits in the queue until that flag is cleared
		// elsewhere.
		if (!this.dequeuing && this.gameState.countdown <= 0) {
			this.dequeuing = true;
			this.processAnswer(entry);
		} else {
			// While the countdown runs, earlier entries from the same player are removed before
			// the new one is pushed, so each player keeps only their latest reply. After the
			// countdown no such pruning happens.
			if (this.gameState.countdown > 0) {
				ArrayList<QuestionEntry> removeList = new ArrayList<>();
				for (int i = 0; i < this.waitingQueue.size(); ++i) {
					QuestionEntry queueEntry = (QuestionEntry) this.waitingQueue.get(i);
					if (entry.player.getId().equals(queueEntry.player.getId())) {
						removeList.add(queueEntry);
					}
				}
				for (QuestionEntry item : removeList) {
					this.waitingQueue.remove(item);
				}
			}
			this.waitingQueue.push(entry);
			this.refreshQueue(false, false);
		}
	}

	/**
	 * Spending counts as locked only when the broadcast has settings, they are restricted, and the
	 * broadcast is not private. Missing settings mean not locked.
	 */
	public final boolean isSpendingLocked() {
		return this.controller.broadcast.getSettings() != null && this.controller.broadcast.getSettings().isRestricted() && !this.controller.broadcast.isPrivate();
	}

	@Override
	public final void onQueueItem(QuestionEntry entry, int diamond) {
		if (this.controller.broadcast.getDiamonds() != null && this.controller.broadcast.getDiamonds() >= diamond) {
			if (diamond > 0) {
				BroadcastMessageHandler messageSender = this.controller.requestManager;
				String buf = new StringBuffer("<wg_action>charge</wg_action>").append("<wg_diamond>" + diamond + "</wg_diamond>").append("<wg_winprofileid>" + entry.player.getPersonId() + "</wg_winprofileid>").toString();
				messageSender.sendNotice(buf);
				entry.charged = true;
				int diamondLeft = this.controller.broadcast.getDiamonds() - diamond;
				this.controller.broadcast.setDiamonds(diamondLeft);
				this.controller.updateCounts();
			}
		} else {
			String errorMessage = AppUtils.getString(R.string.broadcast_wordgame_error_enoughdiamond, String.valueOf(this.gameState.diamond));
			this.activity.showToast(errorMessage);
		}
	}

	@Override
	public final void sendBravo(String text) {
		BroadcastMessageHandler messageSender = this.controller.requestManager;
		String buf = new StringBuffer("<wg_action>bravo</wg_action>").append("<wg_bravo>" + text + "</wg_bravo>").append("<wg_notify>all</wg_notify>").toString();
		messageSender.sendNotice(buf);
	}

	/**
	 * Reads back the "<gameId>_<count>" value written by saveTryCount and restores the counter
	 * only when the id matches the current round. Example: stored "7_3" with gameState.id 7 sets
	 * counter to 3, and any other id leaves the counter alone.
	 */
	public final void restoreTryCount() {
		if (this.gameState != null && this.gameState.id != null) {
			String stored = ((ImageLoader) MainActivity.services.settingsStore).readSetting("BROADCAST_WORDGAME_TRYCOUNT");
			if (!AppUtils.isBlank(stored) && stored.contains("_")) {
				String currentWinner = String.valueOf(this.gameState.id);
				String[] parts = stored.split("_");
				String winner = parts[0];
				String count = parts[1];
				if (currentWinner.equals(winner)) {
					this.counter = Integer.parseInt(count);
				}
			}
		}
	}

	/**
	 * Marks the broadcast's active game as "PZ" or "WG" when state is true, and clears it
	 * otherwise.
	 */
	public final void setGameType(boolean state) {
		if (state) {
			String type = this.gameMode.loaded ? "PZ" : "WG";
			this.controller.broadcast.setActiveGame(type);
		} else {
			this.controller.broadcast.setActiveGame(null);
		}
	}

	/**
	 * When updateStatus is set, the sound flag is toggled and animating is set. From then on the
	 * automatic path (updateStatus false) no longer overrides the user's choice. Without a user
	 * choice, sound is on for an instance without microphoneOn, or for one with a wired headset.
	 */
	public final void updateSoundIcon(ImageView imageView, boolean updateStatus) {
		try {
			if (updateStatus) {
				soundEnabled = !soundEnabled;
				animating = true;
			} else if (!animating) {
				soundEnabled = !this.microphoneOn || this.audioManager.isWiredHeadsetOn();
			}

			// Turning sound off also cancels pending messages, so queued sounds stop along with
			// the icon change.
			if (!soundEnabled) {
				imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_sound_off));
				this.cancelMessages();
			} else {
				imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_sound_on));
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Fills the wait-time field with the saved value, or with a default per difficulty: 45, 80,
	 * 125 and 150 for levels 0 to 3, and 0 for any other level.
	 */
	public final void updateDiamondInput() {
		int defaultValue = 0;
		if (this.difficultyLevel == 0) {
			defaultValue = 45;
		} else if (this.difficultyLevel == 1) {
			defaultValue = 80;
		} else if (this.difficultyLevel == 2) {
			defaultValue = 125;
		} else if (this.difficultyLevel == 3) {
			defaultValue = 150;
		}
		int value = this.savedWaitTime != -1 ? this.savedWaitTime : defaultValue;
		this.waitTimeEditText.setText(String.valueOf(value));
	}

	/**
	 * Only hidden positions (masked as '*') can be bought. A cost of -1 from getBuyableLetterCost
	 * means this user may not buy more and shows an info dialog. Otherwise a coin-required dialog
	 * runs CandyBoardAnimator with the index and cost once confirmed.
	 */
	public final void confirmBuyLetter(int index) {
		try {
			String letter = (String) this.gameState.maskedLetters.get(index);
			if (letter.equals(String.valueOf('*'))) {
				int diamond = this.getBuyableLetterCost();
				if (diamond < 0) {
					String errorMessage = AppUtils.getString(R.string.broadcast_wordgame_error_buy_letter);
					DialogManager.showInfoDialog(errorMessage);
				} else {
					AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this.activity, R.style.RoundedDialog);
					dialogbuilder.setTitle(AppUtils.getString(R.string.general_confirmation));
					dialogbuilder.setMessage(AppUtils.getString(R.string.broadcast_wordgame_confirm_buy_letter, String.valueOf(diamond)));
					CoinDialogs.INSTANCE.showCoinRequired(diamond, AppUtils.getString(R.string.general_confirmation), AppUtils.getString(R.string.broadcast_wordgame_confirm_buy_letter, String.valueOf(diamond)), AppUtils.getString(R.string.general_okay), "wordgame", new CandyBoardAnimator(this, index, diamond));
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Builds the host's setup dialog and stores its views in fields, because updateDiamondInput,
	 * applyGameTypeUi and updateOpenLetterCount write to those fields. It must therefore run
	 * before any of them. updateMode picks puzzle (true) or word game (false) through
	 * applyGameTypeUi.
	 */
	public final void showDefinitionDialog(boolean updateMode) {
		AppCompatButton askButton;
		// An older setup dialog is closed first, since confirmDialog is replaced below and the old
		// one could not be dismissed afterwards.
		if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
			this.confirmDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.RoundedDialogNoTitle);
		LayoutInflater inflater = this.activity.getLayoutInflater();
		View nickView = inflater.inflate(R.layout.broadcast_wordgame_definition, null);
		askButton = (AppCompatButton) nickView.findViewById(R.id.broadcast_wordgame_definition_startgame);
		this.questionEditText = (AppCompatEditText) nickView.findViewById(R.id.broadcast_wordgame_definition_question);
		this.answerEditText = (AppCompatEditText) nickView.findViewById(R.id.broadcast_wordgame_definition_answer);
		AppCompatEditText prizeEditText = (AppCompatEditText) nickView.findViewById(R.id.broadcast_wordgame_definition_diamond);
		final AppCompatEditText newsEditText = (AppCompatEditText) nickView.findViewById(R.id.broadcast_wordgame_definition_time);
		final TextView errorText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_error);
		final TextView infoText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_transfer_info);
		TextView loadQuestionText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_archive);
		final TextView questionLetterText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_open_letter_count);
		this.diamondOpenLettersText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_diamond_open_letters);
		this.infoOpenLetterText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_info_open_letter);
		this.difficultyRadioGroup = (RadioGroup) nickView.findViewById(R.id.broadcast_wordgame_definition_radiogroup);
		this.gameIcon = (ImageView) nickView.findViewById(R.id.broadcast_wordgame_definition_icon);
		this.definitionOneText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_def1);
		this.definitionTwoText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_def2);
		this.titleText = (TextView) nickView.findViewById(R.id.broadcast_game_definition_title);
		this.orText = (TextView) nickView.findViewById(R.id.broadcast_wordgame_definition_or);
		this.galleryView = nickView.findViewById(R.id.broadcast_wordgame_definition_gallery);
		this.photoView = (ImageView) nickView.findViewById(R.id.broadcast_wordgame_definition_photo);

		this.waitTimeWrapper = nickView.findViewById(R.id.broadcast_wordgame_definition_waittime_wrapper);
		this.waitTimeEditText = (AppCompatEditText) nickView.findViewById(R.id.broadcast_wordgame_definition_waittime);

		nickView.findViewById(R.id.broadcast_game_wrapper).setOnClickListener(new StepClickListener(this, 10));

		// The listener is attached before the preset check(), so check() notifies it whenever it
		// changes the selection.
		this.difficultyRadioGroup.setOnCheckedChangeListener(new DifficultyListener(this, questionLetterText));

		if (this.difficultyLevel == 0) {
			this.difficultyRadioGroup.check(R.id.broadcast_wordgame_definition_radio_easy);
		} else if (this.difficultyLevel == 1) {
			this.difficultyRadioGroup.check(R.id.broadcast_wordgame_definition_radio_normal);
		} else if (this.difficultyLevel == 2) {
			this.difficultyRadioGroup.check(R.id.broadcast_wordgame_definition_radio_hard);
		} else if (this.difficultyLevel == 3) {
			this.difficultyRadioGroup.check(R.id.broadcast_wordgame_definition_radio_veryhard);
		}

		// The difficulty must be preselected before this call, because the default wait time
		// depends on difficultyLevel.
		this.updateDiamondInput();

		// Setting the game type here also sets gameMode.loaded and clears any chosen photo, so
		// reopening the dialog starts without a photo.
		this.applyGameTypeUi(updateMode);

		this.updateOpenLetterCount(questionLetterText);
		// A prize of 0 or less leaves the field empty.
		int savedPrize = this.savedPrizeDiamonds;
		if (savedPrize > 0) {
			prizeEditText.setText(String.valueOf(savedPrize));
		}
		prizeEditText.setOnTouchListener(new EditTextTouchListener(prizeEditText, 0));
		prizeEditText.addTextChangedListener(new InputWatcher(prizeEditText, 5, this));
		questionLetterText.setOnTouchListener(new TouchDispatcher(questionLetterText, 11));
		questionLetterText.addTextChangedListener(new InputWatcher(questionLetterText, 6, this));
		this.waitTimeEditText.setOnTouchListener(new TouchDispatcher(this, 12));
		this.waitTimeEditText.addTextChangedListener(new InputTextWatcher(this));
		this.answerEditText.addTextChangedListener(new AnswerTextWatcher(this, prizeEditText, newsEditText, infoText, questionLetterText));
		askButton.setOnClickListener(new ActionClickListener5(this, prizeEditText, newsEditText, questionLetterText, errorText, 5));
		nickView.findViewById(R.id.broadcast_wordgame_definition_cancel).setOnClickListener(new StepClickListener(this, 0));

		// The archive link appears only when this user has stored questions under their own key,
		// the same key that saveQuestions writes.
		String archived = ((ImageLoader) MainActivity.services.settingsStore).readSetting("BROADCAST_WORDGAME_QUESTIONS_" + SessionState.DEFAULT.account.getUserId());
		if (!AppUtils.isBlank(archived)) {
			loadQuestionText.setOnClickListener(new StepClickListener(this, 1));
			loadQuestionText.setVisibility(View.VISIBLE);
		}

		builder.setView(nickView);
		this.confirmDialog = builder.create();
		this.confirmDialog.show();
		this.confirmDialog.getWindow().setSoftInputMode(16);
	}

	/**
	 * Stores the counter as "<gameId>_<count>" under one shared key, so only the latest round's
	 * try count is kept.
	 */
	public final void saveTryCount() {
		if (this.gameState != null && this.gameState.id != null) {
			((ImageLoader) MainActivity.services.settingsStore).saveSetting("BROADCAST_WORDGAME_TRYCOUNT", ValueUtils.builderOf(String.valueOf(this.gameState.id), "_").append(this.counter).toString());
		}
	}

	/**
	 * Blocks sending when microphoneOn is set and spending is locked. It ends the round with state
	 * 1, shows a toast and returns true, and the send methods then skip their notice.
	 */
	public final boolean blockIfPrivateOnly() {
		if (this.microphoneOn && this.isSpendingLocked()) {
			this.controller.getPrivateRequestHelper().onRoundEnd(1, true);
			String privateOnlyMsg = AppUtils.getString(R.string.broadcast_wordgame_error_privateonly);
			this.activity.showToast(privateOnlyMsg);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tears down the game view and resets per-round state, but only if rootLayout is still
	 * attached. The queues are cleared and advanceTurn runs in every case, so a second call is
	 * harmless for the queues.
	 */
	public final void closeGame(boolean keepMode) {
		try {
			if (this.rootLayout != null && this.rootLayout.getParent() != null) {
				if (this.gameState != null) {
					// The round is marked finished and any unpaid correct answer is charged before
					// the timers stop and the view goes away.
					this.gameState.finished = true;
				}
				this.chargePendingWinner();
				this.cancelTurnTimer();
				this.cancelMessages();
				((RelativeLayout) this.rootLayout.getParent()).removeView(this.rootLayout);
				EmojiPuzzle mode = this.gameMode;
				// The puzzle answer strip is emptied and hidden, and loaded is reset, so the next
				// round starts as a word game unless the setup dialog picks a puzzle again.
				if (mode != null) {
					mode.loaded = false;
					View gameRoot = mode.gameState.rootLayout;
					if (gameRoot != null) {
						LinearLayout answerLayout = (LinearLayout) gameRoot.findViewById(R.id.broadcast_wordgame_puzzle_answer_layout);
						answerLayout.removeAllViews();
						((View) answerLayout.getParent()).setVisibility(View.GONE);
					}
				}
				this.rootLayout = null;
				this.status = null;
				this.counter = 0;
				this.pendingCount = 0;
				this.ended = false;
				this.cancelMessages();
				// Only with microphoneOn and keepMode is the disabled state broadcast; ended is
				// already false here, so viewers receive enabled=false.
				if (this.microphoneOn && keepMode) {
					this.setGameType(this.ended);
					this.sendEnableDisable();
				}
				this.clearAnimations();
			}

			this.advanceTurn();
			this.waitingQueue.clear();
			this.pendingAnswers.clear();
			this.refreshQueue(true, false);
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Returns true only in puzzle mode after writing the open-piece count, and false for the word
	 * game or on error. A pending count at or above the cap for the level (9, 16, 25, 36 for
	 * levels 0 to 3) is replaced by that level's default (1, 3, 5, 7) and cleared to -1.
	 */
	public final boolean updateOpenLetterCount(TextView questionLetterText) {
		try {
			if (this.gameMode.loaded) {
				if (this.remainingOpenLetters > -1) {
					boolean resetLetters = false;
					// Example: level 1 with 16 pending shows 3 and clears the pending value; level
					// 1 with 4 pending shows 4 and keeps it.
					if (this.difficultyLevel == 0 && this.remainingOpenLetters >= 9) {
						this.remainingOpenLetters = 1;
						resetLetters = true;
					}
					if (this.difficultyLevel == 1 && this.remainingOpenLetters >= 16) {
						this.remainingOpenLetters = 3;
						resetLetters = true;
					}
					if (this.difficultyLevel == 2 && this.remainingOpenLetters >= 25) {
						this.remainingOpenLetters = 5;
						resetLetters = true;
					}
					if (this.difficultyLevel == 3 && this.remainingOpenLetters >= 36) {
						this.remainingOpenLetters = 7;
						resetLetters = true;
					}
					questionLetterText.setText(String.valueOf(this.remainingOpenLetters));
					if (resetLetters) {
						this.remainingOpenLetters = -1;
						return true;
					}
				} else {
					// With no pending count, the level default is shown; a level outside 0 to 3
					// leaves the text unchanged.
					if (this.difficultyLevel == 0) {
						questionLetterText.setText(String.valueOf(1));
						return true;
					}
					if (this.difficultyLevel == 1) {
						questionLetterText.setText(String.valueOf(3));
						return true;
					}
					if (this.difficultyLevel == 2) {
						questionLetterText.setText(String.valueOf(5));
						return true;
					}
					if (this.difficultyLevel == 3) {
						questionLetterText.setText(String.valueOf(7));
					}
				}
				return true;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
		return false;
	}

	/**
	 * Keeps a newest-first archive of "name^answer" entries joined by "|" under a per-user key.
	 * Names and answers must not contain "^" or "|", since loadQuestionArchive splits on them. If
	 * anything fails, the whole stored archive is removed.
	 */
	public final void saveQuestions() {
		String settingName = null;
		ImageLoader imageLoader = null;
		try {
			imageLoader = (ImageLoader) MainActivity.services.settingsStore;
			settingName = "BROADCAST_WORDGAME_QUESTIONS_" + SessionState.DEFAULT.account.getUserId();
			String stored = imageLoader.readSetting(settingName);
			String gameName = this.gameState.question;

			// Puzzle entries are named by a type prefix ("1&" for emoji rounds marked "E", "2&"
			// for photo rounds marked "P"), the puzzle title and the answer.
			if (this.gameMode.loaded) {
				String prefix = "";
				String suffix = " " + this.gameState.input;
				if ("E".equals(this.gameState.hint)) {
					prefix = "1&";
				} else if ("P".equals(this.gameState.hint)) {
					prefix = "2&";
				}
				gameName = prefix + AppUtils.getString(R.string.broadcast_wordgame_puzzle_title) + suffix;
			}

			String question = gameName + "^" + this.gameState.input;
			if (!AppUtils.isBlank(stored)) {
				// Any older entry with the same name is removed before the rest is appended, so
				// saving a question again moves it to the front instead of duplicating it.
				question = question + "|" + removeQuestionPart(stored, gameName);
				int countQuestion = AppUtils.countMatches(question, "\\|");
				// Only one entry is dropped per save, which is enough because each save adds
				// exactly one.
				if (countQuestion > 50) {
					// keep the archive bounded by dropping the oldest entry
					question = question.substring(0, question.lastIndexOf("|"));
				}
			}

			imageLoader.saveSetting(settingName, question);
		} catch (Exception e) {
			if (imageLoader != null) {
				imageLoader.removeSetting(settingName);
			}
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Removes the first entry whose name is exactly question, matched at the start or right after
	 * a "|", so a name that is only a suffix of another does not match. Example: "A^x|B^y|C^z"
	 * without "B" finds "|B^" at 3, starts at 4, ends at the "|" at 7 and gives "A^x|C^z".
	 */
	public static String removeQuestionPart(String stored, String question) {
		try {
			String prefix;

			prefix = question + "^";
			int prefPos = stored.startsWith(prefix) ? 0 : stored.indexOf("|" + prefix);
			if (prefPos == -1) {
				return stored;
			}
			if (!stored.startsWith(prefix)) {
				prefPos++;
			}

			int closePos = stored.indexOf("|", prefPos);
			if (closePos != -1) {
				stored = stored.substring(0, prefPos) + stored.substring(closePos + 1);
			} else {
				stored = stored.substring(0, prefPos);
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
		return stored;
	}

	/**
	 * Uppercases the answer and wraps it in a font tag of the given colour; when underline is
	 * false, the text is also put in italics.
	 */
	public static String formatAnswerHtml(String answer, String color, boolean underline) {
		answer = answer.toUpperCase();
		String open;
		String close;
		if (underline) {
			open = "\">";
			close = "</font>";
		} else {
			open = "\"><i>";
			close = "</i></font>";
		}
		return ValueUtils.buildFiveStrings("<font color=\"", color, open, answer, close).toString();
	}

	/**
	 * Returns the archive as name-to-answer pairs in stored order, which is newest first. Entries
	 * without "^" are skipped, and a repeated name keeps its first position but takes the later
	 * value. Returns null when nothing is stored or on error, and callers check for null.
	 */
	public static LinkedHashMap<String, String> loadQuestionArchive() {
		try {
			String settingName = "BROADCAST_WORDGAME_QUESTIONS_" + SessionState.DEFAULT.account.getUserId();
			String stored = ((ImageLoader) MainActivity.services.settingsStore).readSetting(settingName);
			if (!AppUtils.isBlank(stored)) {
				LinkedHashMap<String, String> questionMap = new LinkedHashMap<>();
				String[] split = stored.split("\\|");

				for (int i = 0; i < split.length; ++i) {
					String question = split[i];
					String[] q = question.split("\\^");
					if (q.length > 1) {
						questionMap.put(q[0], q[1]);
					}
				}
				return questionMap;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

		return null;
	}

	/**
	 * The list is filled only when the archive has entries, and the dialog is capped at 70% of the
	 * screen height (1400 px on a 2000 px screen). The adapter gets the dialog after show(), so it
	 * can dismiss it once a question is picked.
	 */
	public static void showArchiveDialog(WordGameController controller, AppCompatEditText promptEditText, AppCompatEditText answerEditText) {
		final Activity activity = controller.activity;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
			LayoutInflater inflater = activity.getLayoutInflater();
			ArchiveAdapter adapter = null;
			ConstraintLayout confirmView = (ConstraintLayout) inflater.inflate(R.layout.broadcast_wordgame_archive, null);
			Point screen = AppUtils.getScreenSize(activity);
			int maxAllowedHeight = Math.round((float) screen.y * 0.7F);
			LinkedHashMap<String, String> questionMap = loadQuestionArchive();
			if (questionMap != null && questionMap.size() > 0) {
				adapter = new ArchiveAdapter(controller.activity, controller, promptEditText, answerEditText, questionMap);
				ListView listview = (ListView) confirmView.findViewById(R.id.broadcast_wordgame_archive_list);
				listview.setAdapter(adapter);
			}

			builder.setNegativeButton(AppUtils.getString(R.string.general_cancel) + "   ", new DialogDismissListener(4));
			confirmView.setMaxHeight(maxAllowedHeight);
			builder.setView(confirmView);
			AlertDialog adialog = builder.create();
			adialog.show();
			if (adapter != null) {
				adapter.dialog = adialog;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * The dialog is not shown while the activity is finishing, which avoids showing a window for a
	 * dying activity.
	 */
	public static void showCloseConfirm(WordGameController controller) {
		Activity activity = controller.activity;
		try {
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
			AlertDialog dialog = dialogbuilder.setPositiveButton(AppUtils.getString(R.string.general_yes), new app.ui.ActionClickListener(controller, 11)).setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(3)).setTitle(AppUtils.getString(R.string.general_confirmation)).setMessage(AppUtils.getString(R.string.broadcast_wordgame_ask_closing)).create();
			if (!activity.isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Opens a full-screen answer box and keeps it in bannerView so submitAnswer can dismiss it.
	 * The last text sent (status) is prefilled.
	 */
	public static void showAnswerDialog(WordGameController controller) {
		LiveVideoBroadcastActivity activity = controller.activity;
		try {
			controller.bannerView = new FilterDialog(activity, R.style.PopupDialogFullOnKeyboard);
			LayoutInflater inflater = activity.getLayoutInflater();
			View confirmView = inflater.inflate(R.layout.broadcast_wordgame_answer, null);
			ImageView broadcastGameSend = (ImageView) confirmView.findViewById(R.id.broadcast_wordgame_sendanswer);
			AppCompatEditText answerText = (AppCompatEditText) confirmView.findViewById(R.id.broadcast_wordgame_answer_edittext);
			TextView answerError = (TextView) confirmView.findViewById(R.id.broadcast_wordgame_answer_error);
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (!AppUtils.isBlank(controller.status)) {
				answerText.setText(controller.status);
			}

			answerText.addTextChangedListener(new ChangeWatcher(3, answerError, controller, answerText));
			broadcastGameSend.setOnClickListener(new ActionClickListener2(controller, 21, answerError, answerText));
			controller.bannerView.setContentView(confirmView);
			WindowManager.LayoutParams params = controller.bannerView.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			controller.bannerView.getWindow().setAttributes(params);
			controller.bannerView.getWindow().clearFlags(131080);
			controller.bannerView.getWindow().setSoftInputMode(16);
			controller.bannerView.setOnDismissListener(new KeyboardDismissListener(controller, answerText, inputMethodManager, 2));
			controller.bannerView.setOnShowListener(new ShowHandler(controller, 4));
			controller.bannerView.show();
			answerText.requestFocus();
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Hiding the keyboard has its own try, so a failure there still lets the answer be sent.
	 * status keeps the untrimmed text for the next prefill, while the trimmed text is what gets
	 * sent.
	 */
	public static void submitAnswer(WordGameController controller, AppCompatEditText answerText) {
		LiveVideoBroadcastActivity activity = controller.activity;
		try {
			activity.removeKeyboardListeners(R.id.live_video_view);
			try {
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(answerText.getWindowToken(), 0);
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
			controller.bannerView.dismiss();
			controller.status = answerText.getText().toString();
			controller.sendAnswerText(answerText.getText().toString().trim());
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Restarts with the current gameState instead of building a new one. It gets a fresh id from
	 * the shared timestamp counter, which makes older replies fail the id check in
	 * handleServerMessage, and loses the purchases, history and winner. Passing gameState as the
	 * import keeps the question out of the archive.
	 */
	public static void startGameWithPrize(WordGameController controller) {
		BroadcastPanel panel = controller.controller;
		// The prize is checked against the broadcast balance up front; without enough diamonds an
		// info dialog appears and nothing changes.
		if (panel.broadcast.getDiamonds() != null && panel.broadcast.getDiamonds() >= controller.prizeDiamonds) {
			controller.gameState.id = ++BroadcastWordGame.timestamp;
			controller.gameState.purchases = null;
			controller.gameState.answerHistory = null;
			controller.gameState.secondsLeft = controller.hintDiamonds;
			controller.gameState.countdown = controller.pendingCount;
			controller.gameState.diamond = controller.prizeDiamonds;
			controller.gameState.letters = RegexPatterns.splitLetters(controller.gameState.input);
			controller.gameState.answer = BroadcastWordGame.maskText(controller.gameState.input);
			controller.gameState.maskedLetters = controller.buildMaskedLetters();
			controller.gameState.winner = null;
			controller.startGame(null, null, controller.gameMode.loaded ? controller.puzzleMode : 0, 0, 0, 0, controller.gameState);
		} else {
			String errorMessage = AppUtils.getString(R.string.broadcast_wordgame_error_enoughdiamond, String.valueOf(controller.prizeDiamonds));
			DialogManager.showInfoDialog(errorMessage);
		}
	}

	/**
	 * Returns the cost of one more letter for this user, or -1. The allowance is 30% of the hidden
	 * letters rounded, and the user must have bought fewer than that. Example: prize 100 with 10
	 * hidden gives an allowance of 3 and a cost of 100/10*2 = 20. With 2 hidden the allowance is 1
	 * and the cost 100. With 1 or 0 hidden the allowance is 0, so the division never runs.
	 */
	public final int getBuyableLetterCost() {
		try {
			Long userId = SessionState.DEFAULT.account.getUserId();
			int count = 0;
			if (this.gameState.purchases != null && this.gameState.purchases.size() > 0) {
				for (ScoreEntry purchase : (ArrayList<ScoreEntry>) this.gameState.purchases) {
					if (userId.equals(purchase.player.getId())) {
						++count;
					}
				}
			}

			int letterSize = AppUtils.countOccurrences(String.valueOf('*'), this.gameState.maskedLetters);
			int halfOf = Math.round((float) letterSize * 0.3F);
			if (count < halfOf && halfOf > 0) {
				// The division is integer division before the round, and the cost is doubled with
				// a floor of 10. Example: prize 30 with 5 hidden gives 6*2 = 12, and prize 10 with
				// 5 hidden gives 2*2 = 4, raised to 10.
				int diamond = Math.round(this.gameState.diamond / letterSize);
				diamond *= 2;
				if (diamond < 10) {
					diamond = 10;
				}
				return diamond;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

		return -1;
	}

	/**
	 * With buy set, it shows who bought the letter at index and may offer a purchase. Without it,
	 * it goes straight to confirmBuyLetter, or shows the game-over snack bar.
	 */
	public static void showBuyersDialog(WordGameController controller, int index, boolean buy) {
		LiveVideoBroadcastActivity activity = controller.activity;
		if (buy) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
				LayoutInflater inflater = activity.getLayoutInflater();
				View confirmView = inflater.inflate(R.layout.broadcast_wordgame_buyers, null);
				TextView buyText = (TextView) confirmView.findViewById(R.id.broadcast_wordgame_ask_buy_letter);
				// The buy offer appears only for an instance without microphoneOn, while the game
				// runs, on a hidden letter, with a positive cost.
				if (!controller.microphoneOn && !controller.isGameOver()) {
					String letter = (String) controller.gameState.maskedLetters.get(index);
					if (letter.equals(String.valueOf('*'))) {
						int diamond = controller.getBuyableLetterCost();
						if (diamond > 0) {
							buyText.setVisibility(View.VISIBLE);
							buyText.setText(AppUtils.getString(R.string.broadcast_wordgame_confirm_buy_letter, diamond));
							buyText.setOnClickListener(new ClickActionHandler(controller, index, 1, confirmView));
						}
					}
				}
				LinearLayout buyersLayout = (LinearLayout) confirmView.findViewById(R.id.broadcast_wordgame_buyers_layout);
				if (controller.gameState.purchases != null && controller.gameState.purchases.size() > 0) {
					int horizontalMargin = AppUtils.dpToPx(activity, 10);
					for (ScoreEntry purchase : (ArrayList<ScoreEntry>) controller.gameState.purchases) {
						// Only purchases recorded for this position are listed; each row shows the
						// buyer's avatar, a name cut to 15 characters and the column value as
						// "+N".
						if (purchase.row == index) {
							LinearLayout rowLayout1 = new LinearLayout(activity);
							rowLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							rowLayout1.setGravity(Gravity.CENTER_VERTICAL);
							rowLayout1.setOrientation(LinearLayout.HORIZONTAL);
							rowLayout1.setHorizontalGravity(Gravity.CENTER);
							((LinearLayout.LayoutParams) rowLayout1.getLayoutParams()).topMargin = horizontalMargin;
							ImageView avatarImage = new ImageView(activity);
							int imageSize = AppUtils.dpToPx(activity, 45);
							avatarImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
							String avatarUrl = AppHelper.getStorageUrl() + "/image?fileId=" + purchase.player.getFileId() + "&avatarId=" + purchase.player.getAvatarId() + "&personId=" + purchase.player.getId() + "&sex=" + purchase.player.getSex() + "&smallImage=true&circle=true";
							((ImageLoader) MainActivity.services.imageLoader).loadImage(avatarUrl, avatarImage, "circle");
							TextView nameText = new TextView(activity);
							nameText.setText(AppUtils.truncateName(15, purchase.player.getName(), true));
							nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
							nameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							LinearLayout textLayout = new LinearLayout(activity);
							textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							textLayout.setOrientation(LinearLayout.VERTICAL);
							textLayout.setGravity(Gravity.CENTER_VERTICAL);
							((LinearLayout.LayoutParams) textLayout.getLayoutParams()).leftMargin = horizontalMargin;
							TextView amountText = new TextView(activity);
							amountText.setText("+" + String.valueOf(purchase.column));
							amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
							amountText.setTypeface(null, Typeface.BOLD);
							amountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							ImageView iconImage2 = new ImageView(activity);
							int smallIconSize = AppUtils.dpToPx(activity, 20);
							iconImage2.setLayoutParams(new LinearLayout.LayoutParams(smallIconSize, smallIconSize));
							iconImage2.setImageDrawable(activity.getDrawable(R.drawable.icon_coins_yellow));
							((LinearLayout.LayoutParams) iconImage2.getLayoutParams()).leftMargin = AppUtils.dpToPx(activity, 6);
							LinearLayout diamondLayout = new LinearLayout(activity);
							diamondLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							diamondLayout.setOrientation(LinearLayout.HORIZONTAL);
							diamondLayout.setGravity(Gravity.CENTER_VERTICAL);
							diamondLayout.addView(amountText);
							diamondLayout.addView(iconImage2);
							textLayout.addView(nameText);
							textLayout.addView(diamondLayout);
							rowLayout1.addView(avatarImage);
							rowLayout1.addView(textLayout);
							rowLayout1.setOnClickListener(new ClickDispatcher(controller, purchase, 25));
							buyersLayout.addView(rowLayout1);
							// A user who already bought this letter does not see the offer again.
							if (SessionState.DEFAULT.account.getUserId().equals(purchase.player.getId())) {
								buyText.setVisibility(View.GONE);
							}
						}
					}
				}

				builder.setView(confirmView);
				builder.setPositiveButton(R.string.general_okay, new DialogDismissListener(5));
				AlertDialog alertDialog = builder.create();
				// The dialog is stored as the view's tag, because ClickActionHandler only receives
				// confirmView and needs a way to reach the dialog.
				confirmView.setTag(alertDialog);
				alertDialog.show();
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
		} else if (!controller.isGameOver()) {
			controller.confirmBuyLetter(index);
		} else {
			String winnerMessage = AppUtils.getString(R.string.broadcast_wordgame_over);
			activity.showSnackBar(winnerMessage);
		}
	}

	/**
	 * Inflates the refresh, close and finish menu with tinted icons and routes the choices to
	 * GameMenuListener.
	 */
	public static void showGameMenu(WordGameController controller, View anchorView) {
		try {
			PopupMenu dropMenu = ViewHelper.createPopupMenu(controller.activity, anchorView);
			MenuInflater menuInflater = dropMenu.getMenuInflater();
			menuInflater.inflate(R.menu.wordgame_menu, dropMenu.getMenu());
			ViewHelper.setMenuItemIcon(dropMenu.getMenu(), R.id.action_wordgame_refresh, R.drawable.icon_refresh, 8, R.color.monsoon);
			ViewHelper.setMenuItemIcon(dropMenu.getMenu(), R.id.action_wordgame_close, R.drawable.icon_close, 8, R.color.monsoon);
			ViewHelper.setMenuItemIcon(dropMenu.getMenu(), R.id.action_wordgame_finish, R.drawable.icon_exit, 7, R.color.monsoon);
			dropMenu.setOnMenuItemClickListener(new GameMenuListener(controller));
			dropMenu.show();
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Moves the moderator list into the top wrapper in a horizontal row when the flag is true, and
	 * into the bottom wrapper in a vertical column otherwise. Nothing is moved when the list is
	 * already hidden at the bottom and the flag is false, or already visible at the top and the
	 * flag is true.
	 */
	public final void layoutModerators(boolean puzzleMode) {
		AppCompatActivity activity = this.activity;
		try {
			LinearLayout moderators = (LinearLayout) activity.findViewById(R.id.broadcast_moderator_list);
			RelativeLayout moderatorPool = (RelativeLayout) moderators.getParent();
			if (moderatorPool.getId() != R.id.broadcast_moderator_list_wrapper_bottom || puzzleMode || moderators.getVisibility() != View.GONE) {
				if (moderatorPool.getId() == R.id.broadcast_moderator_list_wrapper_top && puzzleMode && moderators.getVisibility() == View.VISIBLE) {
					return;
				}
				// Clearing the old parent detaches the list, so addView on the target does not
				// fail with a view that already has a parent.
				moderatorPool.removeAllViews();
				RelativeLayout target;
				if (puzzleMode) {
					moderators.setOrientation(LinearLayout.HORIZONTAL);
					target = (RelativeLayout) activity.findViewById(R.id.broadcast_moderator_list_wrapper_top);
				} else {
					moderators.setOrientation(LinearLayout.VERTICAL);
					target = (RelativeLayout) activity.findViewById(R.id.broadcast_moderator_list_wrapper_bottom);
				}
				int margin = AppUtils.dpToPx(activity, 4);
				for (int i = 0; i < moderators.getChildCount(); ++i) {
					RelativeLayout moderatorView = (RelativeLayout) moderators.getChildAt(i);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moderatorView.getLayoutParams();
					// Horizontal rows space items with a 4 dp right margin and vertical columns
					// with a 4 dp top margin; the other margin is reset so switching back and
					// forth leaves no leftover spacing.
					if (puzzleMode) {
						params.rightMargin = margin;
						params.topMargin = 0;
					} else {
						params.topMargin = margin;
						params.rightMargin = 0;
					}
				}
				// Setting the same params again makes the changed child margins take effect on the
				// next layout pass.
				moderators.setLayoutParams(moderators.getLayoutParams());
				target.addView(moderators);
				// With the visible list on top, the game panel's top margin is set to 0.
				if (this.rootLayout != null && puzzleMode && moderators.getVisibility() == View.VISIBLE) {
					View gameLayout = this.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gameLayout.getLayoutParams();
					params.topMargin = 0;
					gameLayout.setLayoutParams(params);
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * With microphoneOn set, the first entry in answerHistory is charged the full prize if it was
	 * correct and not yet charged. closeGame calls this so a round closed early still pays its
	 * winner once.
	 */
	public final void chargePendingWinner() {
		try {
			if (this.microphoneOn && this.gameState != null) {
				ArrayList answers = this.gameState.answerHistory;
				if (answers != null && answers.size() > 0) {
					QuestionEntry entry = (QuestionEntry) this.gameState.answerHistory.get(0);
					if (entry.selected && !entry.charged) {
						this.onQueueItem(entry, this.gameState.diamond);
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * From the sixth RC reply on (counter already at 5 or more), sending costs the prize amount
	 * and goes through a coin dialog. The codec holds the text, type and flag to send after
	 * confirmation. Every other case sends at once.
	 */
	public final void sendReplyOrUpdate(String text, String messageType, boolean correct) {
		if ("RC".equals(messageType) && this.counter >= 5) {
			int diamond = this.gameState.diamond;
			String questionMessage = AppUtils.getString(R.string.broadcast_wordgame_looser_sendreply, String.valueOf(diamond));
			StoryElementCodec callback = new StoryElementCodec();
			callback.owner = this;
			callback.parent = text;
			callback.groupChat = correct;
			callback.target = messageType;
			CoinDialogs.INSTANCE.showCoinRequired(
				diamond,
				AppUtils.getString(R.string.general_confirmation),
				questionMessage,
				AppUtils.getString(R.string.general_okay),
				"wordgame",
				callback
			);
		} else {
			this.sendReply(text, messageType, correct);
		}
	}

	/**
	 * Ends the round once the masked answer equals the full answer, ignoring case. endGame gets
	 * true when any answer in the history was marked correct, and false when letters were opened
	 * with no correct answer.
	 */
	public final void refreshAnswerState() {
		if (this.gameState != null && this.gameState.input.equalsIgnoreCase(this.gameState.answer)) {
			boolean verified = false;
			if (this.gameState.answerHistory != null) {
				Iterator iterator = this.gameState.answerHistory.iterator();
				while (iterator.hasNext()) {
					QuestionEntry answer = (QuestionEntry) iterator.next();
					if (answer.selected) {
						verified = true;
						break;
					}
				}
			}
			this.endGame(verified);
		}
	}

	/**
	 * Removes the effect views this game tagged with "wordgame" under the game layout key, first
	 * stopping their animations and detaching listeners so no callback runs on a removed view. The
	 * Lottie view stored as slotLayout's tag is then stopped and the slot detached.
	 */
	public final void clearAnimations() {
		try {
			RelativeLayout container = (RelativeLayout) this.activity.findViewById(R.id.broadcast_gif_animation_view);
			for (int i = 0; i < container.getChildCount(); ++i) {
				View view = container.getChildAt(i);
				if ("wordgame".equals(view.getTag(R.layout.broadcast_wordgame_view))) {
					try {
						if (view.getAnimation() != null) {
							view.getAnimation().setAnimationListener(null);
							view.getAnimation().cancel();
							view.clearAnimation();
						}
					} catch (Exception e) {
						CrashReporter.instance.reportSafely(e, true);
					}
					BroadcastEffects.removeEffectView(container, view, null);
				}
			}

			if (this.slotLayout != null) {
				LottieAnimationView gifView = (LottieAnimationView) this.slotLayout.getTag();
				if (gifView != null) {
					gifView.cancelAnimation();
					this.slotLayout.removeAllViews();
				}

				if (this.slotLayout.getParent() != null) {
					((RelativeLayout) this.slotLayout.getParent()).removeView(this.slotLayout);
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Rebuilds the board from gameState and needs letterLayout, which showGameView sets. A
	 * finished round first shows the full answer by copying it over the masked text and letters.
	 */
	public final void resetBoard() {
		this.letterLayout.removeAllViews();
		if (this.isGameOver()) {
			this.gameState.answer = this.gameState.input;
			this.gameState.maskedLetters = this.gameState.letters;
		}

		EmojiPuzzle mode = this.gameMode;
		// A puzzle drops its cached pieces and reloads the image at a board size of 75 scaled for
		// emoji rounds, or 90 dp for photo rounds; any other hint gives 0. It returns early, so
		// the word grid task below is skipped.
		if (mode.loaded) {
			BroadcastWordGame game = mode.gameState;
			try {
				mode.updateGridSize();
				mode.tagKey = null;
				mode.pieceBitmaps = null;
				int boardSize = 0;
				mode.loading = false;
				mode.lastPuzzleId = null;
				if ("E".equals(game.gameState.hint)) {
					boardSize = mode.scaleDp(75);
				} else if ("P".equals(game.gameState.hint)) {
					boardSize = AppUtils.dpToPx(mode.activity, 90);
				}
				mode.loadPuzzleImage(boardSize, new ImageLoadCallback(mode, 1));
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
			return;
		}
		// The word grid is posted to rootLayout, so it is built after the current layout pass.
		this.rootLayout.post(new WordGameGridTask(this));
	}

	/**
	 * Opens a round. importGame null builds a new GameState from the arguments and saves it to the
	 * archive; otherwise the given state is reused as it is. The parameters map as follows:
	 * puzzleMode to maxOpenLetters, diamond to the prize, levelChange to secondsLeft and
	 * hintDiamonds, extraTime to countdown and pendingCount.
	 */
	public final void startGame(String name, String question, int puzzleMode, int diamond, int levelChange, int extraTime, GameState importGame) {
		BroadcastPanel controller = this.controller;
		try {
			boolean isPuzzle = this.gameMode.loaded;
			String gameType = isPuzzle ? "PZ" : "WG";
			GameBroadcastController switcher = controller.getPrivateRequestHelper();
			int state = gameType.equals(controller.getPrivateRequestHelper().layoutModeratorList) ? 3 : 4;
			switcher.onRoundEnd(state, false);
			this.gameMode.loaded = isPuzzle;
			boolean importMode = importGame != null;
			if (!importMode) {
				this.gameState = new GameState();
				this.gameState.question = name;
				MediaItem2 picture = this.gameMode.photo;
				// A chosen photo supplies the answer from its answer key instead of the typed
				// question.
				this.gameState.input = picture != null ? String.valueOf(picture.getAnswerKey()) : question;
				this.gameState.letters = RegexPatterns.splitLetters(this.gameState.input);
				this.gameState.answer = BroadcastWordGame.maskText(this.gameState.input);
				this.gameState.maskedLetters = this.buildMaskedLetters();
				this.gameState.solved = false;
				this.gameState.diamond = diamond;
				this.gameState.secondsLeft = levelChange;
				this.gameState.maxOpenLetters = puzzleMode;
				this.gameState.maxScore = this.difficultyLevel;
				this.gameState.countdown = extraTime;
				this.prizeDiamonds = diamond;
				this.hintDiamonds = levelChange;
				this.pendingCount = extraTime;
			} else {
				this.gameState = importGame;
				importGame.finished = false;
				this.pendingCount = importGame.countdown;
			}

			EmojiPuzzle mode = this.gameMode;
			if (mode.loaded) {
				if (!importMode) {
					// The hint is set only for a new round, "P" with a photo and "E" without; an
					// imported round keeps its own hint, which resetBoard reads to size the board.
					this.gameState.hint = mode.photo == null ? "E" : "P";
				}

				mode.updateGridSize();
				// One empty answer slot (-1) is added for each open piece, so puzzleMode 3 adds
				// three.
				for (int i = 0; i < puzzleMode; ++i) {
					mode.addAnswerIndex(-1);
				}
			}

			controller.getPrivateRequestHelper().startGame(gameType, null, null);
			// showGameView creates the view and, with microphoneOn set, sends the new-game notice.
			// The archive is saved only after that, and only for a new round.
			this.showGameView(true);
			if (importGame == null) {
				this.saveQuestions();
			}

			this.playSound("start", 9991);
			controller.messageSender.updateConfigTimer(this.gameMode.loaded);
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Creates the game panel once and, on every call, refreshes its texts and rebuilds the board.
	 * It must run before other methods use rootLayout, letterLayout, scoreView or hintView.
	 */
	public final void showGameView(boolean updateMode) {
		LiveVideoBroadcastActivity activity = this.activity;
		try {
			if (this.rootLayout == null) {
				RelativeLayout gameView = (RelativeLayout) activity.findViewById(R.id.broadcast_items_layout);
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				this.rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.broadcast_wordgame_view, null);
				// Index 0 places the game panel beneath the items already in the layout.
				gameView.addView(this.rootLayout, 0);
				this.layoutPanel();
				this.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout).setOnClickListener(new ActionClickListener(18));
				this.ended = true;
				this.dequeuing = false;
				ImageView soundToggle = (ImageView) this.rootLayout.findViewById(R.id.broadcast_wordgame_soundonoff);
				soundToggle.setOnClickListener(new IconClickListener(this, soundToggle, 0));
				this.updateSoundIcon(soundToggle, false);
				// Only with microphoneOn are the control buttons shown. The enabled state goes out
				// first, then the round: a photo puzzle uploads its photo before its callback
				// continues, and other rounds send the new-game notice right away.
				if (this.microphoneOn) {
					if (!this.gameMode.loaded) {
						this.rootLayout.findViewById(R.id.broadcast_wordgame_answerlink).setVisibility(View.GONE);
					} else {
						this.rootLayout.findViewById(R.id.broadcast_wordgame_answerlinktext).setVisibility(View.GONE);
					}
					ImageView moderatorVoteButton = (ImageView) this.rootLayout.findViewById(R.id.broadcast_wordgame_auto);
					ImageView openLetterButton = (ImageView) this.rootLayout.findViewById(R.id.broadcast_wordgame_openletter);
					ImageView moreButton = (ImageView) this.rootLayout.findViewById(R.id.broadcast_wordgame_menu);
					ImageView menuButton = (ImageView) this.rootLayout.findViewById(R.id.broadcast_wordgame_edit);
					moderatorVoteButton.setVisibility(View.VISIBLE);
					menuButton.setVisibility(View.VISIBLE);
					openLetterButton.setVisibility(View.VISIBLE);
					openLetterButton.setOnClickListener(new StepClickListener(this, 3));
					moreButton.setVisibility(View.VISIBLE);
					moreButton.setOnClickListener(new IconClickListener(this, moreButton, 1));
					moderatorVoteButton.setOnClickListener(new StepClickListener(this, 4));
					menuButton.setOnClickListener(new StepClickListener(this, 5));
					this.setGameType(this.ended);
					this.sendEnableDisable();
					if (this.gameMode.loaded && this.gameMode.photo != null) {
						this.gameMode.uploadPhoto(new MultiCallbackListener(this, 7));
					} else {
						this.sendNewGame();
					}
					this.rootLayout.post(new DelayedRunnable(this, 0));
				}
			}

			this.scoreView = (TextView) this.rootLayout.findViewById(R.id.broadcast_wordgame_diamond);
			this.hintView = (TextView) this.rootLayout.findViewById(R.id.broadcast_wordgame_time);
			this.countView = (TextView) this.rootLayout.findViewById(R.id.broadcast_wordgame_question);
			this.letterLayout = (FlexboxLayout) this.rootLayout.findViewById(R.id.broadcast_wordgame_answered);
			if (this.gameMode.loaded) {
				this.rootLayout.findViewById(R.id.broadcast_wordgame_row2).setVisibility(View.GONE);
			} else {
				this.rootLayout.findViewById(R.id.broadcast_wordgame_questionicon).setOnClickListener(new StepClickListener(this, 6));
			}

			this.scoreView.setText(String.valueOf(this.gameState.diamond));
			this.hintView.setText(BroadcastWordGame.formatTime(this.gameState.secondsLeft));
			this.updateTimerAndAuto();
			this.countView.setText(this.gameState.question);
			View answerLink = this.rootLayout.findViewById(R.id.broadcast_wordgame_answerlink);
			TextView answerLinkText = (TextView) this.rootLayout.findViewById(R.id.broadcast_wordgame_answerlinktext);
			// With microphoneOn set, or after game over, the answer text is hidden; only a running
			// puzzle gets the step 9 click on the link. Otherwise viewers get a "solve" or "write
			// answer" link depending on the mode.
			if (this.microphoneOn || this.isGameOver()) {
				if (!this.isGameOver() && this.gameMode.loaded) {
					answerLinkText.setVisibility(View.GONE);
					answerLink.setOnClickListener(new StepClickListener(this, 9));
				}
			} else {
				if (this.gameMode.loaded) {
					answerLinkText.setText(AppUtils.getString(R.string.broadcast_wordgame_solvepuzzle));
					answerLink.setOnClickListener(new StepClickListener(this, 7));
				} else {
					answerLinkText.setText(AppUtils.getString(R.string.broadcast_wordgame_writeanswer));
					answerLink.setOnClickListener(new StepClickListener(this, 8));
				}
				answerLinkText.setVisibility(View.VISIBLE);
				answerLink.setVisibility(View.VISIBLE);
			}
			this.resetBoard();
			// For a running round in update mode, DelayedRunnable step 1 runs after 1000 ms with
			// microphoneOn set, and on the next loop pass otherwise.
			if (updateMode && !this.isGameOver()) {
				long delay = this.microphoneOn ? 1000L : 0L;
				new Handler().postDelayed(new DelayedRunnable(this, 1), delay);
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * A solved round shows the stop icon and a yellow timer; otherwise the play icon and a pink
	 * timer. The icon changes only with microphoneOn, and it refetches hintView so it works even
	 * if called on its own.
	 */
	public final void updateTimerAndAuto() {
		ImageView autoButton = (ImageView) this.rootLayout.findViewById(R.id.broadcast_wordgame_auto);
		this.hintView = (TextView) this.rootLayout.findViewById(R.id.broadcast_wordgame_time);
		boolean turnEnded = this.gameState.solved;
		LiveVideoBroadcastActivity activity = this.activity;
		if (turnEnded) {
			if (this.microphoneOn) {
				autoButton.setImageDrawable(activity.getDrawable(R.drawable.icon_media_stop));
			}
			this.hintView.setTextColor(activity.getResources().getColor(R.color.yellow));
		} else {
			if (this.microphoneOn) {
				autoButton.setImageDrawable(activity.getDrawable(R.drawable.icon_media_play));
			}
			this.hintView.setTextColor(activity.getResources().getColor(R.color.material_pink_300));
		}
	}

	/**
	 * Switches the setup dialog between puzzle (true) and word game (false). It sets
	 * gameMode.loaded, clears any photo and the typed answer, and limits the answer to 15
	 * characters in puzzle mode or 50 in word mode. It uses the views stored by
	 * showDefinitionDialog.
	 */
	public final void applyGameTypeUi(boolean updateMode) {
		this.gameMode.loaded = updateMode;
		this.gameMode.photo = null;
		this.answerEditText.setText("");
		LinearLayout.LayoutParams answerParams = (LinearLayout.LayoutParams) this.answerEditText.getLayoutParams();
		this.photoView.setVisibility(View.GONE);
		this.answerEditText.setVisibility(View.VISIBLE);
		if (updateMode) {
			this.waitTimeWrapper.setVisibility(View.VISIBLE);
			this.questionEditText.setVisibility(View.GONE);
			this.orText.setVisibility(View.VISIBLE);
			// In puzzle mode the hidden question field is filled with the puzzle title, so that
			// title becomes the round's name.
			this.questionEditText.setText(AppUtils.getString(R.string.broadcast_wordgame_puzzle_title));
			this.answerEditText.setHint(AppUtils.getString(R.string.broadcast_wordgame_puzzle_typeemoji));
			InputFilter lengthFilter = new InputFilter.LengthFilter(15);
			this.answerEditText.setFilters(new InputFilter[]{lengthFilter});
			this.answerEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
			this.diamondOpenLettersText.setText(AppUtils.getString(R.string.broadcast_wordgame_puzzle_open_pieces));
			this.infoOpenLetterText.setText(AppUtils.getString(R.string.broadcast_wordgame_puzzle_pieces_info));
			answerParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			this.orText.setVisibility(View.VISIBLE);
			this.galleryView.setVisibility(View.VISIBLE);
			// The gallery listener is attached only the first time; the "onclick" tag marks it as
			// already set.
			if (this.galleryView.getTag() == null) {
				this.galleryView.setOnClickListener(new StepClickListener(this, 2));
			}
			this.galleryView.setTag("onclick");
			this.gameIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_puzzle));
			this.definitionOneText.setText(AppUtils.getString(R.string.broadcast_wordgame_puzzle_def1));
			this.definitionTwoText.setText(AppUtils.getString(R.string.broadcast_wordgame_puzzle_def2));
			this.titleText.setText(AppUtils.getString(R.string.broadcast_wordgame_puzzle_title));
			this.difficultyRadioGroup.setVisibility(View.VISIBLE);
		} else {
			this.waitTimeWrapper.setVisibility(View.GONE);
			this.questionEditText.setText("");
			this.orText.setVisibility(View.GONE);
			this.questionEditText.setVisibility(View.VISIBLE);
			this.answerEditText.setHint(AppUtils.getString(R.string.broadcast_wordgame_type_answer));
			InputFilter lengthFilter = new InputFilter.LengthFilter(50);
			this.answerEditText.setFilters(new InputFilter[]{lengthFilter});
			this.answerEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
			this.diamondOpenLettersText.setText(AppUtils.getString(R.string.broadcast_wordgame_diamond_open_letters));
			this.infoOpenLetterText.setText(AppUtils.getString(R.string.broadcast_wordgame_info_open_letter));
			answerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			this.orText.setVisibility(View.GONE);
			this.galleryView.setVisibility(View.GONE);
			this.gameIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_wordgame));
			this.definitionOneText.setText(AppUtils.getString(R.string.broadcast_wordgame_def1));
			this.definitionTwoText.setText(AppUtils.getString(R.string.broadcast_wordgame_def2));
			this.titleText.setText(AppUtils.getString(R.string.broadcast_wordgame));
			this.difficultyRadioGroup.setVisibility(View.GONE);
		}
		this.answerEditText.setLayoutParams(answerParams);
	}

	/**
	 * With microphoneOn set and sending not blocked, sends the full round as a new notice
	 * (buildWordGameXml(true)). The moderator list is laid out even when sending is blocked.
	 */
	public final void sendNewGame() {
		try {
			if (this.microphoneOn) {
				if (!this.blockIfPrivateOnly()) {
					BroadcastMessageHandler messageSender = this.controller.requestManager;
					CallbackTask protocol = this.settingsHolder;
					String buf = new StringBuffer("<wg_action>new</wg_action>").append(protocol.buildWordGameXml(true)).toString();
					messageSender.sendNotice(buf);
				}
				this.layoutModerators(this.ended);
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Sends the round state as an update (buildWordGameXml(false)), under the same microphoneOn
	 * and block checks as sendNewGame.
	 */
	public final void sendUpdateGame() {
		if (this.microphoneOn && !this.blockIfPrivateOnly()) {
			BroadcastMessageHandler messageSender = this.controller.requestManager;
			CallbackTask protocol = this.settingsHolder;
			String buf = new StringBuffer("<wg_action>update</wg_action>").append(protocol.buildWordGameXml(false)).toString();
			messageSender.sendNotice(buf);
		}
	}

	/**
	 * Because of short-circuiting, the block check runs only when enabling, so disabling is always
	 * sent and never shows the private-only toast.
	 */
	public final void sendEnableDisable() {
		if (this.microphoneOn && (!this.ended || !this.blockIfPrivateOnly())) {
			BroadcastMessageHandler messageSender = this.controller.requestManager;
			CallbackTask protocol = this.settingsHolder;
			String buf = new StringBuffer("<wg_action>enabledisable</wg_action>").append("<wg_enabled>" + ((WordGameController) protocol.owner).ended + "</wg_enabled>").append(new StringBuilder("<wg_gtype>").append(((EmojiPuzzle) protocol.helper).loaded ? "PZ" : "WG").append("</wg_gtype>").toString()).toString();
			messageSender.sendNotice(buf);
		}
	}

	/**
	 * Sends an answer typed by a viewer, marked correct when it equals the answer ignoring case,
	 * and ranked by the incremented try counter. The counter is saved at once so restoreTryCount
	 * can recover it for the same round.
	 */
	public final void sendAnswerText(String text) {
		QuestionEntry entry = new QuestionEntry();
		entry.name = text;
		entry.selected = text.equalsIgnoreCase(this.gameState.input);
		entry.rank = ++this.counter;
		this.controller.requestManager.sendNotice(this.settingsHolder.buildReplyActionXml(entry));
		this.saveTryCount();
	}

	/**
	 * Only RC replies use up a try. They increment and persist the counter, which is the counter
	 * sendReplyOrUpdate compares with 5; other types go out with no rank set here.
	 */
	public final void sendReply(String text, String messageType, boolean correct) {
		QuestionEntry entry = new QuestionEntry();
		entry.name = text;
		entry.selected = correct;
		entry.avatarUrl = messageType;
		if ("RC".equals(messageType)) {
			++this.counter;
			entry.rank = this.counter;
		}

		BroadcastMessageHandler messageSender = this.controller.requestManager;
		String buf = this.settingsHolder.buildReplyActionXml(entry);
		messageSender.sendNotice(buf);
		if ("RC".equals(messageType)) {
			this.saveTryCount();
		}
	}

	/**
	 * Does nothing when no media item is given. applyGameTypeUi clears the photo, so
	 * gameMode.photo is set only after it; setting it first would lose the photo. The photo then
	 * takes the place of the typed answer.
	 */
	public final void setPuzzleImage(MediaItem2 animation, File draw) {
		if (animation != null) {
			try {
				this.applyGameTypeUi(true);
				String imagePath = draw.getAbsolutePath();
				((ImageLoader) MainActivity.services.imageLoader).loadImage(imagePath, this.photoView, "loadAsBitmap");
				this.photoView.setVisibility(View.VISIBLE);
				this.answerEditText.setVisibility(View.GONE);
				this.orText.setVisibility(View.GONE);
				this.gameMode.photo = animation;
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
		}
	}
}
