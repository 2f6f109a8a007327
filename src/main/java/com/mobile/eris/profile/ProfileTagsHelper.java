/*
 * Builds one shared catalog of 50 profile tags when the class loads, each a Rule whose key is "1"
 * to "50" and whose path is the label from the string resource profile_tags_N. The Rule's required
 * flag acts as the selection mark: applySelection sets it from a comma-separated id list,
 * joinSelectedTags turns the marked labels into text, and a click toggles it through styleTagView.
 * buildTagView draws the tags as chips in a FlexboxLayout, either editable or read-only. In
 * read-only mode the highlight comes from selectedTags, which is rebuilt from the account's tag
 * ids only when they change. showTagDialog wraps the editable view in a dialog.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.broadcast.DismissListener;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.UserClickListener;
import com.mobile.eris.custom.AbuseTypeCallback;
import com.mobile.eris.custom.TagSelectCallback;
import com.mobile.eris.model.Rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProfileTagsHelper {

    /**
     * Assigned even when the static block fails partway, so tags may then hold fewer than 50
     * entries and margin and padding stay 0.
     */
    public static final ProfileTagsHelper INSTANCE;

    public ArrayList tags;
    public ArrayList selectedTags;
    /**
     * The list that selectedTags points to in read-only mode, holding fresh Rule objects and not
     * the catalog entries.
     */
    public ArrayList selectedTagsCopy;
    /**
     * Account tag-id string that selectedTagsCopy was last built from; null forces a rebuild.
     */
    public String lastSelection;
    public int margin;
    public int padding;

    static {
        ProfileTagsHelper helper = new ProfileTagsHelper();
        helper.tags = new ArrayList();
        helper.selectedTags = new ArrayList();
        helper.selectedTagsCopy = new ArrayList();
        try {
            helper.tags.clear();
            // Resources and the package name come from whatever activity is on top when the class
            // first loads; any exception here is logged and leaves the catalog incomplete.
            BaseActivity activity = ActivityStack.getTopActivity();
            // Keys are the decimal text of i, so later lookups compare ids as strings such as "7",
            // not as numbers.
            for (int i = 1; i <= 50; i++) {
                String s = String.valueOf(i);
                String tag = AppUtils.getString(activity.getResources().getIdentifier(
                        "profile_tags_" + s, "string", activity.getPackageName()));
                Rule rule = new Rule(0);
                rule.setKey(s);
                rule.setPath(tag);
                rule.setIndex(i);
                helper.tags.add(rule);
            }
            helper.margin = AppUtils.dpToPx(activity, 6);
            helper.padding = AppUtils.dpToPx(activity, 6);
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, true);
        }
        INSTANCE = helper;
    }

    /**
     * Static and reads the given helper's catalog: each tag with required set adds its label and a
     * comma, and the last comma is cut off. With tags 3 and 7 marked and labelled A and B the
     * result is "A,B"; with none marked it is the empty string.
     */
    public static String joinSelectedTags(ProfileTagsHelper helper) {
        StringBuffer buffer = new StringBuffer();
        Iterator it = helper.tags.iterator();
        while (it.hasNext()) {
            Rule rule = (Rule) it.next();
            if (rule.getRequired()) {
                buffer.append(rule.getPath() + ",");
            }
        }
        String result = buffer.toString();
        if (result != null && result.endsWith(",")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Reads the Rule from the view's tag, so only views made by buildTagView can be passed in.
     * When toggledByUser is true the flag is flipped before styling, which is how a click changes
     * the selection.
     */
    public final void styleTagView(TextView view, boolean toggledByUser, boolean readOnly) {
        Rule rule = (Rule) view.getTag();
        if (toggledByUser) {
            rule.setRequired(!rule.getRequired());
        }
        boolean selected = rule.getRequired();
        // Read-only chips ignore the Rule's own flag and are highlighted only when a Rule with the
        // same key is in selectedTags; a null selectedTags highlights nothing.
        if (readOnly) {
            selected = false;
            if (this.selectedTags != null) {
                Iterator it = this.selectedTags.iterator();
                while (it.hasNext()) {
                    Rule other = (Rule) it.next();
                    if (other.getKey() != null && other.getKey().equals(rule.getKey())) {
                        selected = true;
                        break;
                    }
                }
            }
        }
        if (selected) {
            view.setBackground(view.getContext().getDrawable(R.drawable.rounded_corners_stream_bluegreenbg));
            view.setTextColor(view.getResources().getColor(R.color.nearWhite));
        } else {
            view.setBackground(view.getContext().getDrawable(R.drawable.rounded_corners_layout));
            view.setTextColor(view.getResources().getColor(R.color.black));
        }
    }

    /**
     * Clears every flag, then marks each tag whose key equals one of the ids. Ids that are not
     * numeric or fall outside 1 to 50 are skipped. Matching is by string, so "07" would pass the
     * range check as 7 but mark nothing. For example, "3,x,99,12" marks keys 3 and 12. Returns the
     * shared catalog itself, and on an exception returns it with whatever was marked before the
     * failure.
     */
    public final ArrayList applySelection(String tagIds) {
        ArrayList result = this.tags;
        try {
            Iterator it = result.iterator();
            while (it.hasNext()) {
                ((Rule) it.next()).setRequired(false);
            }
            if (!AppUtils.isEmpty(tagIds)) {
                for (String id : tagIds.split(",")) {
                    if (AppUtils.isNumeric(id)) {
                        int num = Integer.parseInt(id);
                        if (num >= 1 && num <= 50) {
                            Iterator it2 = result.iterator();
                            while (it2.hasNext()) {
                                Rule rule = (Rule) it2.next();
                                if (id != null && id.equals(rule.getKey())) {
                                    rule.setRequired(true);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, true);
        }
        return result;
    }

    /**
     * Returns the inflated container, or null when no chip was added, so callers must handle null.
     * Editable mode shows every Rule in the given list, while read-only mode shows only those with
     * required set.
     */
    public final View buildTagView(BaseActivity activity, List tags, boolean readOnly) {
        View container = activity.getLayoutInflater().inflate(R.layout.profile_tags, null);
        FlexboxLayout layout = (FlexboxLayout) container.findViewById(R.id.tags_container);
        if (readOnly) {
            // When the account has no tag ids, selectedTags keeps its earlier value.
            if (!AppUtils.isEmpty(SessionState.DEFAULT.account.getTagIds())) {
                String ids = SessionState.DEFAULT.account.getTagIds();
                try {
                    // The copied selection is rebuilt only when the account's tag ids changed
                    if (this.lastSelection == null || !this.lastSelection.equals(ids)) {
                        this.lastSelection = ids;
                        this.selectedTagsCopy.clear();
                        if (!AppUtils.isEmpty(ids)) {
                            for (String id : ids.split(",")) {
                                if (AppUtils.isNumeric(id)) {
                                    int num = Integer.parseInt(id);
                                    if (num >= 1 && num <= 50) {
                                        Iterator it = this.tags.iterator();
                                        while (it.hasNext()) {
                                            Rule rule = (Rule) it.next();
                                            if (id != null && id.equals(rule.getKey())) {
                                                Rule copy = new Rule(0);
                                                copy.setRequired(true);
                                                copy.setKey(rule.getKey());
                                                copy.setPath(rule.getPath());
                                                this.selectedTagsCopy.add(copy);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // selectedTags now refers to the same list object as selectedTagsCopy, not a
                    // separate copy.
                    this.selectedTags = this.selectedTagsCopy;
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                    // Clearing both makes the next read-only call rebuild the selection, and until
                    // then no chip is highlighted.
                    this.selectedTags = null;
                    this.lastSelection = null;
                }
            }
            layout.setPadding(0, 0, 0, 0);
        }
        Iterator it = tags.iterator();
        while (it.hasNext()) {
            Rule rule = (Rule) it.next();
            if (!readOnly || rule.getRequired()) {
                TextView tv = new TextView(activity);
                tv.setTag(rule);
                tv.setText(rule.getPath());
                // Horizontal padding is 1.5 times the vertical; with padding 12 the sides get
                // round(18.0) = 18.
                int inset = (int) Math.round(this.padding * 1.5);
                tv.setPadding(inset, this.padding, inset, this.padding);
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(this.margin, this.margin, this.margin, this.margin);
                tv.setLayoutParams(lp);
                if (!readOnly) {
                    tv.setOnClickListener(new UserClickListener(2, this, readOnly));
                }
                // Styles the chip without toggling, so it shows the current state.
                styleTagView(tv, false, readOnly);
                layout.addView(tv);
            }
        }
        if (layout.getChildCount() > 0) {
            if (readOnly) {
                container.setOnTouchListener(new ClickTagTouchListener(0));
            }
            return container;
        }
        return null;
    }

    /**
     * initialIds is not applied to the tags here; it is only handed to the OK handler together
     * with the callback and the content view. The content is built editable, so it is null only
     * when tags is empty. Any failure is logged and no dialog appears.
     */
    public final void showTagDialog(String initialIds, List tags, TagSelectCallback callback) {
        try {
            BaseActivity activity = ActivityStack.getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            builder.setTitle(AppUtils.getString(R.string.profile_tags_label));
            View content = buildTagView(activity, tags, false);
            builder.setView(content);
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay),
                    new AbuseTypeCallback(this, callback, content, initialIds));
            builder.setNegativeButton(AppUtils.getString(R.string.general_cancel),
                    new DismissListener(24));
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, true);
        }
    }
}
