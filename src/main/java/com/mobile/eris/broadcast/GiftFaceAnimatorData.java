/*
 * Animates one face-tracking gift image: it slides a drawable from a screen corner toward a spot
 * on a detected face, holds it there, then slides it off toward the bottom-right corner. The
 * constructor maps an animation name to a type and sets the start position. Each frame the caller
 * passes a canvas and FaceGraphic to updateTarget, which, while still approaching, has the
 * per-type method recompute target, size and pivot from face landmarks. draw then runs up to 20
 * moveAndDraw steps, each moving the image one step per axis and drawing it through
 * faceGraphic.drawImage. Timers and faceSteps decide when to hold, switch cheeks or leave, and
 * updateTarget reports the end by returning false.
 */
package com.mobile.eris.broadcast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.mobile.eris.broadcast.facefilter.FaceGraphic;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;

import java.io.Serializable;

/**
 * Phases and timers only move forward (faceSteps only increases, startTime is fixed), so an
 * instance plays once and a new gift needs a new instance.
 */
public class GiftFaceAnimatorData implements Serializable {

	/**
	 * Image drawn on each step; when null, moveAndDraw returns without moving or drawing.
	 */
	Drawable gifDrawable;
	/**
	 * Construction time in ms; the whole play, including the exit, is cut off allTimeInterval ms
	 * after it.
	 */
	Long startTime;
	Point screen;
	/**
	 * Intrinsic drawable size, used for the start corner and for the aspect ratio; update methods
	 * only resize when both are positive, which also keeps the division by imgOriginalWidth away
	 * from zero.
	 */
	int imgOriginalWidth;
	int imgOriginalHeight;
	/**
	 * Drawn size in pixels; starts at getPixel(context, 60) and is replaced by a face-based size
	 * once an update method runs with a positive intrinsic size.
	 */
	float imgWidth;
	float imgHeight;
	/**
	 * Top-left corner the image moves toward, in screen pixels; starts at screen centre and keeps
	 * its last value whenever landmarks are missing.
	 */
	float targetLeft;
	float targetTop;
	/**
	 * Pivot passed to drawImage; each update method sets it to the landmark anchor before the
	 * target is offset, so it stays on the face feature rather than the image corner.
	 */
	float rotateX;
	float rotateY;
	/**
	 * Current top-left of the image; moveAndDraw changes it by stepX/stepY on every step.
	 */
	float left;
	float top;
	/**
	 * Per-step movement; the constructor rescales stepY so both axes cross the screen in the same
	 * number of steps.
	 */
	float stepX = 1;
	float stepY = 1;
	/**
	 * Time the image first reached its target in the current phase, null while still moving;
	 * drives the hold timer and isFaceGiftAnimationStarted.
	 */
	Long targetTime = null;
	/**
	 * Last values passed to updateTarget, used by the update methods and by moveAndDraw.
	 */
	Canvas canvas;
	FaceGraphic faceGraphic;
	/**
	 * Plain flag kept for callers; nothing in this class reads it.
	 */
	boolean firstFataDataObtained;

