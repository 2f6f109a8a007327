/*
 * Checks the sign-up dialog's birth date and gender when OK is pressed, then passes every sign-up
 * value to the login handler. A value given to the constructor is used as is; only a missing one
 * is read from the dialog's views and from the birth date field kept by SocialNetwork. Missing
 * data is reported through the hidden error text and a snackbar, and a ViewTask on the dialog is
 * posted after 500 ms instead of logging in. All fields are set once in the constructor and only
 * read afterwards.
 */
package com.mobile.eris.social;

import animation.reaction.ViewTask;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.activity.BaseActivity;

/**
 * Sign up additional fields dialog OK action listener
 */
public final class SignUpDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds the birth date field (_birthDate) read when no birth date was given to the
     * constructor.
     */
    public final SocialNetwork socialNetwork;
    /**
     * Inflated dialog content; it holds the error text view and the gender radio group looked up
     * in onClick.
     */
    public final View view;
    public final String birthDate;
    public final BaseActivity activity;
    public final String gender;
    public final SignUpListener listener;
    public final String socialId;
    public final String accessToken ;
    public final String socialEmail;
    public final String country ;
    public final String locale;

    public SignUpDialogClickListener(SocialNetwork socialNetwork,
                        View view,
                        String birthDate,
                        BaseActivity activity,
                        String gender,
                        SignUpListener listener,
                        String socialId ,
                        String accessToken ,
                        String socialEmail ,
                        String country ,
                        String locale) {
        this.socialNetwork = socialNetwork;
        this.view = view;
        this.birthDate = birthDate;
        this.activity = activity;
        this.gender = gender;
        this.listener = listener;
        this.socialId = socialId;
        this.accessToken = accessToken;
        this.socialEmail = socialEmail;
        this.country = country;
        this.locale = locale;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
          // An empty birth date falls back to the edit text; a non-empty one is passed on
          // unchanged without checking the dialog.
          TextView tvError = view.findViewById(R.id.tvInvisibleError);
          String bDate = birthDate;
          boolean acceptBirth = true;
          BaseActivity entity = activity;
          try {
              String selectedVal;
              // A failed birth date check sets acceptBirth to false, so the gender check below is
              // skipped and only one error shows at a time.
              if (AppUtils.isEmpty(bDate)) {
                  selectedVal = socialNetwork._birthDate.getText().toString();
                  if (AppUtils.isEmpty(selectedVal)) {
                      acceptBirth = false;
                      tvError.setText(AppUtils.getString(R.string.signup_birthdate_error));
                      entity.showSnackBar(AppUtils.getString(R.string.signup_birthdate_error));
                  }
                  else {
                      bDate = selectedVal;
                  }
              }

              String selectedGender = gender;
              // Gender comes from the radio group only when none was supplied. With no button
              // checked, getCheckedRadioButtonId returns -1, matches neither id, and
              // selectedGender stays empty.
              if (acceptBirth && AppUtils.isEmpty(selectedGender)) {
                  RadioGroup selectedRadio = view.findViewById(R.id.radioGrpGender);
                  int id = selectedRadio.getCheckedRadioButtonId();
                  if (id == R.id.radioFemale) {
                      selectedGender = "F";
                  }
                  else if (id == R.id.radioMale) {
                      selectedGender = "M";
                  }

                  if (AppUtils.isEmpty(selectedGender)) {
                      acceptBirth = false;
                      tvError.setText(AppUtils.getString(R.string.signup_gender_error));
                      entity.showSnackBar(AppUtils.getString(R.string.signup_gender_error));
                  }
              }
              // On success the error text is cleared and the dialog dismissed before login. With a
              // null listener the dialog is only dismissed.
              if (acceptBirth) {
                  tvError.setText(null);
                  dialog.dismiss();
                  SignUpListener callback = listener;
                  if (callback != null) {
                      ((ActivityActionHandler)callback).login(socialId, accessToken, socialEmail, bDate, selectedGender, country, locale);
                      return;
                  }
              }
              else {
                    // On failure a ViewTask for the dialog is posted 500 ms later on a Handler for
                    // the current thread's looper, and no login happens.
                    var technologyCode = dialog;
                    int i = 500;
                    new Handler().postDelayed(new ViewTask(technologyCode, 20), i);
                    return;
              }
              
              
          } catch (Exception e) {
              CrashReporter.instance.reportSafely(e, true);
          }
            
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    
    }
  
}
