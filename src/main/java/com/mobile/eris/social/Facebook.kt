/*
 * Signs a user up or in with Facebook through a chain of asynchronous Graph API calls.
 * initSocialMediaIntegration stores the activity and the isLogin flag, sets read permissions on
 * the login button and registers a login callback each time the button is pressed. A successful
 * login passes its access token to fetchDataFromFacebook, which reads profile fields from "me" and
 * hands them to fetchPhotos. fetchPhotos reads up to 20 photo URLs from "me/photos" and passes
 * everything, with the stored activity and flag, to SocialNetwork's missing-field check. Errors at
 * each step go to Logger.ErrorReporter.report instead of being thrown.
 */
package com.mobile.eris.social

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.mobile.android.eris.R
import com.mobile.eris.activity.BaseActivity
import com.facebook.FacebookSdk
import org.json.JSONArray
import org.json.JSONObject
import app.util.AppUtils as StringUtils
import app.util.CallbackTask as AppContext
import app.util.CrashReporter as Logger

class Facebook {
    /**
     * Readable from outside but set only inside this class, where a new manager replaces the old
     * one on every press of the login button.
     */
    var facebookCallbackManager: CallbackManager? = null
        private set
    /**
     * Set by initSocialMediaIntegration and read later in the fetchPhotos response, so init must
     * run before a login reaches that step.
     */
    private var isLogin = false
    private var currentActivity: BaseActivity? = null

    fun fetchDataFromFacebook(accessToken: AccessToken, listener: SignUpListener) {
        try {
            val parameters = Bundle()
            // The response lambda runs only after executeAsync, so the parameters filled in below
            // are in place when the request is sent.
            val request = GraphRequest(accessToken,"me", parameters, HttpMethod.GET) { response ->
                try {
                    val json = response.jsonObject
                    // Without an email the flow stops here with a toast, and a null response body
                    // takes the same branch.
                    if (json != null && !json.isNull("email")) {
                        json.getString("id")
                        val email = json.getString("email")
                        val username = email.substring(0, email.indexOf("@"))
                        val name = json.getString("name")
                        // Missing optional fields become empty strings, so the later steps always
                        // receive non-null values.
                        val birth = if (!json.isNull("birthday")) json.getString("birthday") else ""
                        val about = if (!json.isNull("about")) json.getString("about") else ""
                        // "male" maps to "M" and any other present value maps to "F", so "female"
                        // and "custom" both give "F". An absent gender gives "".
                        val gender = if (!json.isNull("gender"))
                            if ("male" == json.getString("gender")) "M" else "F"
                        else ""

                        fetchPhotos(accessToken, listener, email, name, username, birth, gender, about)

                    }
                    else
                        (AppContext.getInstance().currentActivity as BaseActivity).showToast("We could not get your email from facebook.")

                }
                catch (t: Throwable) {
                    // Errors inside the callback are reported here because they happen on the
                    // async path, outside the outer try.
                    Logger.ErrorReporter.report(t, true)
                }
            }

            parameters.putString("limit", "20")
            parameters.putString("type", "uploaded")
            // The Graph API returns only the fields listed here, so a new profile field must be
            // added both here and in the parsing above.
            parameters.putString("fields", "id,name,email,gender,birthday,about");
            request.parameters = parameters
            request.executeAsync()
        }
        catch(exc : Exception)
        {
            Logger.ErrorReporter.report(exc, true)
        }

    }

