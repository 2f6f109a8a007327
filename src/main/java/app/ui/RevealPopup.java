/*
 * A PopupWindow that opens as a circular reveal just below or just above an anchor view and closes
 * with the reverse animation. The caller sets the public fields first and calls wrapInLayout
 * before toggle, because toggle and both animations read contentContainer, anchor and anchorParent
 * with no null checks. toggle either shows the window sized for one side of the anchor or calls
 * dismiss. dismiss only starts a shrinking animation and hands it to a DismissAnimationListener;
 * finishDismiss closes the window directly through the superclass.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.misc.ApplicationExt;

import app.util.CrashReporter;
import app.util.SystemBars;
import app.util.AppUtils;

public final class RevealPopup extends PopupWindow {
    /*  ---- Configurables ---- */
    public int anchorYThreshold;
    /**
     * Its measured height limits the popup height when the popup opens below the anchor.
     */
    public android.view.ViewGroup parentLayout;
    /**
     * Its x value sets the popup width.
     */
    public android.graphics.Point screenSize;
    public android.view.View anchor;
    /**
     * Gap in pixels between the anchor parent and the popup, on either side.
     */
    public int verticalOffset;
    /**
     * Fixed height used when the popup opens above the anchor.
     */
    public int minHeight;

	/*  ---- State ---- */
    public android.view.ViewGroup anchorParent;
    public BaseActivity host;
    public ViewGroup contentContainer;
    /**
     * Set when a dismiss animation starts and cleared by toggle before showing, so repeated
     * dismiss calls during the animation do nothing.
     */
    public boolean animating;

    
    public RevealPopup(Context context) {
		super(context);
    }


    /**
     * The circle is centred on the anchor's horizontal middle in screen x, at the top edge of the
     * content when the popup sits below the anchor and at its bottom edge otherwise. For example,
     * cx 300 and a content height of 400 give a radius of hypot(300, 400) = 500, which shrinks to
     * 0 over 240 ms.
     */
    @Override public synchronized void dismiss() {
        if (animating || !isShowing()) return;
        animating = true;

        android.view.View anchor = this.anchor;
        int cx = anchor.getWidth() / 2 + AppUtils.getLocationOnScreen(anchor).x;
        int cy = anchorYThreshold > (AppUtils.getLocationOnScreen(anchorParent)).y ? 0 : contentContainer.getHeight();
        float endAngle = (float) Math.hypot(cx, contentContainer.getHeight());  //Reveal radius

        android.animation.Animator listener = android.view.ViewAnimationUtils.createCircularReveal(contentContainer, cx, cy, endAngle, 0);
        listener.setDuration(240);
        listener.addListener(new DismissAnimationListener(this, 1));
        listener.start();
    }

    /**
     * Opening counterpart of dismiss, growing from radius 0. In the "above" case cy equals the
     * content height, so both radius branches give hypot(cx, height). Failures are reported with
     * false as the second argument, and the popup then appears without animation.
     */
    public static void animateReveal(RevealPopup self) {
        try {
            android.view.View anchor = self.anchor;
            int cx = anchor.getWidth() / 2 + AppUtils.getLocationOnScreen(anchor).x;
            int cy = self.anchorYThreshold > (AppUtils.getLocationOnScreen(self.anchorParent)).y ? 0 : self.contentContainer.getHeight();
            float endAngle = (float) (self.anchorYThreshold > ((AppUtils.getLocationOnScreen(self.anchorParent)).y) ? Math.hypot(cx, self.contentContainer.getHeight()) : Math.hypot(cx, cy)); //Reveal radius

            android.animation.Animator listener = android.view.ViewAnimationUtils.createCircularReveal(self.contentContainer, cx, cy, 0, endAngle);
            listener.setDuration(240);
            listener.addListener(new RevealListener());

            listener.start();
        } catch(Exception e) { CrashReporter.instance.reportSafely(e, false); }
    }

    // Closes the window without the reveal animation
    public static void finishDismiss(RevealPopup self) {
        self.superDismiss();
    }

    /**
     * Calls PopupWindow.dismiss directly, skipping the overridden animated dismiss.
     */
    private void superDismiss() {
        super.dismiss();
    }
	
	/**
	 * The content is detached from any current parent, because a view can have only one parent,
	 * and placed in a new full-size RelativeLayout. That layout becomes contentContainer, the
	 * window content and the target of the layout-change listener. Calling this again wraps the
	 * wrapper once more.
	 */
	public void wrapInLayout() {
        android.view.ViewGroup contentContainer = this.contentContainer;
        if(contentContainer.getParent() != null)
            ((ViewGroup) contentContainer.getParent()).removeView(contentContainer);
        android.widget.RelativeLayout wrapper = new RelativeLayout(host); 
        contentContainer.setLayoutParams(new RelativeLayout.LayoutParams(
            /*width=*/ android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
            /*height=*/android.view.ViewGroup.LayoutParams.MATCH_PARENT)
        );
        wrapper.addView(contentContainer);
        this.contentContainer = contentContainer = wrapper;
        contentContainer.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));
        setContentView(contentContainer);
    }

	/**
	 * Example below the anchor: threshold 800, anchor parent at y 200 with height 100, and offset
	 * 10 give yPos 310 (plus the status bar height under edge-to-edge) and a height of the parent
	 * layout's measured height minus 310. Example above: parent at y 1000, minHeight 400 and
	 * offset 10 give yPos 590 and height 400.
	 */
	public void toggle() {
        android.view.View anchorParent = this.anchorParent;
        if (isShowing()) { dismiss(); return; }
        try {
            animating = false;
            android.view.WindowManager.LayoutParams fit = new android.view.WindowManager.LayoutParams();
            int xOffset = 0;
            int yPos = 0;
            int mH = minHeight;

            // True when the anchor parent's top on screen lies above the threshold, which places
            // the popup below it.
            boolean anchorBelowY = anchorYThreshold > (AppUtils.getLocationOnScreen(anchorParent)).y;
            android.graphics.Point optSize = screenSize;
            int voff = verticalOffset;

            if(anchorBelowY) { //Place below the anchor
                yPos = (AppUtils.getLocationOnScreen(anchorParent)).y + anchorParent.getHeight() + voff ;
                if( SystemBars.isEdgeToEdgeSupported() ) 
                    yPos += AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext());   //Edge-to-edge layout offset
                fit.width = optSize.x;
                fit.height = parentLayout.getMeasuredHeight() - yPos;
            } else { //Place above the anchor
                fit.width = optSize.x - AppUtils.dpToPx(host, 16);
                fit.height = mH;
                yPos = (AppUtils.getLocationOnScreen(anchorParent)).y - fit.height - voff;
                if(fit.height < mH) fit.height = mH; //Content needs at least mH
            }
            // The fallback drops the vertical offset and places the popup exactly minHeight above
            // the anchor parent's top.
            if(yPos < 0) {  //Off screen: place minHeight above the anchor top
                yPos = (AppUtils.getLocationOnScreen(anchorParent)).y - mH;
            }
            
            // The same width and height go to the content's layout params and to the window, which
            // is shown with TOP gravity and no horizontal offset.
            this.contentContainer.setLayoutParams(fit);
            setWidth(fit.width);
            setHeight(fit.height);
            showAtLocation(anchorParent, Gravity.TOP, xOffset, yPos);
            
        } catch(Exception e) { CrashReporter.instance.reportSafely(e, true); }
    }
}
