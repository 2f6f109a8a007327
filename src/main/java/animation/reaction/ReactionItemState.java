/*
 * A mutable record that pairs a ViewState with its list of reaction view states, plus an index and
 * a count.
 */
package animation.reaction;

import java.util.ArrayList;

import app.broadcast.ViewState;

public final class ReactionItemState {
    public ViewState item;
    public ArrayList<ReactionViewState> entries;
    public int index;
    public int count;
}
