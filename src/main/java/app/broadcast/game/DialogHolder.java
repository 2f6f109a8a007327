package app.broadcast.game;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * The block puzzle (BB) of a broadcast: its two boards, made on first use, and the presenter of a
 * player's own board. The board holder is the board shown on the broadcast screen (the host's
 * view of a player's board); the word holder is the board a viewer plays in a dialog.
 */
public final class DialogHolder {
    public final Object lock = new Object();
    public final GameBroadcastController controller;
    public final LiveVideoBroadcastActivity activity;
    /** The game's public view on the broadcast screen, where the board is shown. */
    public Object hostView;
    public DialogPresenter presenter;
    public JBlockView wordHolder;
    public JBlockView boardHolder;
    public BroadcastJBlockOptions jBlockOptions;
    /** A block game is running on this broadcast. */
    public boolean jBlockActive;

    public DialogHolder(GameBroadcastController controller, LiveVideoBroadcastActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    public final JBlockView getWordHolder() {
        synchronized (lock) {
            if (wordHolder == null) {
                wordHolder = new JBlockView(this, activity, true);
            }
            return wordHolder;
        }
    }

    public final JBlockView getBoardHolder() {
        synchronized (lock) {
            if (boardHolder == null) {
                boardHolder = new JBlockView(this, activity, false);
            }
            return boardHolder;
        }
    }

    /**
     * The host's definition and options of the block game; the options (BroadcastJBlockOptions
     * settings) start at the same values a new BoardSettings has.
     */
    public final BroadcastJBlockOptions getJBlockOptions() {
        synchronized (lock) {
            if (jBlockOptions == null) {
                if (BroadcastJBlockOptions.settings == null) {
                    BlockInfo settings = new BlockInfo();
                    settings.bonus = 10;
                    settings.row = 10;
                    settings.column = 20;
                    settings.type = 20;
                    BroadcastJBlockOptions.settings = settings;
                }
                jBlockOptions = new BroadcastJBlockOptions();
                jBlockOptions.activity = activity;
                jBlockOptions.session = this;
                jBlockOptions.gameModel = getWordHolder();
            }
            return jBlockOptions;
        }
    }

    public final DialogPresenter getPresenter() {
        synchronized (lock) {
            if (presenter == null) {
                presenter = new DialogPresenter();
                presenter.holder = this;
                presenter.activity = activity;
                presenter.board = new Board();
                presenter.jBlockView = getWordHolder();
            }
            return presenter;
        }
    }
}
