/*
 * Applies edits from the search settings screen to the search config of the session's account.
 * Checkbox changes come in through `onValueChanged`, and combo, range-seekbar and text changes
 * through `onInputConfirmed`. Most changes then send request 19 to `refreshTarget` through the
 * shared `ImageLoader`. A country change also sends request 18 to `owner` with the chosen country.
 * Both methods return false only when an exception was caught.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.base2.SessionState;
import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.custom.OnValueChangeListener;
import com.mobile.eris.model.Rule;
import app.storage.ImageLoader;
import app.util.CrashReporter;

import java.util.List;

public final class SearchSettingsListener implements ActionListener, OnValueChangeListener
{
    /**
     * Receives request 18 when a real country is chosen.
     */
    public final SearchSettingsActivity owner;
    
    /**
     * Receives the refresh request 19 after most changes.
     */
    public final SearchSettingsActivity refreshTarget;
    
    public SearchSettingsListener(final SearchSettingsActivity owner, final SearchSettingsActivity refresh)
    {
        this.owner = owner;
        this.refreshTarget = refresh;
    }

    @Override
    public final boolean onValueChanged(String id, boolean value)
    {
        try
        {
            // An unknown checkbox id changes no config field but still triggers the refresh.
            if ("checkbox_has_photo".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setEnabled(value);
            }
            else if ("checkbox_show_only_new".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setActive(value);
            }
            else if ("checkbox_has_video".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setVisible(value);
            }
            else if ("checkbox_show_deleted_profiles".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setLocked(value);
            }
            
            ((ImageLoader) MainActivity.services.imageLoader).execute(refreshTarget, 19, true);
            // Checkbox changes send the refresh with the flag true, while `onInputConfirmed` sends
            // it with false.
            return true;
        }
        catch (Throwable t)
        {
            CrashReporter.instance.reportSafely(t, true);
        }
        
        return false;
    }

    @Override
    public final boolean onInputConfirmed(View view, String id, String value, List rules)
    {
        String selection = value;
        
        try
        {
            // use the key of the selected entry when there is one
            if (rules != null)
            {
                // The first rule whose `getRequired` is true gives its key. For example, rules [A
                // not required, B required with key "TR"] give "TR". With no such rule, the raw
                // value is used.
                for (Object obj : rules)
                {
                    Rule rule = (Rule) obj;
                    if (rule.getRequired())
                    {
                        selection = rule.getKey();
                        break;
                    }
                }
            }
            
            if ("combo_sex".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setCode(selection);
            }
            else if ("combo_country".equals(id))
            {
                SessionState h = SessionState.DEFAULT;
                h.account.getConfig().setPageId(selection);
                // Changing the country resets the stored city (the same field "combo_city" writes)
                // to "-1".
                h.account.getConfig().setCursor("-1");
                
                // Request 18 is sent only for a real country; null or "-1" skips it.
                if (selection != null && !"-1".equals(selection))
                {
                    ((ImageLoader) MainActivity.services.imageLoader).execute(owner, 18, true, selection, null);
                }
            }
            else if ("combo_city".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setCursor(selection);
            }
            else if ("seekbar_between_ages".equals(id))
            {
                // Range seekbars use the raw value, not the rule key, in the form "low-high": "18
                // - 30" stores 18 and 30. A value without '-' or with a non-number throws, so no
                // refresh is sent and false is returned.
                String[] ages = value.split("-");
                
                SessionState h = SessionState.DEFAULT;
                h.account.getConfig().setPriority(Integer.parseInt(ages[0].trim()));
                h.account.getConfig().setLimit(Integer.parseInt(ages[1].trim()));
            }
            else if ("seekbar_between_heights".equals(id))
            {
                String[] heights = value.split("-");
                
                SessionState h = SessionState.DEFAULT;
                h.account.getConfig().setWidth(Integer.parseInt(heights[0].trim()));
                h.account.getConfig().setHeight(Integer.parseInt(heights[1].trim()));
            }
            else if ("seekbar_between_weights".equals(id))
            {
                String[] weights = value.split("-");
                
                SessionState h = SessionState.DEFAULT;
                h.account.getConfig().setColumn(Integer.parseInt(weights[0].trim()));
                h.account.getConfig().setRow(Integer.parseInt(weights[1].trim()));
            }
            else if ("combo_relationship_status".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setLocale(selection);
            }
            else if ("combo_orientation".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setRegion(selection);
            }
            else if ("combo_online_status".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setOrder(selection);
            }
            else if ("text_keyword".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setTitle(selection);
                // Text fields return early, so keyword and uid changes are stored without a
                // refresh.
                return true;
            }
            else if ("text_uid".equals(id))
            {
                SessionState.DEFAULT.account.getConfig().setToken(selection);
                return true;
            }

            ((ImageLoader) MainActivity.services.imageLoader).execute(refreshTarget, 19, false);
            // Reached for the combo and seekbar ids and for unknown ids, which still trigger the
            // refresh.
            return true;
        }
        catch (Throwable t)
        {
            CrashReporter.instance.reportSafely(t, true);
        }
        
        // Reached only after an exception was reported; the config may already be partly updated.
        return false;
    }
}