    fun fetchPhotos(accessToken: AccessToken,
                            listener: SignUpListener,
                            email: String,
                            name: String,
                            username: String,
                            birth: String,
                            gender: String,
                            about: String) {
        try {

            val request = GraphRequest.newGraphPathRequest(accessToken,"me/photos"){ response ->
                try {
                    val jsonData = response.getJSONObject()
                    var queryString = ""

                    // Photos are read only when "data" is present, is an array and has at least
                    // one entry; otherwise the fallback branch runs.
                    if (jsonData != null &&
                            !jsonData.isNull("data") &&
                            jsonData["data"] is JSONArray && jsonData.getJSONArray("data").length() > 0) {

                        val jsonPhotos = jsonData.getJSONArray("data")
                        // The count is capped at 20, so 35 photos give 20 and 7 photos give 7.
                        val maxCount = if (jsonPhotos.length() < 20) jsonPhotos.length() else 20

                        (0..maxCount-1)
                                .map { jsonPhotos.get(it) as JSONObject }
                                .forEach { queryString += it.getString("source") + "|" }

                    } else {
                        // With no photos, the profile picture URL is used instead. It ends with
                        // "|" so it has the same format as the list above.
                        queryString = "https://graph.facebook.com/${accessToken.userId}/picture?type=large|"
                    }

                    // currentActivity and isLogin come from the last initSocialMediaIntegration
                    // call, not from this method's arguments.
                    SocialNetwork.getInstance().checkForSignUpMissingFields(currentActivity, isLogin, listener, email, name, username, birth, gender, about, queryString)
                }
                catch(t : Throwable)
                {
                    Logger.ErrorReporter.report(t, true)
                }
            }

            val parameters = Bundle()
            parameters.putString("limit", "20")
            parameters.putString("type", "uploaded")
            // Only "id" and "source" are requested for each photo, and "source" is the only one
            // read in the callback.
            parameters.putString("width", "800")
            parameters.putString("height", "800")
            parameters.putString("fields", "id,source")
            request.setParameters(parameters)
            request.executeAsync()
        }
        catch(exc : Exception)
        {
            Logger.ErrorReporter.report(exc, true)
        }
    }

    fun initSocialMediaIntegration(activity: BaseActivity, isLogin: Boolean, facebookLoginButton: View, listener: SignUpListener) {
        try {

            this.isLogin = isLogin
            currentActivity = activity
            val callback = object : FacebookCallback<LoginResult> {

                override fun onSuccess(loginResult: LoginResult?) {

                    if (loginResult != null) {
                        try {
                            fetchDataFromFacebook(loginResult.accessToken, listener)
                        } catch (t: Throwable) {
                            Logger.ErrorReporter.report(t, true)
                        }
                    }
                }

                override fun onCancel() {
                    // Cancel and error show a toast only when isLogin is true; otherwise they do
                    // nothing.
                    if (isLogin)
                        activity.showToast(StringUtils.getString(R.string.signup_failed))
                }

                override fun onError(exception: FacebookException) {
                    if (isLogin)
                        activity.showToast(StringUtils.getString(R.string.signup_failed) + ", detail:" + exception.message)
                }
            }
            if(isLogin) {
                // The layout's first child must be the LoginButton. Any other view fails the cast,
                // and the outer catch reports it.
                val facebookLoginButton = activity.findViewById<View>(R.id.facebook_login_button_layout) as RelativeLayout

                val facebookLoginButtonActual = facebookLoginButton.getChildAt(0) as LoginButton
                if (facebookLoginButtonActual != null) {
                    facebookLoginButtonActual.setReadPermissions("public_profile", "user_photos", "email", "user_about_me", "user_birthday")
                }
                facebookLoginButtonActual.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {

                        try {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // Returning true consumes the press, so the button's own click
                                // handling does not start while the SDK is not initialized.
                                if (!FacebookSdk.isInitialized()) {
                                    activity.showSnackBar("Facebook not ready!")
                                    return true
                                }
                                // The callback is registered on the press, before the button
                                // starts its login flow from the touch events that follow.
                                facebookCallbackManager = CallbackManager.Factory.create()
                                facebookLoginButtonActual.registerCallback(facebookCallbackManager, callback)
                            }
                        }
                        catch(exc : Exception)
                        {
                            Logger.ErrorReporter.report(exc, true)
                        }

                        // Returning false lets the button handle the touch normally, which starts
                        // the Facebook login.
                        return false
                    }

                })
            }

        } catch (t: Throwable) {
            Logger.ErrorReporter.report(t, true)
        }

    }
}
