/*
 * Shows a report-abuse dialog for one profile. The dialog has a spinner of abuse reasons from the
 * server, with one preselected from a task type, and a comment field; confirming sends the report
 * through the main activity's Client with this object as executor. The spinner selection and the
 * comment field are kept in fields that onPreExecute reads when it builds the request, so the
 * dialog view must be built before the remote call starts. The server's result is not acted on.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.AbuseReason;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.Client;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.HashMap;
import java.util.Map;

public class ProfileReport implements IRemoteExecutor,AdapterView.OnItemSelectedListener {
    EditText commentText = null;
    Long profileId = null;
    
    Spinner abuseReasonSpinner;
    AbuseReason selectedAbuseReason = null;
    
    BaseActivity activity;
    /**
     * Leaves activity and profileId null; the two-argument constructor sets the values that the
     * dialog and the request use.
     */
    public ProfileReport(){      
    }
    public ProfileReport(BaseActivity activity, Long profileId){
        this.activity = activity;
        this.profileId = profileId;
    }
    
    /**
     * Returns the first server reason whose type equals abuseType, or the first reason in the
     * server list when none matches.
     */
    private AbuseReason getSelectedAbuseReason(String abuseType) {
    	for(AbuseReason abuseReason:UserData.getInstance().getServer().getAbuseReasons()) {
    		if(abuseType.equals(abuseReason.getAbuseType())) return abuseReason;
    	}
        return UserData.getInstance().getServer().getAbuseReasons().get(0);
    }
      
    private View getReportAbuseView(String taskType) throws Exception {
        LinearLayout abuseTypeView = new LinearLayout(activity);
        abuseTypeView.setOrientation(LinearLayout.VERTICAL);
        abuseReasonSpinner = new Spinner(activity);
        abuseReasonSpinner.setId(CommonUtil.getNextCompId());
        
        
        // Each known task type picks a preset reason code; any other type leaves
        // selectedAbuseReason as it was, which is null on a new instance.
        if("PR".equals(taskType)) {
        	selectedAbuseReason = getSelectedAbuseReason("ABC");
        }
        else if("LP".equals(taskType)) {
        	selectedAbuseReason = getSelectedAbuseReason("STN");
        }
        else if("LB".equals(taskType)) {
        	selectedAbuseReason = getSelectedAbuseReason("AFS");
        }
        
        // Finds where the preset sits in the same server list, so the spinner can start on it. For
        // example, a preset that is the third entry gives index 2; if there is no preset the
        // spinner starts at 0.
        int indexOfSelection = 0;
        
        if(selectedAbuseReason != null && selectedAbuseReason.getAbuseType() != null) {
        	int i = 0;
        	for(AbuseReason abuseReason:UserData.getInstance().getServer().getAbuseReasons()) {
        		if(selectedAbuseReason.getAbuseType().equals(abuseReason.getAbuseType())) {
        			indexOfSelection = i;
        			break;
        		}
        		i++;
        	}
        }
        	
        // The adapter wraps the same server list, so spinner positions line up with the index
        // found above; each row's text comes from AbuseReason.toString.
        ArrayAdapter availableDates = new ArrayAdapter<AbuseReason>(activity,
                android.R.layout.simple_spinner_item, UserData.getInstance().getServer().getAbuseReasons());
        availableDates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        abuseReasonSpinner.setAdapter(availableDates);
        // The listener is attached before setSelection, so the spinner's selection is written back
        // into selectedAbuseReason through onItemSelected.
        abuseReasonSpinner.setOnItemSelectedListener(this);
        abuseReasonSpinner.setSelection(indexOfSelection);
        abuseTypeView.addView(abuseReasonSpinner);
        
        // Kept in a field because onPreExecute reads its text when the report is sent.
        commentText = new EditText(activity);
        commentText.setId(CommonUtil.getNextCompId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        abuseTypeView.addView(commentText);
        int defaultPadding = ScreenUtil.getPixel(activity, 15);
        // Padding is set only on the left and right.
        abuseTypeView.setPadding(defaultPadding, 0, defaultPadding, 0);
        return abuseTypeView;
    }

    public void showReportAbuseDialog(final String taskType) {
        try {
            final MainActivity mainActivity = ActivityUtil.getInstance()
                    .getMainActivity();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    activity);
            alertDialogBuilder.setTitle(StringUtil
                    .getString(R.string.profile_menu_report_abuse));
            Map<Long, String> abuseReasons = new HashMap<>();

            // Builds the view before the buttons so that commentText and selectedAbuseReason are
            // set before any click can start a request.
            alertDialogBuilder.setView(this.getReportAbuseView(taskType));
            // Captured so the anonymous listener can pass this report, with its fields, as the
            // executor.
            final ProfileReport instance = this;
            alertDialogBuilder.setPositiveButton(
                    StringUtil.getString(R.string.profile_menu_report_abuse),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Client remoteClient = mainActivity
                                        .getDelegator().getClient();
                                // No input parameters are sent; onPreExecute takes the profile,
                                // comment and reason from this object's fields.
                                remoteClient
                                        .startAsyncRemoteCall(
                                                instance,
                                                RemoteActionTypes.REPORT_PROFILE_ABUSE);
                            }
                            catch (Throwable e) {
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton(
                    StringUtil.getString(R.string.general_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            }
                            catch (Throwable e) {
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }

    }

    @Override
    public String onPreExecute(MainActivity activity, final int taskCode,
            Object... inputParams) throws Exception {
        String path = null;
        // The request carries the account id, the reported profile id, the comment after
        // StringUtil.convertToPlainText, the chosen abuse type and the user's language; with no
        // selected reason the path stays null.
        if (taskCode == RemoteActionTypes.REPORT_PROFILE_ABUSE) {
        	if(selectedAbuseReason != null)
        	path = StringUtil.getString(R.string.server_profile_report)
                    + "?accountId=" + UserData.getInstance().getUser().getId()
                    + "&profileId=" + profileId + "&comment="
                    + StringUtil.convertToPlainText(commentText.getText().toString()) + "&abuseType=" + selectedAbuseReason.getAbuseType() + "&lang="
                    + UserData.getInstance().getUser().getLang();
        }

        return path;
    }

    @Override
    public void onPostExecute(MainActivity activity, final int taskCode,
            RemoteResult remoteResult) throws Exception {
    }
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
               long id) {
		// The adapter holds only AbuseReason items, so the item at the chosen position can be cast
		// directly.
		selectedAbuseReason = (AbuseReason) parent.getItemAtPosition(position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
       //intentionally Blank.        
    }
}
