/*
 * Drives the candy game's settings dialog for a broadcast: it loads level definitions from the
 * level store into a spinner and the setting inputs, checks each input against a range, and turns
 * the typed values into a board snapshot. loadLevel parses a level's JSON into the level field and
 * fills the inputs. buildCandyBoard later reads the diamond, time and move inputs back, so those
 * inputs must hold integers before startCandyGame runs. reloadLevels and moveLevel change
 * selectedIndex and reload the level it points to. Crush levels are kept on the shared CandyKind
 * constants, so loading a level changes them for every later board.
 */
package app.candy2;

import app.util.CrashReporter;
import app.util.AppUtils;

import app.ui.InputWatcher;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.spinner.SearchableSpinner;

import app.broadcast.GameHelper;
import app.broadcast.game.EditTextTouchListener;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.MultiCallbackListener;
import app.base2.ActivityStack;
import app.facefilter.LevelManager;
import app.game.BitmapCache;
import app.game.LevelLabel;
import app.util3.AppUtils.BitmapLoader;
import game.board.BoardSnapshot;
import game.board.CandyCell;
import game.board.CandyKind;
import game.board.CandyLevel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle manager for candy configuration dialogs
 *
 */
public final class BroadcastCandyDialog {

	/** Broadcast controller */
	public BroadcastController controller;

	/** Level label list */
	public ArrayList<LevelLabel> levels;

	/** Current level data */
	public CandyLevel level;

	/** Level store object */
	public LevelManager levelStore;

	/** Auto-restart settings */
	public CandyConfig autoRestartConfig;

	/** Configuration dialog */
	public AlertDialog configDialog;

	public int savedIndex;

	/** The diamonds last typed for the winner (the dialog opens with them again). */
	public int unusedCounter;

	/**
	 * Ends the running round, builds a new board and starts the candy game.
	 * @param dialog dialog holding the game settings
	 */
	public static void startCandyGame(BroadcastCandyDialog dialog)
	{
		BroadcastController owner = dialog.controller;
		// The old round is closed first, and only then does buildCandyBoard overwrite
		// controller.gameState.
		owner.holder.viewFactory.endGame();
		ControllerHolder holder = owner.holder;
		GameBroadcastController game = holder.viewFactory;
		game.onRoundEnd("CC".equals(game.layoutModeratorList) ? 3 : 4, false);
		// buildCandyBoard parses the diamond, time and move inputs, so a blank or non-numeric
		// input throws NumberFormatException here and startGame is never reached.
		dialog.buildCandyBoard();
		// viewFactory is read again after the board is built, so startGame goes to whatever game
		// object the holder holds at that moment.
		game = holder.viewFactory;
		GameHelper helper = new GameHelper(holder, 28);
		MultiCallbackListener callback = new MultiCallbackListener(dialog, 11);
		game.startGame("CC", helper, callback);
	}


	/**
	 * Reloads level list
	 * @param dialog dialog whose levels are reloaded
	 * @param selectLastCustom if true, select by the number of custom levels
	 * @throws JSONException
	 */
	public static void reloadLevels(BroadcastCandyDialog dialog, boolean selectLastCustom) throws JSONException
	{
		// The store's list replaces levels, and selectedIndex starts at -1 so the loop below can
		// count custom labels up from it.
		ArrayList list = dialog.levels = dialog.levelStore.getLevelList();
		dialog.selectedIndex = -1;
		if (selectLastCustom)
		{
			// Each custom label adds one, so with three custom levels the index ends at 2. That is
			// the last custom entry only when custom levels come first in the list.
			for (LevelLabel label : (ArrayList<LevelLabel>)list)
			{
				if (label.custom)
					dialog.selectedIndex++;
			}
		}
		// With no custom levels, or with selectLastCustom false, the index is still -1 and falls
		// back to the first entry.
		if (dialog.selectedIndex == -1)
			dialog.selectedIndex = 0;
		// The adapter is refilled from the new list before the spinner selection is set, so the
		// index points into the current entries.
		dialog.levelAdapter.clear();
		dialog.levelAdapter.addAll(dialog.levels);
		dialog.levelSpinner.setSelection(dialog.selectedIndex);
		dialog.levelAdapter.notifyDataSetChanged();
		// An empty level list makes get(0) throw IndexOutOfBoundsException, and a JSONException
		// from loadLevel propagates to the caller.
		dialog.loadLevel(dialog.levels.get(dialog.selectedIndex));
	}

