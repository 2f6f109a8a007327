/*
 * Base class for the app's screens that ties each activity into shared app state: onCreate and
 * onResume register it in ActivityStack, and onDestroy removes it. When CallbackTask holds no
 * MainActivity, onCreate restarts the app for any other screen. User messages (cookie bar,
 * snackbar, toast) and a single static progress dialog are routed onto the UI thread, and progress
 * calls are serialized on progressLock. Permission requests expand READ_EXTERNAL_STORAGE into
 * media permissions on API 33+, use request code 11, and report back through a PickerCallback. The
 * class also tints system bars per subclass and reports activity starts and finishes to
 * CallbackTask.handleActivityEnter.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mobile.android.eris.R;
import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Location2;

import app.audio.transcode.ActionRunnable;
import app.audio.transcode.AudioModeRunnable;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.billing.BillingManager;
import app.broadcast.BroadcastChatController;
import app.cookie.CookieBar;
import app.dialogs.DialogManager;
import app.dialogs.NotificationHelper;
import app.story.StoryToolbarController;
import app.theme.ThemeResolver;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashHandler;
import app.util.CrashReporter;
import app.util.DeferredUiTask;
import app.util.PlatformCompat;
import app.util.PurchaseCallback;
import app.util.SystemBars;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity
{
  /**
   * Callback stored by requestPermission and consumed by onRequestPermissionsResult for request
   * code 11. openPicker runs when everything is granted and onEmpty when something is denied; only
   * the latest request's callback is kept.
   */
  PickerCallback iPermissionRequest;
  /**
   * Read by hideCookieMsgIfShowing, which detaches its view when that view still has a parent.
   */
  CookieBar cookieBar;
  /**
   * Last snackbar built by showSnackBarNow; hideSnackBar dismisses it.
   */
  Snackbar snackbar;
  /**
   * Boxed so that null means the keyboard state is not yet known; isKeyboardVisible treats null as
   * hidden.
   */
  Boolean keyboardShowing;
  /**
   * Set to true whenever keyboard listeners are attached or removed.
   */
  boolean keyboardHideEvent;
  // keyboard listener
  private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
  /**
   * Last view handed to an attach or remove call. onDestroy uses it to unregister the layout
   * listener, and getRootLayout exposes it.
   */
  private View rootLayout;
  /**
   * Guards attach and remove so each takes effect only once per cycle; a second attach is ignored
   * until a remove has run.
   */
  private boolean keyboardListenersAttached = false;
  /**
   * True from onPause until the end of onResume; showProgressDialog does nothing while it is set.
   */
  boolean paused = false;
  /**
   * Static, so one dialog is shared by all activity instances; its owner activity decides whether
   * it can be reused or must be rebuilt.
   */
  static Dialog progressDialog;
  /**
   * Lock held by one instance; it serializes the progress methods called on that activity.
   */
  final Object progressLock = new Object();

  public BaseActivity()
  {
    super();
    // Created once in the constructor so the same listener instance can be added in attach and
    // later removed in remove or onDestroy.
    keyboardLayoutListener = new KeyboardVisibilityListener(this);
  }

  /**
   * Looks the id up in ActivityStack's top activity, which is not necessarily this one. The
   * attached flag is set even when the view is not found, so later attaches do nothing until
   * removeKeyboardListeners runs.
   */
  public void attachKeyboardListeners(int rootLayout_id)
  {
    try
    {
      if (!keyboardListenersAttached)
      {
        keyboardHideEvent = true;
        ViewGroup rootLayout = ActivityStack.getTopActivity().findViewById(rootLayout_id);
        this.rootLayout = rootLayout;
        if (this.rootLayout != null && this.rootLayout.getViewTreeObserver() != null)
        {
          this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }

        keyboardListenersAttached = true;
      }
    }
    catch (Throwable ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * With a null viewId the whole inflated layout is returned.
   */
  public View getViewFromLayout(Integer layoutId, Integer viewId)
  {
    return getViewFromLayout(layoutId, viewId, null);
  }

  /**
   * With a non-null rootView, LayoutInflater attaches the layout to rootView and returns rootView
   * itself, so the viewId lookup then searches the whole parent. With a null rootView, the
   * detached layout is returned.
   */
  public View getViewFromLayout(final Integer layoutId, final Integer viewId, final ViewGroup rootView)
  {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (viewId != null)
    {
      View layoutView = inflater.inflate(layoutId, rootView);
      return layoutView.findViewById(viewId);
    }
    else
    {
      return inflater.inflate(layoutId, rootView);
    }
  }

  /**
   * Also resolves the id in the top activity. keyboardHideEvent is set to true even when nothing
   * was attached.
   */
  public void removeKeyboardListeners(int rootLayout_id)
  {
    try
    {
      if (keyboardListenersAttached)
      {
        ViewGroup rootLayout = ActivityStack.getTopActivity().findViewById(rootLayout_id);
        this.rootLayout = rootLayout;
        if (this.rootLayout != null && this.rootLayout.getViewTreeObserver() != null && keyboardLayoutListener != null)
        {
          this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }

        keyboardListenersAttached = false;
      }

      keyboardHideEvent = true;
    }
    catch (Throwable ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Empty hook that subclasses override to react when the keyboard closes.
   */
  public void onHideKeyboard()
  {
  }

  /**
   * Empty hook that subclasses override to react when the keyboard opens; it receives the keyboard
   * height.
   */
  public void onShowKeyboard(int keyboardHeight)
  {
  }

  public void setPaused(boolean paused)
  {
    this.paused = paused;
  }

  /**
   * View.VISIBLE shows the spinner, with the live-stream drawable only when this is a
   * LiveVideoBroadcastActivity. Any other value, such as INVISIBLE or GONE, hides it.
   */
  public final void setProgressVisible(int vis)
  {
    synchronized (progressLock)
    {
      try
      {
        if (vis == View.VISIBLE)
        {
          showPopupProgressSpinner(true, (this instanceof LiveVideoBroadcastActivity));
        }
        else
        {
          showPopupProgressSpinner(false, false);
        }
      }
      catch (Exception ex)
      {
        CrashReporter.instance.reportSafely(ex, true);
      }
    }
  }

  /**
   * Resolves the string resource and uses the defaults: info title, 5000 ms duration and top
   * gravity.
   */
  public void showMsg(int msg)
  {
    showMsg(AppUtils.getString(msg), R.string.info_msg_title, 5000, Gravity.TOP);
  }

  public void showMsg(String msg)
  {
    showMsg(msg, R.string.info_msg_title, 5000, Gravity.TOP);
  }

  public void showMsg(String msg, int duration, int gravity)
  {
    showMsg(msg, R.string.info_msg_title, duration, gravity);
  }

  public void showMsg(String msg, int msgTitle, int duration, int gravity)
  {
    // Always goes through runOnUiThread, which runs the task immediately when already on the UI
    // thread and posts it otherwise.
    runOnUiThread(new ShowCookieBarTask(msgTitle, gravity, duration, this, msg));
  }

  public void showSnackBar(int msg)
  {
    showSnackBar(AppUtils.getString(this, msg), null);
  }

  public void showSnackBar(String msg)
  {
    showSnackBar(msg, null);
  }

  /**
   * A null dur later becomes 0 in showSnackBarNow. Calls from other threads are posted through
   * ActionRunnable, because Snackbar must be built on the main thread.
   */
  public void showSnackBar(final String msg, Integer dur)
  {
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      showSnackBarNow(msg, dur);
    }
    else
    {
      runOnUiThread(new ActionRunnable(this, 26, msg, dur));
    }
  }

  public void showToast(int msg)
  {
    showToast(AppUtils.getString(this, msg), Toast.LENGTH_LONG);
  }

  /**
   * Blank strings are dropped only in this overload; the int and (String, int) overloads pass text
   * through unchecked.
   */
  public void showToast(String msg)
  {
    if (AppUtils.isBlank(msg)) return;
    showToast(msg, Toast.LENGTH_LONG);
  }

  public void showToast(final String msg, final int duration)
  {
    showToast(msg, duration, Gravity.NO_GRAVITY);
  }

  public void showToast(String msg, int duration, int gravity)
  {
    runOnUiThread(new DeferredUiTask(this, msg, duration, gravity));
  }

  /**
   * VibrationEffect needs API 26 or newer. Failures, including a missing vibrator service, are
   * only printed.
   */
  public void vibrate(VibrationEffect ve)
  {
    try
    {
      Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      v.vibrate(ve);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Uses the duration-in-milliseconds overload. Exceptions are printed and not reported.
   */
  public void vibrate(final int milliSecond)
  {
    try
    {
      Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      v.vibrate(milliSecond);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void vibrate()
  {
    // Defaults to 600 ms.
    vibrate(600);
  }

  /**
   * Same as the id-based variant, but uses the given view directly instead of a lookup in the top
   * activity.
   */
  public void attachKeyboardListeners(View rootLayout)
  {
    try
    {
      if (!keyboardListenersAttached)
      {
        keyboardHideEvent = true;
        this.rootLayout = rootLayout;
        if (this.rootLayout != null && this.rootLayout.getViewTreeObserver() != null)
        {
          this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }

        keyboardListenersAttached = true;
      }
    }
    catch (Throwable ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Unregisters from the passed view, which replaces the stored rootLayout. The flag clears even
   * when the view is null.
   */
  public void removeKeyboardListeners(View rootLayout)
  {
    try
    {
      if (keyboardListenersAttached)
      {
        this.rootLayout = rootLayout;
        if (this.rootLayout != null && this.rootLayout.getViewTreeObserver() != null && keyboardLayoutListener != null)
        {
          this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }

        keyboardListenersAttached = false;
      }

      keyboardHideEvent = true;
    }
    catch (Throwable ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Returns null until some attach or remove call has stored a view.
   */
  public static View getRootLayout(BaseActivity ctx)
  {
    return ctx.rootLayout;
  }

  /**
   * Skipped when ctx is finishing, destroyed or paused. A showing dialog whose owner is still
   * alive is dismissed first. If the static dialog already belongs to ctx it is shown again;
   * otherwise a new one is built. Example: A shows the spinner, then B calls here; A's dialog is
   * dismissed and a new dialog owned by B replaces the static reference.
   */
  public static void showProgressDialog(BaseActivity ctx, boolean live)
  {
    synchronized (ctx.progressLock)
    {
      try
      {
        if (!(ctx.isFinishing() || ctx.isDestroyed() || ctx.isPaused()))
        {
          if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isDestroyed() && !progressDialog.getOwnerActivity().isFinishing())
          {
            progressDialog.dismiss();
          }
          // A reused dialog keeps its original drawable, so the live flag only affects newly built
          // dialogs.
          if (progressDialog != null && ctx.equals(progressDialog.getOwnerActivity()))
          {
            progressDialog.show();
          }
          else
          {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);

            // The null viewId returns the whole inflated popup layout.
            View dialogView = ctx.getViewFromLayout(R.layout.popup_progressbar, null);
            // Live mode swaps the indeterminate drawable of the progress bar for the live-stream
            // one.
            if (live)
            {
              ProgressBar liveProgress = dialogView.findViewById(R.id.progressBar);
              Drawable drawable = ctx.getDrawable(R.drawable.progressbar_live_stream);
              liveProgress.setIndeterminateDrawable(drawable);
              liveProgress.setIndeterminate(true);
            }

            alertDialog.setView(dialogView);
            progressDialog = alertDialog.create();
            // The owner is recorded so later calls can compare it with ctx and check whether it is
            // finishing or destroyed before dismissing.
            progressDialog.setOwnerActivity(ctx);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity window
            // behind it. The next two lines remove dimming and the window background, so only the
            // spinner shows.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setOnKeyListener(new DialogKeyListener());

            progressDialog.show();
          }
        }
      }
      catch (Exception ex)
      {
        CrashReporter.instance.reportSafely(ex, false);
      }
    }
  }

  /**
   * Hiding happens on the calling thread while progressLock is held. Showing is posted to the UI
   * thread through AudioModeRunnable together with the live flag. A null visible fails on
   * unboxing, and the resulting exception is reported.
   */
  public void showPopupProgressSpinner(final Boolean visible, boolean live)
  {
    synchronized (progressLock)
    {
      try
      {
        if (!visible)
        {
          if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isDestroyed() && !progressDialog.getOwnerActivity().isFinishing())
          {
            progressDialog.dismiss();
          }
        }
        else
        {
          runOnUiThread(new AudioModeRunnable(3, this, live));
        }
      }
      catch (Exception ex)
      {
        CrashReporter.instance.reportSafely(ex, false);
      }
    }
  }

  /**
   * Shows the spinner via setProgressVisible; the live drawable is used only on the broadcast
   * screen.
   */
  public void showProgressBar()
  {
    try
    {
      setProgressVisible(View.VISIBLE);
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * On API 33 and newer, READ_EXTERNAL_STORAGE is replaced by READ_MEDIA_IMAGES and
   * READ_MEDIA_VIDEO; every other permission, and every permission on older APIs, becomes a
   * one-element list. Example: on API 34, READ_EXTERNAL_STORAGE gives [READ_MEDIA_IMAGES,
   * READ_MEDIA_VIDEO] and CAMERA gives [CAMERA].
   */
  public static ArrayList expandPermission(String permission)
  {
    ArrayList ret = new ArrayList();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
      {
        ret.add(Manifest.permission.READ_MEDIA_IMAGES);
        ret.add(Manifest.permission.READ_MEDIA_VIDEO);
      }
      else
      {
        ret.add(permission);
      }
    }
    else
    {
      ret.add(permission);
    }

    return ret;
  }

  /**
   * Marks permissions that permissionGranted and requestPermission skip. On API 33+,
   * READ_EXTERNAL_STORAGE never survives expansion, so only WRITE_EXTERNAL_STORAGE matches. Below
   * 33, only READ_MEDIA_AUDIO matches.
   */
  public static boolean isMediaPermissionAlias(String permission)
  {
    ArrayList permissions = expandPermission(permission);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      return permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
              || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    return permissions.contains(Manifest.permission.READ_MEDIA_AUDIO);
  }

  /**
   * color is a color resource id. Without edge-to-edge the window colors the navigation bar
   * directly; for full_transparent on live or media-call screens, content is also laid out behind
   * the bars with contrast scrims off. With edge-to-edge, only LiveVideoBroadcastActivity is
   * tinted, through SystemBars, and other screens are left unchanged.
   */
  public void changeNavigationBarColor(int color)
  {
    try
    {
      if (!SystemBars.isEdgeToEdgeSupported())
      {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (color == R.color.full_transparent && (this instanceof LiveVideoBroadcastActivity || this instanceof MediaCallActivity))
        {
          // API 30+ uses the Window methods directly; older versions go through WindowCompat.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
          {
            getWindow().setDecorFitsSystemWindows(false);
            PlatformCompat.disableStatusBarContrast(getWindow());
            getWindow().setNavigationBarContrastEnforced(false);
          }
          else
          {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
          }
        }

        this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, color));
      }
      else if (this instanceof LiveVideoBroadcastActivity)
      {
        SystemBars.tintNavigationBar(this, color);
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * color is a color resource id. The call has an effect only when edge-to-edge is not supported.
   */
  public void changeStatusBarColor(int color)
  {
    try
    {
      if (!SystemBars.isEdgeToEdgeSupported())
      {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Turns the system contrast scrim off when the bar is fully transparent. Below Android R this
   * does nothing.
   */
  public void enableDisableContrastOnNavigationBar(boolean isFullTransparent)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
    {
      getWindow().setNavigationBarContrastEnforced(!isFullTransparent);
    }
  }

  /**
   * After the platform finish, every screen except MainActivity reports to CallbackTask with a
   * null intent.
   */
  @Override
  public void finish()
  {
    super.finish();
    if (!(this instanceof MainActivity))
    {
      CallbackTask callbackTask = CallbackTask.getInstance();
      callbackTask.handleActivityEnter(this, null, false);
    }
  }

  /**
   * Builds an HTML message: the required-permission text, a blank line, each permission's system
   * label bold and underlined on its own line, and then the go-to-settings hint. A permission
   * unknown to the package manager throws, and the exception is reported without showing a dialog.
   */
  public void handleNotGrantedPermission(String... permissions)
  {
    try
    {
      // Holds only the most recent label; the full list accumulates in sb.
      String perMsg = "";
      StringBuilder sb = new StringBuilder();
      sb.append(AppUtils.getString(R.string.app_permission_required))
              .append("<br>")
              .append("<br>")
              .append("<b><u>");

      for (String permission : permissions)
      {
        PermissionInfo info = this.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
        perMsg = AppUtils.getString(info.labelRes);
        sb.append(perMsg)
                .append("<br>");
      }

      sb.append("</u></b>")
              .append("<br>")
              .append(AppUtils.getString(R.string.app_permission_goto_settings));

      String title = AppUtils.getString(R.string.live_permission);
      String msg = sb.toString();
      AlertDialog dialog = DialogManager.instance.showConfirmDialog(title, msg, new PermissionResultCallback(this, permissions, 0));
      TextView tv = dialog.findViewById(android.R.id.message);
      // Replaces the message text with parsed HTML so the bold, underline and line-break tags
      // render as formatting.
      tv.setText(Html.fromHtml(msg));
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  public void hideCookieMsgIfShowing()
  {
    try
    {
      if (cookieBar != null && cookieBar.view != null && cookieBar.view.getParent() != null)
      {
        new CookieBar(this, null);
        ViewGroup parent = (ViewGroup) cookieBar.view.getParent();
        if (parent != null) parent.removeView(cookieBar.view);
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * A null parent falls back to the focused view. With no focus, nothing is hidden.
   */
  public void hideKeyboard(View parent)
  {
    try
    {
      if (parent == null) parent = getCurrentFocus();
      if (parent != null)
      {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * INVISIBLE takes the hide branch of setProgressVisible.
   */
  public void hideProgressBar()
  {
    try
    {
      setProgressVisible(View.INVISIBLE);
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  public void hideSnackBar()
  {
    if (snackbar != null) snackbar.dismiss();
  }

  /**
   * Null, which means the state is unknown, counts as not visible.
   */
  public boolean isKeyboardVisible()
  {
    return (keyboardShowing != null && keyboardShowing);
  }

  public boolean isPaused()
  {
    return paused;
  }

  public void makeFullScreen()
  {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  // brings a running broadcast back to front unless the intent asks to keep the notification
  public final void restartBroadcastIfNeeded()
  {
    // The extra must be the exact string "true"; a boolean extra or any other text does not count.
    boolean keepNotification = getIntent() != null && getIntent().getExtras() != null
            && "true".equals(getIntent().getExtras().getString("keepnotification"));
    if (!keepNotification && this instanceof LiveVideoBroadcastActivity)
    {
      BroadcastChatController controller = ((LiveVideoBroadcastActivity) this).broadcastController;
      if (controller != null)
      {
        // Uses the activity held by the controller to start the intent, post the task and clear
        // the flag.
        LiveVideoBroadcastActivity activity = controller.activity;
        try
        {
          // After a picture-in-picture request, the broadcast screen is brought back to the front
          // and the request flag is reset. The restore task is posted 1000 ms later whether or not
          // that happened.
          if (activity.pipRequested)
          {
            Intent intent = new Intent(activity, LiveVideoBroadcastActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.pipRequested = false;
          }
          activity.getMainHandler().postDelayed(new LiveVideoRestoreTask(activity, 1), 1000L);
        }
        catch (Exception ex)
        {
          CrashReporter.instance.reportSafely(ex, true);
        }
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * When CallbackTask holds no MainActivity and this screen is not the main one, the app is
   * restarted. The method returns right after super.onCreate, so theme, stack registration and bar
   * coloring are skipped.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);

      if (((MainActivity)CallbackTask.getInstance().payload) == null && !(this instanceof MainActivity))
      {
        CallbackTask.restartApp((Activity) this);
        return;
      }

      // Applied here, before subclasses inflate their content views, because a theme only affects
      // views created after it is set.
      setTheme(ThemeResolver.resolveTheme(this));

      ActivityStack.pushActivity(this);
      PurchaseCallback.getPurchaseInstance().applyLocale(this);
      // Replaces the process-wide default uncaught exception handler each time an activity is
      // created.
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
      // These screens manage their own status bar color.
      boolean ignoreStatusBarColor = (this instanceof LiveVideoBroadcastActivity
              || this instanceof StoryActivity
              || this instanceof StoryDefinitionActivity
              || this instanceof TelbeLorEditActivity
              || this instanceof TelbeLorPickerActivity);

      if (!ignoreStatusBarColor)
      {
        // Resolves the theme's colorPrimary attribute to its resource id. changeStatusBarColor
        // then turns that id into a color, which only matters when edge-to-edge is not supported.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        changeStatusBarColor(tv.resourceId);
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Removes this screen from ActivityStack and unregisters the keyboard listener from the stored
   * root view, if one was attached.
   */
  @Override
  public void onDestroy()
  {
    try
    {
      super.onDestroy();
      ArrayList activities = ActivityStack.activities;
      if (activities.contains(this))
      {
        activities.remove(this);
      }

      if (keyboardListenersAttached && rootLayout != null)
      {
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
  }

  /**
   * Whichever screen pauses, a live broadcast found in the stack has its message sender released.
   * The pause flag is then set and the progress spinner hidden.
   */
  @Override
  public void onPause()
  {
    try
    {
      LiveVideoBroadcastActivity liveAct = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
      if (liveAct != null && liveAct.broadcastController != null && liveAct.broadcastController.messageSender != null)
      {
        liveAct.broadcastController.messageSender.release();
      }
      super.onPause();
      this.paused = true;
      hideProgressBar();
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Expands the permission and requires every non-alias entry to be granted. Example: on API 33+,
   * READ_EXTERNAL_STORAGE is true only if both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO are granted.
   */
  public boolean permissionGranted(String permission)
  {
    ArrayList permissions = expandPermission(permission);
    for (String s : (ArrayList<String>) permissions)
    {
      if (!isMediaPermissionAlias(s))
      {
        if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED)
        {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Only request code 11, the code used by requestPermission, is handled; other codes get only the
   * platform call.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 11)
    {
      try
      {
        // An empty permissions array, as for an interrupted request, calls neither callback
        // method.
        if (iPermissionRequest != null && permissions.length > 0)
        {
          String perMsg = "";
          boolean permGrant = true;
          for (int i = 0; i < permissions.length; i++)
          {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
              perMsg += permissions[i] + ", ";
              permGrant = false;
            }
          }

          if (permGrant)
          {
            iPermissionRequest.openPicker();
          }
          else
          {
            if (permissions.length > 0)
            {
              // Drops the trailing ", " left by the join loop above.
              if (perMsg.endsWith(", "))
              {
                perMsg = perMsg.substring(0, perMsg.length() - 2);
              }

              // A denial involving location, notifications or Bluetooth connect gets no settings
              // dialog; onEmpty is still called.
              if (perMsg.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                      || perMsg.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                      || perMsg.contains(Manifest.permission.POST_NOTIFICATIONS)
                      || perMsg.contains(Manifest.permission.BLUETOOTH_CONNECT))
              {
                // no settings hint for these permissions
              }
              else
              {
                // Passes every requested permission, including granted ones, so the dialog lists
                // them all.
                handleNotGrantedPermission(permissions);
              }

              iPermissionRequest.onEmpty();
            }
          }
        }

        return;
      }
      catch (Exception ex)
      {
        CrashReporter.instance.reportSafely(ex, true);
      }
    }
  }

  /**
   * Re-registers the screen, resumes main state, refreshes stories when MainActivity is the only
   * screen in the stack, refreshes the feed when an account and a pending request exist, then
   * handles notification intents and the broadcast restart. The two try blocks keep a failure in
   * the first from blocking billing and pending-broadcast handling. The paused flag clears last,
   * even after failures.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    try
    {
      ActivityStack.pushActivity(this);
      if (((MainActivity)CallbackTask.getInstance().payload) != null)
      {
        if (this instanceof MainActivity)
        {
          ((MainActivity)CallbackTask.getInstance().payload).resumeMainState();

          if (ActivityStack.activities.size() == 1)
          {
            StoryToolbarController controller = StoryToolbarController.getInstance();
            if (controller.isStoryFeatureEnabled())
            {
              controller.scheduleRefresh(false);
            }
          }
        }

        if (SessionState.DEFAULT.account != null)
        {
          if (((MainActivity)CallbackTask.getInstance().payload).pendingRequest != null)
          {
            ((MainActivity)CallbackTask.getInstance().payload).getFeedController().refresh(null);
          }
        }
      }

      NotificationHelper.INSTANCE.handleNotificationIntent(this);

      restartBroadcastIfNeeded();
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }

    try
    {
      if ((this instanceof MainActivity)
              || (this instanceof UpdateUserActivity)
              || (this instanceof VipActivity)
              || (this instanceof TopUpCoinsActivity))
      {
        AppConfig settings = SessionState.DEFAULT.settings;
        if (settings != null)
        {
          Location2 location = settings.getLocation();
          // Billing setup runs when settings have no location or its column is 0.
          if (location == null || location.getColumn() == 0)
          {
            try
            {
              handleCashInApps();
            }
            catch (Exception ex)
            {
              CrashReporter.instance.reportSafely(ex, true);
            }
          }
        }
      }

      if (this instanceof MainActivity || this instanceof LiveVideoEndActivity)
      {
        DialogManager.instance.showPendingBroadcast(this);
      }
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }

    this.paused = false;
  }

  /**
   * Points BillingManager at this activity and marks whether it is a purchase screen. Purchases
   * are restored only when ensureConnected(true) returns true and an account is signed in.
   */
  private void handleCashInApps()
  {
    BillingManager instance = BillingManager.instance;
    instance.activity = this;
    if (this instanceof VipActivity || this instanceof TopUpCoinsActivity)
    {
      instance.isPurchaseScreen = true;
    }
    else
    {
      instance.isPurchaseScreen = false;
    }

    if (instance.ensureConnected(true))
    {
      if (SessionState.DEFAULT.account != null)
      {
        instance.restorePurchases();
      }
    }
  }

  /**
   * Clears everything the platform wrote, including view and fragment state, so a recreated
   * activity gets no restored state.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    try
    {
      super.onSaveInstanceState(bundle);
      if (bundle != null)
      {
        bundle.clear();
      }
    }
    catch (Throwable ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Must run on the main thread. With no coordinator view from ActivityStack, nothing is shown. A
   * null duration becomes 0, which is Snackbar.LENGTH_LONG.
   */
  public final void showSnackBarNow(final String msg, Integer duration)
  {
    try
    {
      AppUtils.trackEvent(148);
      View rootView = ActivityStack.getCoordinatorView();
      if (rootView != null)
      {
        snackbar = Snackbar.make(rootView, msg, duration == null ? 0 : duration);
        // Adds a close action, a yellow action color and a callback; the snackbar is kept in the
        // field for hideSnackBar.
        snackbar.setAction(AppUtils.getString(R.string.left_menu_close), new ActivityActionClickListener(this, 0));
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.material_yellow_100));
        snackbar.addCallback(new SnackbarBottomCallback(this));
        snackbar.show();
      }
    }
    catch (Throwable ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Stores the callback, expands each input permission, then drops aliases and already granted
   * entries. Example on API 33+: [READ_EXTERNAL_STORAGE, CAMERA] with CAMERA granted requests
   * [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO] if they are missing. If nothing is left, openPicker runs
   * at once. Duplicates are not removed.
   */
  public void requestPermission(String[] pArr, PickerCallback request)
  {
    try
    {
      iPermissionRequest = request;
      ArrayList al = new ArrayList();
      ArrayList targets = new ArrayList();
      for (int i = 0; i < pArr.length; i++)
      {
        String permission = pArr[i];
        ArrayList items = expandPermission(permission);
        for (Object item : items)
        {
          targets.add(item);
        }
      }

      for (String permission : (ArrayList<String>) targets)
      {
        if (isMediaPermissionAlias(permission)) continue;
        if (!permissionGranted(permission))
        {
          al.add(permission);
        }
      }

      // Copies the missing permissions into the array the platform request needs.
      String[] NPerms = new String[al.size()];
      int i = 0;
      for (String s : (ArrayList<String>) al)
      {
        NPerms[i] = s;
        i++;
      }

      if (NPerms.length > 0)
      {
        // Code 11 routes the result to the branch in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, NPerms, 11);
      }
      else
      {
        iPermissionRequest.openPicker();
      }

      return;
    }
    catch (Exception ex)
    {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }

  /**
   * Acts only with edge-to-edge support. Screens in the exclusion list get colorPrimary on the
   * status bar and the brand color on the navigation bar. Of the other screens, media screens get
   * black bars, the second group gets fully transparent bars, and the rest are left unchanged.
   */
  @Override
  public void setContentView(@LayoutRes final int resId)
  {
    super.setContentView(resId);
    if (SystemBars.isEdgeToEdgeSupported())
    {
      if (!(this instanceof ChatActivity)
              && !(this instanceof ProfileActivity)
              && !(this instanceof UpdateUserActivity)
              && !(this instanceof RelationListActivity)
              && !(this instanceof SearchSettingsActivity)
              && !(this instanceof InfoActivity)
              && !(this instanceof BalanceTrnActivity)
              && !(this instanceof BoostUpProfileActivity)
              && !(this instanceof CommentActivity)
              && !(this instanceof ContactListActivity)
              && !(this instanceof ExternalSharingActivity)
              && !(this instanceof TopListActivity)
              && !(this instanceof GroupMembersActivity)
              && !(this instanceof GroupActivity)
              && !(this instanceof GroupListActivity)
              && !(this instanceof HelpFaqActivity)
              && !(this instanceof LiveVideoEndActivity)
              && !(this instanceof LocationMapActivity)
              && !(this instanceof LocationSelectorActivity)
              && !(this instanceof MatchesActivity)
              && !(this instanceof OtherProfilesActivity)
              && !(this instanceof PaymentMethodActivity)
              && !(this instanceof PhoneValidatorActivity)
              && !(this instanceof PhotoValidatorActivity)
              && !(this instanceof StickerActivity)
              && !(this instanceof TermsActivity)
              && !(this instanceof ThemeActivity)
              && !(this instanceof TopUpCoinsActivity)
              && !(this instanceof VipActivity)
              && !(this instanceof WebPaymentActivity)
              && !(this instanceof MainActivity))
      {
        // media screens use black system bars
        if (this instanceof StoryActivity
                || this instanceof PhotoActivity
                || this instanceof ExternalMediaActivity
                || this instanceof StoryDefinitionActivity
                || this instanceof MediaSelectionActivity
                || this instanceof MediaPlayerActivity
                || this instanceof TelbeLorEditActivity
                || this instanceof TelbeLorPickerActivity
                || this instanceof PhotoShareActivity
                || this instanceof PhotoShotActivity
                || this instanceof PhotoStackActivity)
        {
          SystemBars.tintStatusBar(this, R.color.black);
          SystemBars.tintNavigationBar(this, R.color.black);
        }
        else if (this instanceof LoginActivity
                || this instanceof SignupActivity
                || this instanceof LiveVideoEndActivity
                || this instanceof LiveVideoBroadcastActivity)
        {
          SystemBars.tintStatusBar(this, R.color.full_transparent);
          SystemBars.tintNavigationBar(this, R.color.full_transparent);
        }
      }
      else
      {
        if (SystemBars.isEdgeToEdgeSupported())
        {
          TypedValue tv = new TypedValue();
          getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
          SystemBars.tintStatusBar(this, tv.resourceId);
        }

        if (SystemBars.isEdgeToEdgeSupported())
        {
          SystemBars.tintNavigationBar(this, R.color.brand_navigation_bar);
        }
      }
    }
  }

  /**
   * ORs the bits in or masks them out, then reapplies the attributes. Example:
   * setWindowFlag(FLAG_FULLSCREEN, false) clears only that bit and leaves the other flags set.
   */
  public void setWindowFlag(final int bits, boolean on)
  {
    final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    if (on)
    {
      layoutParams.flags |= bits;
    }
    else
    {
      layoutParams.flags &= ~bits;
    }
    getWindow().setAttributes(layoutParams);
  }

  /**
   * MAIN-action intents bypass CallbackTask. Otherwise handleActivityEnter is called with false
   * before the start, and when it returns true it is called again with true after the start.
   */
  @Override
  public void startActivity(Intent i)
  {
    if ((i == null) || (!Intent.ACTION_MAIN.equals(i.getAction())))
    {
      CallbackTask callbackTask = CallbackTask.getInstance();
      boolean scheduled = callbackTask.handleActivityEnter(this, i, false);
      super.startActivity(i);
      if (scheduled)
      {
        callbackTask = CallbackTask.getInstance();
        callbackTask.handleActivityEnter(this, i, scheduled);
      }
    }
    else
    {
      super.startActivity(i);
    }
  }

  /**
   * Same two-phase CallbackTask notification as startActivity, but without the MAIN-action
   * exemption.
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    CallbackTask callbackTask = CallbackTask.getInstance();
    boolean scheduled = callbackTask.handleActivityEnter(this, intent, false);
    super.startActivityForResult(intent, requestCode);
    if (scheduled)
    {
      callbackTask = CallbackTask.getInstance();
      callbackTask.handleActivityEnter(this, intent, scheduled);
    }
  }
}