	public GiftFaceAnimatorData(Context context, Drawable gifDrawable,
			String animationName) {
		this.gifDrawable = gifDrawable;
		this.startTime = DateUtil.getCurrentDateInMillis();
		this.screen = com.mobile.eris.misc.ScreenUtil
				.getScreenSize(context);
		// stepX * screen.y is float arithmetic, so no truncation: on 1080x1920, stepY = 1 * 1920 /
		// 1080 ≈ 1.78.
		this.stepY = this.stepX * screen.y / screen.x;
		this.imgWidth = com.mobile.eris.misc.ScreenUtil.getPixel(context,
				60);
		this.imgHeight = com.mobile.eris.misc.ScreenUtil.getPixel(context,
				60);

		// getIntrinsicWidth/Height return -1 for drawables without an intrinsic size; the update
		// methods then keep the default 60-unit size.
		this.imgOriginalWidth = gifDrawable.getIntrinsicWidth();
		this.imgOriginalHeight = gifDrawable.getIntrinsicHeight();

		// Integer division; this centre is only used if no update method ever finds its landmarks.
		this.targetLeft = screen.x / 2;
		this.targetTop = screen.y / 2;

		// Names must match exactly; an unknown name leaves animationType at 0, so no update method
		// runs and the image heads to screen centre. The constants below are compile-time
		// constants, so they can be used here although declared later.
		if (animationName.equals("facekisslips"))
			this.animationType = KISS_ON_LIPS;
		else if (animationName.equals("facekisscheeks"))
			this.animationType = KISS_ON_CHEEKS;
		else if (animationName.equals("facehammerhead"))
			this.animationType = HAMMER_HEAD;
		else if (animationName.equals("faceslapcheeks"))
			this.animationType = SLAP_CHEEKS;
		else if (animationName.equals("facepuncheyes"))
			this.animationType = PUNCH_EYES;
		else if (animationName.equals("facepinchnose"))
			this.animationType = PINCH_NOSE;
		else if (animationName.equals("facehearteyes"))
			this.animationType = HEART_EYES;
		else if (animationName.equals("faceflowershead"))
			this.animationType = FLOWERS_HEAD;
		else if (animationName.equals("faceheartsrain"))
			this.animationType = HEARTS_RAIN;
		else if (animationName.equals("faceheartsshape"))
			this.animationType = HEARTS_SHAPE;
		else if (animationName.equals("faceheartsorbit"))
			this.animationType = HEARTS_ORBIT;
		else if (animationName.equals("facelongtongue"))
			this.animationType = LONG_TONGUE;
		else if (animationName.equals("facemoneyhead"))
			this.animationType = MONEY_HEAD;
		else if (animationName.equals("facefunnyeyes"))
			this.animationType = FUNNY_EYES;
		else if (animationName.equals("facenecklace"))
			this.animationType = NECKLACE;
		else if (animationName.equals("facemakeup"))
			this.animationType = MAKEUP;

		// Start with the whole image just inside the bottom-right corner, e.g. 1080x1920 screen
		// and 200x100 image gives (880, 1820).
		this.left = screen.x - imgOriginalWidth;
		this.top = screen.y - imgOriginalHeight;
		// The nose pinch enters from the bottom-left corner instead.
		if (this.animationType == PINCH_NOSE) {
			this.left = 0;
			this.top = screen.y - imgOriginalHeight;
		}

		// This runs after the field initializer set 8000, so the cheek kiss holds each cheek for
		// 4000 ms.
		if (animationType == KISS_ON_CHEEKS)
			afterTargetTimeInterval = 4000;
	}

	/**
	 * Values compared against animationType; draw also tests the literal 2 for the cheek switch.
	 */
	public final int KISS_ON_LIPS = 1;
	public final int KISS_ON_CHEEKS = 2;
	public final int HAMMER_HEAD = 3;
	public final int SLAP_CHEEKS = 4;
	public final int PUNCH_EYES = 5;
	public final int PINCH_NOSE = 6;
	public final int HEART_EYES = 7;
	public final int FLOWERS_HEAD = 8;
	public final int HEARTS_RAIN = 9;
	public final int HEARTS_SHAPE = 10;
	public final int HEARTS_ORBIT = 11;
	public final int LONG_TONGUE = 12;
	public final int MONEY_HEAD = 13;
	public final int FUNNY_EYES = 14;
	public final int NECKLACE = 15;
	public final int MAKEUP = 16;

	/**
	 * 0 when the constructor did not recognise the name.
	 */
	private int animationType;
	/**
	 * Total play length in ms, measured from startTime.
	 */
	int allTimeInterval = 15000;
	/**
	 * How long the image stays at its target after arriving before it leaves or switches cheek.
	 */
	int afterTargetTimeInterval = 8000;
	/**
	 * Which cheek the kiss targets: 1 left, 2 right; only draw moves it from 1 to 2.
	 */
	int stepPoint = 1;
	/**
	 * Phase: 0 approaching the face, 1 leaving toward the bottom-right corner, 2 finished; only
	 * updateTarget increments it.
	 */
	int faceSteps = 0;