	/**
	 * Index into levels of the level shown. It is -1 only while reloadLevels counts, and moveLevel
	 * wraps it into 0..size-1.
	 */
	public int selectedIndex;

	/**
	 * Reads an integer from edit text
	 * @param input input edit text
	 * @return integer value.
	 */
	public static int readInt(AppCompatEditText input)
	{
		// Leading and trailing spaces are dropped. An empty or non-numeric text, or a value beyond
		// int range, throws NumberFormatException.
		return Integer.parseInt(input.getText().toString().trim());
	}

	/** Diamond count input */
	public AppCompatEditText diamondInput;
	/** Time input */
	public AppCompatEditText timeInput;
	/** Moves input */
	public AppCompatEditText moveInput;
	/** Multi-crusher count */
	public AppCompatEditText multiInput;
	/** Blue-H count */
	public AppCompatEditText blueHInput;
	/** Orange-V count */
	public AppCompatEditText orangeVInput;
	/** Vertical stripes count */
	public AppCompatEditText vertInput;
	/** Key crush count */
	public AppCompatEditText keyInput;

	/**
	 * Clears focus of all edit texts
	 */
	public void clearInputFocus()
	{
		// Each field is null-checked, so this can be called before all inputs are assigned.
		if (diamondInput != null) diamondInput.clearFocus();
		if (multiInput != null) multiInput.clearFocus();
		if (blueHInput != null) blueHInput.clearFocus();
		if (orangeVInput != null) orangeVInput.clearFocus();
		if (vertInput != null) vertInput.clearFocus();
		if (keyInput != null) keyInput.clearFocus();
		if (moveInput != null) moveInput.clearFocus();
		if (timeInput != null) timeInput.clearFocus();
	}

	/**
	 * Builds a new candy board.
	 */
	public void buildCandyBoard()
	{
		BroadcastController owner = controller;
		BoardSnapshot snapshot = new BoardSnapshot();
		// The time input feeds baseScore, bonusAmount and the level's time alike, so typing 60
		// sets all three to 60.
		snapshot.bidAmount = readInt(diamondInput);
		snapshot.baseScore = readInt(timeInput);
		snapshot.bonusAmount = snapshot.baseScore;
		level.time = snapshot.baseScore;
		snapshot.selection = level;
		LevelLabel label = levels.get(selectedIndex);
		// The name is CL for a custom level and SL otherwise, with the level number counted from
		// 1; custom level 0 gives CL-1.
		snapshot.name = (label.custom ? "CL" : "SL") + "-" + (label.level + 1);
		snapshot.selection.moveCount = readInt(moveInput);
		owner.gameState = snapshot;
		int x;
		CandyCell cell;
		BitmapCache generator = owner.backgroundHolder;
		BroadcastController target = generator.session;
		boolean fLoop;
		int total;
		CandyKind hCell;

		// specials receives one kind per position, in order. cells is only a scratch board for
		// match checks and is cleared at the end.
		target.gameState.specials = new ArrayList<CandyKind>();
		target.gameState.cells = new ArrayList<CandyCell>();
		total = 0;
		// The 64 positions are filled in order, so each match check sees only the cells kept
		// before the current one.
		for (x = 0; x < 64; x++)
		{
			hCell = null;
			fLoop = true;
			total = 0;
			// pick a tile until it no longer forms a match, capped at 480 tries per cell
			while (fLoop && (total < 480))
			{
				// A tile preset by the level at position x is used as is, so every retry gets the
				// same kind and a matching preset tile runs to the 480 cap. Empty positions get a
				// fresh random candy on each try.
				hCell = target.gameState.selection.tiles.get(x);
				if (hCell == null)
					hCell = generator.randomCandy();
				cell = generator.buildCandy(hCell, false);
				// The cell's width carries the kind's crush level, which loadLevel stored on the
				// CandyKind constant.
				cell.width = hCell.crushLevel;
				target.gameState.cells.add(cell);
				// The 480-try cap covers one cell. Once it is reached the current cell is kept
				// even if it matches, and the next cell starts with a fresh count.
				if ((++total) == 480)
					break;
				// Any match on the board built so far rejects the new cell, and the loop tries
				// again.
				fLoop = target.colorPalette.findAllMatches().size() > 0;
				if (fLoop)
					target.gameState.cells.remove(cell);
			}
			// Records the last kind tried, which is either the accepted one or the one kept at the
			// cap.
			target.gameState.specials.add(hCell);
		}
		// After this only specials describes the board.
		target.gameState.cells.clear();
	}

	/**
	 * Binds range input views
	 * @param editText target edit text
	 * @param warning warning message
	 * @param MIN min-range
	 * @param MAX max-range
	 * @param listener result listener.
	 */
	public void bindRangeInput(final AppCompatEditText editText,
								final String warning, final int MIN, final int MAX,
								final CandyOptionListener listener)
	{
		// Touches go to an EditTextTouchListener built with argument 1, and every text change goes
		// to a RangeTextWatcher holding the bounds, warning and listener.
		editText.setOnTouchListener(new EditTextTouchListener(editText, 1));
		editText.addTextChangedListener(new RangeTextWatcher(this, editText, MIN, MAX, listener, warning));
	}

	/**
	 * Initializes spinner
	 * @param root root view, where the spinner lies.
	 */
	public void initSpinner(View root)
	{
		levelSpinner = (SearchableSpinner)root.findViewById(R.id.broadcast_candy_level);
		levels = levelStore.getLevelList();
		// The adapter wraps the list held in levels, and reloadLevels later refills it with clear
		// and addAll.
		levelAdapter = new ArrayAdapter<>(controller.activity, android.R.layout.simple_spinner_item, levels);
		levelSpinner.setAdapter(levelAdapter);
		levelSpinner.setTitle(AppUtils.getString(R.string.general_select));
		levelSpinner.setPositiveButton(AppUtils.getString(R.string.general_cancel));
		levelSpinner.setOnItemSelectedListener(new ItemSelectListener(this, 1));
		// An earlier selection is restored. The field starts at 0, so the first call selects the
		// first entry.
		if (selectedIndex != -1)
			levelSpinner.setSelection(selectedIndex);
	}

	/** Hint view */
	public TextView hintView;

	/** Restart level group */
	public RadioGroup restartLevelGroup;

	/** Auto-restart checkbox */
	public LabelWithCheckBox autoStartCheckBox;
	/** Restart seconds view */
	public TextView restartSecondsView;

	/** Preview dialog */
	public AlertDialog previewDialog;

	/** Caption view */
	public TextView captionView;
	/** Levels list */
	public ArrayAdapter levelAdapter;
	/** Level spinner */
	public SearchableSpinner levelSpinner;