	/**
	 * Centres the image on the mouth, 1.2 times the mouth-corner distance wide; returns with
	 * targets unchanged when a corner is missing.
	 */
	private void doOnKissLipsUpdate() {
		try {
			if (faceGraphic.getLeftMouth() == null
					|| faceGraphic.getRightMouth() == null)
				return;

			// Distance between corners in logical coordinates; scaleX converts it to pixels below.
			float imgOriginalLength = Math.abs(faceGraphic.getLeftMouth().x
					- faceGraphic.getRightMouth().x);
			float targetLogicalX = faceGraphic.getScaledCenterX(
					faceGraphic.getLeftMouth().x, faceGraphic.getRightMouth().x);
			float targetLogicalY = (faceGraphic.getLeftMouth().y + faceGraphic
					.getRightMouth().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			// E.g. intrinsic 200x100 and a mouth width of 100 px: imgWidth 120, imgHeight 100 *
			// 120 / 200 = 60.
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength) * 1.2f;
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			// The pivot is taken before the offset, so drawImage gets the mouth centre rather than
			// the image corner.
			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			// Shift by half the size so the image centre lands on the anchor.
			this.targetLeft -= this.imgWidth / 2;
			this.targetTop -= this.imgHeight / 2;

		} catch (Exception ex) {
			// Errors are reported softly and leave whatever targets were already set.
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Places the image on one cheek, as wide as the cheek-to-cheek distance, at the cheeks' mean
	 * height.
	 */
	private void doOnKissCheeksUpdate() {
		try {
			if (faceGraphic.getLeftCheek() == null
					|| faceGraphic.getRightCheek() == null)
				return;

			float imgOriginalLength = Math.abs(faceGraphic.getLeftCheek().x
					- faceGraphic.getRightCheek().x);
			float targetLogicalX = 0;
			// stepPoint picks the cheek: left first, right after draw switches it.
			if (stepPoint == 1)
				targetLogicalX = faceGraphic.getScaledLeftX(faceGraphic
						.getLeftCheek().x);
			else
				targetLogicalX = faceGraphic.getScaledLeftX(faceGraphic
						.getRightCheek().x);
			float targetLogicalY = (faceGraphic.getLeftCheek().y + faceGraphic
					.getRightCheek().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth / 2;
			// Raising by 0.7 of the height puts the lower part of the image on the cheek line.
			this.targetTop -= this.imgHeight * 0.7f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}

	}

	/**
	 * Sizes the image to 1.1 face widths and anchors it one image length right of the
	 * getScaledLeft value, at the y of the face position.
	 */
	private void doOnHammerHeadUpdate() {
		try {
			if (faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1.1f;
			float targetLogicalX = faceGraphic.getScaledLeft(faceGraphic
					.getFace());
			float targetLogicalY = faceGraphic.getFace().getPosition().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX
					+ imgOriginalLength);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			// 0.7 of width and height back from the anchor, so the pivot lies inside the image
			// near its lower right.
			this.targetLeft -= this.imgWidth * 0.7f;
			this.targetTop -= this.imgHeight * 0.7f;

		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Uses an image twice the face width, centred on the left cheek's x and the cheeks' mean
	 * height; needs both cheeks and the face.
	 */
	private void doOnSlapCheeks() {
		try {
			if (faceGraphic.getLeftCheek() == null
					|| faceGraphic.getRightCheek() == null
					|| faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 2;
			float targetLogicalX = faceGraphic.getScaledLeftX(faceGraphic
					.getLeftCheek().x);
			float targetLogicalY = (faceGraphic.getLeftCheek().y + faceGraphic
					.getRightCheek().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth / 2;
			this.targetTop -= this.imgHeight / 2;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}

	}

	/**
	 * Centres the image between the eyes at three times the eye distance.
	 */
	private void doOnPunchEyesUpdate() {
		try {
			if (faceGraphic.getLeftEye() == null
					|| faceGraphic.getRightEye() == null)
				return;

			float imgOriginalLength = Math.abs(faceGraphic.getLeftEye().x
					- faceGraphic.getRightEye().x) * 3;
			float targetLogicalX = faceGraphic.getScaledCenterX(
					faceGraphic.getLeftEye().x, faceGraphic.getRightEye().x);
			float targetLogicalY = (faceGraphic.getLeftEye().y + faceGraphic
					.getRightEye().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth / 2;
			this.targetTop -= this.imgHeight / 2;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Anchors at the nose, 1.1 face widths wide.
	 */
	private void doOnPinchNoseUpdate() {
		try {
			if (faceGraphic.getNose() == null || faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1.1f;
			float targetLogicalX = faceGraphic.getScaledLeftX(faceGraphic
					.getNose().x);
			float targetLogicalY = faceGraphic.getNose().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			// 0.8 of the width left and 0.4 of the height up, so the image sits mostly left of the
			// nose.
			this.targetLeft -= this.imgWidth * 0.8f;
			this.targetTop -= this.imgHeight * 0.4f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Centres the image between the eyes at twice the eye distance.
	 */
	private void doOnHeartEyesUpdate() {
		try {
			if (faceGraphic.getLeftEye() == null
					|| faceGraphic.getRightEye() == null)
				return;

			float imgOriginalLength = Math.abs(faceGraphic.getLeftEye().x
					- faceGraphic.getRightEye().x) * 2;
			float targetLogicalX = faceGraphic.getScaledCenterX(
					faceGraphic.getLeftEye().x, faceGraphic.getRightEye().x);
			float targetLogicalY = (faceGraphic.getLeftEye().y + faceGraphic
					.getRightEye().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth / 2;
			this.targetTop -= this.imgHeight / 2;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Anchors at the face box's left and top, 1.1 face widths wide; returns early if the nose or
	 * face is missing.
	 */
	private void doOnFlowersHeadUpdate() {
		try {
			if (faceGraphic.getNose() == null || faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1.1f;
			float targetLogicalX = faceGraphic
					.getScaledLeft(faceGraphic.getFace());
			float targetLogicalY = faceGraphic.getFace().getPosition().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			// Small left shift and half the height up, so the image rises above the face's top
			// line.
			this.targetLeft -= this.imgWidth * 0.08f;
			this.targetTop -= this.imgHeight * 0.5f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Same anchor and size as the flowers; only the offsets differ (1% of width left, 30% of
	 * height up).
	 */
	private void doOnHeartsRainUpdate() {
		try {
			if (faceGraphic.getNose() == null || faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1.1f;
			float targetLogicalX = faceGraphic
					.getScaledLeft(faceGraphic.getFace());
			float targetLogicalY = faceGraphic.getFace().getPosition().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth * 0.01f;
			this.targetTop -= this.imgHeight * 0.3f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Same anchor as the flowers, but 1.5 face widths wide, shifted 15% of width left and 10% of
	 * height up.
	 */
	private void doOnHeartsShapeUpdate() {
		try {
			if (faceGraphic.getNose() == null || faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1.5f;
			float targetLogicalX = faceGraphic
					.getScaledLeft(faceGraphic.getFace());
			float targetLogicalY = faceGraphic.getFace().getPosition().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth * 0.15f;
			this.targetTop -= this.imgHeight * 0.1f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Face-wide image anchored at the face box's left and top.
	 */
	private void doOnHeartsOrbitUpdate() {
		try {
			if (faceGraphic.getNose() == null || faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1f;
			float targetLogicalX = faceGraphic
					.getScaledLeft(faceGraphic.getFace());
			float targetLogicalY = faceGraphic.getFace().getPosition().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			// The only offset is downward: the top-left sits at the face's left edge, half an
			// image height below the top.
			this.targetTop += this.imgHeight * 0.5f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Centres the image horizontally on the mouth at 1.2 times the corner distance.
	 */
	private void doOnLongTongueUpdate() {
		try {
			if (faceGraphic.getLeftMouth() == null
					|| faceGraphic.getRightMouth() == null)
				return;

			float imgOriginalLength = Math.abs(faceGraphic.getLeftMouth().x
					- faceGraphic.getRightMouth().x) * 1.2f;
			float targetLogicalX = faceGraphic.getScaledCenterX(
					faceGraphic.getLeftMouth().x, faceGraphic.getRightMouth().x);
			float targetLogicalY = (faceGraphic.getLeftMouth().y + faceGraphic
					.getRightMouth().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth * 0.5f;
			// Both offsets use imgWidth, so the vertical shift is half the width, not half the
			// height.
			this.targetTop -= this.imgWidth * 0.5f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Anchors a 1.1 face-width image at the right mouth corner, shifted slightly left and up.
	 */
	private void doOnMoneyHeadUpdate() {
		try {
			if (faceGraphic.getRightMouth() == null
					|| faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 1.1f;
			float targetLogicalX = faceGraphic.getScaledLeftX(faceGraphic
					.getRightMouth().x);
			float targetLogicalY = faceGraphic.getRightMouth().y;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth * 0.15f;
			this.targetTop -= this.imgHeight * 0.1f;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Centres the image between the eyes at twice the eye distance.
	 */
	private void doOnFunnyEyesUpdate() {
		try {
			if (faceGraphic.getLeftEye() == null
					|| faceGraphic.getRightEye() == null)
				return;

			float imgOriginalLength = Math.abs(faceGraphic.getLeftEye().x
					- faceGraphic.getRightEye().x) * 2;
			float targetLogicalX = faceGraphic.getScaledCenterX(
					faceGraphic.getLeftEye().x, faceGraphic.getRightEye().x);
			float targetLogicalY = (faceGraphic.getLeftEye().y + faceGraphic
					.getRightEye().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth / 2;
			// The vertical shift is a quarter of the width, so the eyes line sits a quarter-width
			// below the image top.
			this.targetTop -= this.imgWidth / 4;
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Places a 0.9 face-width image with its top-left at the face's lower edge, with no offset;
	 * needs the bottom-mouth landmark as well as the face.
	 */
	private void doOnNecklaceUpdate() {
		try {
			if (faceGraphic.getBottomMouth() == null
					|| faceGraphic.getFace() == null)
				return;

			float imgOriginalLength = faceGraphic.getFace().getWidth() * 0.9f;

			float targetLogicalX = faceGraphic
					.getScaledLeft(faceGraphic.getFace());
			float targetLogicalY = faceGraphic.getFace().getPosition().y
					+ faceGraphic.getFace().getHeight();

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength);
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Same placement as the lip kiss, but raised by only a quarter of the height.
	 */
	private void doOnMakeUpdate() {
		try {
			if (faceGraphic.getLeftMouth() == null
					|| faceGraphic.getRightMouth() == null)
				return;

			float imgOriginalLength = Math.abs(faceGraphic.getLeftMouth().x
					- faceGraphic.getRightMouth().x);
			float targetLogicalX = faceGraphic.getScaledCenterX(
					faceGraphic.getLeftMouth().x, faceGraphic.getRightMouth().x);
			float targetLogicalY = (faceGraphic.getLeftMouth().y + faceGraphic
					.getRightMouth().y) / 2f;

			this.targetLeft = faceGraphic.scaleX(targetLogicalX);
			this.targetTop = faceGraphic.scaleY(targetLogicalY);
			if (this.imgOriginalWidth > 0 && this.imgOriginalHeight > 0) {
				this.imgWidth = faceGraphic.scaleX(imgOriginalLength) * 1.2f;
				this.imgHeight = this.imgOriginalHeight * this.imgWidth
						/ this.imgOriginalWidth;
			}

			this.rotateX = this.targetLeft;
			this.rotateY = this.targetTop;

			this.targetLeft -= this.imgWidth / 2;
			this.targetTop -= this.imgHeight / 4;

		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}

	/**
	 * Called once per frame; returns false once the play has finished or failed, true while
	 * drawing should go on.
	 */
	public boolean updateTarget(Canvas canvas, FaceGraphic faceGraphic) {
		try {
			this.canvas = canvas;
			this.faceGraphic = faceGraphic;
			// Targets follow the face only while approaching; in the exit phase, the fixed corner
			// target set below must not be overwritten.
			if (this.faceSteps == 0) {
				if (this.animationType == KISS_ON_LIPS)
					doOnKissLipsUpdate();
				else if (this.animationType == KISS_ON_CHEEKS)
					doOnKissCheeksUpdate();
				else if (this.animationType == HAMMER_HEAD)
					doOnHammerHeadUpdate();
				else if (this.animationType == SLAP_CHEEKS)
					doOnSlapCheeks();
				else if (this.animationType == PUNCH_EYES)
					doOnPunchEyesUpdate();
				else if (this.animationType == PINCH_NOSE)
					doOnPinchNoseUpdate();
				else if (this.animationType == HEART_EYES)
					doOnHeartEyesUpdate();
				else if (this.animationType == FLOWERS_HEAD)
					doOnFlowersHeadUpdate();
				else if (this.animationType == HEARTS_RAIN)
					doOnHeartsRainUpdate();
				else if (this.animationType == HEARTS_SHAPE)
					doOnHeartsShapeUpdate();
				else if (this.animationType == HEARTS_ORBIT)
					doOnHeartsOrbitUpdate();
				else if (this.animationType == LONG_TONGUE)
					doOnLongTongueUpdate();
				else if (this.animationType == MONEY_HEAD)
					doOnMoneyHeadUpdate();
				else if (this.animationType == FUNNY_EYES)
					doOnFunnyEyesUpdate();
				else if (this.animationType == NECKLACE)
					doOnNecklaceUpdate();
				else if (this.animationType == MAKEUP)
					doOnMakeUpdate();
			}

			// A false draw ends the current phase: from phase 0 the image is sent to the corner
			// with a fresh arrival timer, and from phase 1 the play is over.
			if (!draw()) {
				this.faceSteps += 1;
				if (this.faceSteps == 1) {
					// The target is the screen size itself, so the image's top-left ends at the
					// corner and the image leaves the screen.
					this.targetLeft = this.screen.x;
					this.targetTop = this.screen.y;
					this.targetTime = null;
				} else if (this.faceSteps == 2)
					return false;
			}
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
			// Any error ends the play for the caller.
			return false;
		}

		return true;
	}

	/**
	 * Runs up to 20 one-step moves per call, so the image moves about 20 * stepX pixels
	 * horizontally per frame; returns false to end the current phase, true to continue.
	 */
	private boolean draw() throws Exception {
		try {
			for (int i = 0; i < 20; i++) {
				if (!moveAndDraw()) {
					// Only the first arrival is stamped; the image keeps hovering around the
					// target, and later arrivals must not restart the hold.
					if (this.targetTime == null)
						this.targetTime = DateUtil.getCurrentDateInMillis();
					// In the exit phase, reaching the corner ends the phase at once.
					if (this.faceSteps == 1) {
						return false;
					}
				}

				// With the cheek kiss, 4000 ms after reaching the left cheek the timer is cleared
				// and stepPoint becomes 2; this recompute still sees stepPoint 1, so the
				// right-cheek target comes from the next updateTarget call. Any other type, or the
				// second cheek, ends the phase.
				if (this.targetTime != null
						&& DateUtil.getCurrentDateInMillis() - this.targetTime > this.afterTargetTimeInterval) {
					// the cheek kiss moves on to the second cheek once
					if (this.stepPoint == 1 && animationType == 2) {
						this.targetTime = null;
						doOnKissCheeksUpdate();
						this.stepPoint = 2;
						// Ends this batch early but returns true, so the approach phase continues.
						break;
					} else
						return false;
				}

				// With allTimeInterval 15000, any phase ends once 15 s have passed since
				// construction; the exit then also ends on the next call.
				if (DateUtil.getCurrentDateInMillis() - this.startTime > this.allTimeInterval)
					return false;
			}

			// Reached only when the batch finishes without ending the phase.
			faceGraphic.postInvalidate();
		} catch (Exception ex) {
			// Errors are swallowed and count as true, so a failing draw does not end the phase by
			// itself.
			ExceptionHandler.getInstance().handleSoft(ex);
		}

		return true;
	}

	/**
	 * True from the image's first arrival until the timer is cleared by a cheek switch or the
	 * start of the exit phase; then true again when the exit arrival is stamped.
	 */
	public boolean isFaceGiftAnimationStarted() {
		return this.targetTime != null;
	}

	/**
	 * Last canvas passed to updateTarget; null before the first call.
	 */
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Moves one step per axis toward the target, draws, and returns false once within five steps
	 * of the target on both axes, true otherwise.
	 */
	private boolean moveAndDraw() {
		try {
			// Missing inputs count as not arrived, so the caller keeps trying without moving.
			if (this.canvas == null || this.faceGraphic == null
					|| this.gifDrawable == null)
				return true;

			// When equal, the else branch still steps, so the image keeps oscillating around the
			// target instead of resting on it.
			if (this.left > targetLeft)
				left -= stepX;
			else
				left += stepX;

			if (this.top > targetTop)
				top -= stepY;
			else
				top += stepY;

			final float right = left + imgWidth;
			final float bottom = top + imgHeight;

			// The last argument is false only for the necklace.
			this.faceGraphic.drawImage(this.canvas, this.gifDrawable,
					this.rotateX, this.rotateY, left, top, right, bottom,
					this.animationType != NECKLACE);

			// With stepX 1 and stepY 1.78, arrival means within 5 px horizontally and 8.9 px
			// vertically; the arriving step has already been drawn.
			if (Math.abs(this.top - this.targetTop) <= this.stepY * 5
					&& Math.abs(this.left - this.targetLeft) <= this.stepX * 5)
				return false;
		} catch (Exception ex) {
			// Errors count as not arrived.
			ExceptionHandler.getInstance().handleSoft(ex);
		}

		return true;
	}

	public boolean isFirstFataDataObtained() {
		return firstFataDataObtained;
	}

	public void setFirstFataDataObtained(boolean firstFataDataObtained) {
		this.firstFataDataObtained = firstFataDataObtained;
	}
}