	/**
	 * Attaches range checks and warnings to the setting inputs.
	 */
	public void setupValidators()
	{
		String s;
		Integer MAX_VALUE;

		// Diamonds have a minimum of 50 and an upper bound of Integer.MAX_VALUE; the warning text
		// names only the minimum.
		s = AppUtils.getString(R.string.broadcast_wordgame_error_mindiamond,
				String.valueOf(50));
		bindRangeInput(diamondInput, s, 50,
				(MAX_VALUE = Integer.MAX_VALUE), new CandyOptionListener(
						this, 0));
		// Time accepts 15 to 300, and moves accept 5 to 300.
		s = AppUtils.getString(R.string.broadcast_game_error_time,
				15, (MAX_VALUE = 300));
		bindRangeInput(timeInput, s, 15, MAX_VALUE,
				new CandyOptionListener(this, 1));
		s = AppUtils.getString(R.string.broadcast_candy_default_range_warning,
				5, (MAX_VALUE = 300));
		bindRangeInput(moveInput, s, 5, MAX_VALUE,
				new CandyOptionListener(this, 2));
		// The four special-candy counts share one warning and the range 0 to 4; listener codes 3
		// to 6 tell them apart.
		s = AppUtils.getString(R.string.broadcast_candy_default_range_warning,
				0, (MAX_VALUE = 4));
		bindRangeInput(multiInput, s, 0, MAX_VALUE,
				new CandyOptionListener(this, 3));
		bindRangeInput(blueHInput, s, 0, MAX_VALUE,
				new CandyOptionListener(this, 4));
		bindRangeInput(orangeVInput, s, 0, MAX_VALUE,
				new CandyOptionListener(this, 5));
		bindRangeInput(vertInput, s, 0, MAX_VALUE,
				new CandyOptionListener(this, 6));
		// The key crush count accepts 1 to 99, the same bounds loadLevel clamps tile crush levels
		// to.
		s = AppUtils.getString(R.string.broadcast_candy_default_range_warning,
				1, 99);
		bindRangeInput(keyInput, s, 1, 99,
				new CandyOptionListener(this, 7));
	}

	/** Action button */
	public AppCompatButton appButton;

	/** Background card view */
	public CardView backgroundCard;

	/** Multi icon view */
	public ImageView multiIcon;
	/** Blue-H icon view */
	public ImageView blueHIcon;
	/** Orange-V icon view */
	public ImageView orangeVIcon;
	/** Vertical icon view */
	public ImageView vertIcon;
	/** Key crush icon view */
	public ImageView keyIcon;


	/**
	 * Loads a level
	 * @param label level
	 *
	 * @throws JSONException level JSON is corrupted
	 */
	public void loadLevel(LevelLabel label) throws JSONException
	{
		String data = levelStore.getLevelData(label);
		JSONObject json, keyJson;
		// Parsing the whole text sits outside the try, so malformed JSON throws JSONException to
		// the caller instead of showing the toast.
		json = new JSONObject(data);
		CandyLevel candyLevel = new CandyLevel();
		try
		{
			// Crush levels live on the shared enum constants, so they are reset before each load:
			// 1 for ordinary kinds, 3, 4 or 5 for the blockers, and 10 for the key blocker.
			for (CandyKind kind : CandyKind.values())
				kind.crushLevel = 1;
			CandyKind.FIVE_LAYER_BLOCKER.crushLevel = 5;
			CandyKind.ICE_BLOCKER.crushLevel = 4;
			CandyKind.STONE_BLOCKER.crushLevel = 4;
			CandyKind.WOOD_BLOCKER.crushLevel = 4;
			CandyKind.THREE_LAYER_BLOCKER.crushLevel = 3;
			CandyKind.BLOCKER_KEY.crushLevel = 10;
			candyLevel.multiCount = json.getInt("multiCount");
			candyLevel.strideHCount = json.getInt("strideHCount");
			candyLevel.strideVCount = json.getInt("strideVCount");
			candyLevel.wrappedCount = json.getInt("wrappedCount");
			candyLevel.moveCount = json.getInt("moveCount");
			candyLevel.time = json.getInt("time");
			try {
				// A missing or unparsable bgcolor is only reported, and loading goes on with
				// backgroundColor left at its initial value.
				candyLevel.backgroundColor = Color.parseColor(json.getString("bgcolor"));
			}
			catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
			keyJson = json.getJSONObject("key");
			candyLevel.keyIndex = keyJson.getInt("index");
			candyLevel.keyCrushLevel = keyJson.getInt("crushLevel");
			// The key's crush level is copied onto BLOCKER_KEY only after clampParams has adjusted
			// the level.
			LevelManager.clampParams(candyLevel);
			CandyKind.BLOCKER_KEY.crushLevel = candyLevel.keyCrushLevel;
			candyLevel.tiles = new HashMap<>();
			JSONArray tiles = json.getJSONArray("tiles");
			JSONArray crushLevels = json.getJSONArray("crushLevels");
			String key;
			int total = 0;
			int value;
			JSONArray rowTiles;
			JSONArray row;
			CandyKind kind;
			// tiles and crushLevels are parallel arrays of rows, and a cell's crush level is read
			// from the same row and column.
			for (int iRow = 0; iRow < tiles.length(); iRow++) {
				rowTiles = tiles.getJSONArray(iRow);
				for (int col = 0; col < rowTiles.length(); col++) {
					// Empty strings and codes that fromCode does not know leave no map entry but
					// still advance total.
					key = String.valueOf(rowTiles.get(col));
					if (!AppUtils.isEmpty(key)) {
						kind = CandyKind.fromCode(key);
						if (kind != null) {
							row = crushLevels.getJSONArray(iRow);
							value = row.getInt(col);
							// Crush levels are clamped into 1..99, so 0 becomes 1 and 150 becomes
							// 99.
							if (value < 1) {
								value = 1;
							}
							else if (value > 99) {
								value = 99;
							}
							// The level is stored on the kind, not the tile, so when several tiles
							// share a kind the last one read sets the level for all of them.
							kind.crushLevel = value;
							candyLevel.tiles.put(total, kind);
						}
					}
					// total counts every cell, so the map key is the row-major position, which is
					// the index buildCandyBoard looks up. With 8-cell rows, row 1 column 2 is key
					// 10.
					total++;
				}
			}
		} catch (Exception e) {
			// Any other error shows a toast and is reported, but the partly filled level is still
			// installed and shown below.
			ActivityStack.getCurrent().showToast("incorrect formatted level");
			CrashReporter.instance.reportSafely(e, true);
		}
		// Setting the inputs' text fires the watchers added by bindRangeInput, if setupValidators
		// has run.
		level = candyLevel;
		multiIcon.setImageBitmap(BitmapLoader.loadAsset(controller.activity, "multi"));
		multiInput.setText(String.valueOf(candyLevel.multiCount));


		blueHIcon.setImageBitmap(BitmapLoader.loadAsset(controller.activity, "blueH"));
		blueHInput.setText(String.valueOf(candyLevel.strideHCount));


		orangeVIcon.setImageBitmap(BitmapLoader.loadAsset(controller.activity, "orangeV"));
		orangeVInput.setText(String.valueOf(candyLevel.strideVCount));


		vertIcon.setImageBitmap(BitmapLoader.loadAsset(controller.activity, "vertE"));
		vertInput.setText(String.valueOf(candyLevel.wrappedCount));


		keyIcon.setImageBitmap(BitmapLoader.loadAsset(controller.activity, "blockerKey"));
		keyInput.setText(String.valueOf(candyLevel.keyCrushLevel));

		moveInput.setText(String.valueOf(candyLevel.moveCount));
		backgroundCard.setCardBackgroundColor(candyLevel.backgroundColor);

		timeInput.setText(String.valueOf(candyLevel.time));

	}

	/**
	 * Shows or hides the auto-restart controls according to the config.
	 */
	public void updateAutoStartUi() {
		float textSize = 14.0F;
		// The checkbox is drawn at 14sp and mirrors the config's enabled flag.
		autoStartCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		autoStartCheckBox.setChecked(autoRestartConfig.enabled);
		if (this.autoRestartConfig.enabled) {
			((ViewGroup) restartSecondsView.getParent()).setVisibility(View.VISIBLE);
			restartLevelGroup.setVisibility(View.VISIBLE);
		} else {
			((ViewGroup) restartSecondsView.getParent()).setVisibility(View.GONE);
			restartLevelGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Move to next or previous level
	 * @param fIncrement increase level if true, decrease level if false.
	 *
	 */
	public void moveLevel(boolean fIncrement) {
		try {
			if (fIncrement)
			{
				// The index wraps at both ends: with 5 levels, stepping up from 4 gives 0 and
				// stepping down from 0 gives 4.
				selectedIndex++;
			}
			else
			{
				selectedIndex--;
			}
			if (this.selectedIndex < 0)
			{
				selectedIndex = (this.levels.size() - 1);
			}
			if (this.selectedIndex >= this.levels.size())
			{
				selectedIndex = 0;
			}
			this.levelSpinner.setSelection(this.selectedIndex);
			// While the preview dialog is showing, only the spinner moves; the level is loaded
			// only when no preview is visible.
			if ((this.previewDialog == null) || (!this.previewDialog.isShowing())) {
				loadLevel(this.levels.get(this.selectedIndex));
			}
		}
		catch (Exception e) {
			// Errors, including a JSONException from loadLevel, are reported and not thrown.
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Shows configuration dialog.
	 */
	public synchronized void showConfigDialog()
	{
		try
		{
			// Nothing is shown for an activity that is finishing.
			if (this.controller.activity.isFinishing())
			{
				return;
			}
			// A built but hidden dialog is reused with its views after the auto-restart controls
			// are refreshed. A dialog that is already showing fails this test, so a new one is
			// built and stored in its place.
			if ((this.configDialog != null) && (!this.configDialog.isShowing()))
			{
				updateAutoStartUi();
				this.configDialog.show();

				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this.controller.activity, R.style.RoundedDialogNoTitle);
			View view = this.controller.activity.getLayoutInflater().inflate(R.layout.broadcast_candy_config, null);
			builder.setView(view);
			this.configDialog = builder.create();
			RadioButton repeatButton = null;
			RadioButton nextButton;
			InputWatcher w2;

			// The error line starts hidden and is handed to the InputWatcher on the seconds field.
			final View errorView = (TextView) view.findViewById(R.id.broadcast_candy_config_error);
			errorView.setVisibility(View.GONE);

			this.autoStartCheckBox = ((LabelWithCheckBox)view.findViewById(R.id.broadcast_candy_config_autostart));
			this.restartSecondsView = ((TextView)view.findViewById(R.id.broadcast_candy_config_restart_seconds));
			this.restartLevelGroup = ((RadioGroup)view.findViewById(R.id.candy_config_restart_level_group));
			repeatButton = ((RadioButton)view.findViewById(R.id.candy_config_restart_level_repeat));
			nextButton = ((RadioButton)view.findViewById(R.id.candy_config_restart_level_next));
			this.autoStartCheckBox.bind
					(null, AppUtils.getString(R.string.jblock_options_restart_automatically), this.autoRestartConfig.enabled, true);


			this.autoStartCheckBox.setResultListener(new CandyOptionListener(this, 8));
			// This runs only after the checkbox, seconds view and group are assigned, because it
			// reads all three.
			updateAutoStartUi();
			this.restartSecondsView.setText(String.valueOf(this.autoRestartConfig.seconds));
			w2 = new InputWatcher(errorView, 7, this);
			this.restartSecondsView.addTextChangedListener(w2);
			this.restartLevelGroup.setOnCheckedChangeListener(new RestartRadioListener(this));
			// The radio matching the saved repeat flag is checked after the group listener is set,
			// so that listener also sees this initial check.
			if (this.autoRestartConfig.repeat) {
				repeatButton.setChecked(true);
			} else {
				nextButton.setChecked(true);
			}

			CandyClickHandler cancelHandler, okayHandler;
			// Cancel and OK share CandyClickHandler, told apart by codes 4 and 5.
			cancelHandler = new CandyClickHandler(this, 4);

			view.findViewById(R.id.broadcast_candy_config_cancel).
					setOnClickListener(cancelHandler);

			okayHandler = new CandyClickHandler(this, 5);
			view.findViewById(R.id.broadcast_candy_config_okay).
					setOnClickListener(okayHandler);

			this.configDialog.show();
			// The soft input mode is set on the window only after show.
			this.configDialog.getWindow().setSoftInputMode(16);
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}

}
