/*
 * Holds a start/end pair of ints that the margin and size updaters interpolate between. It also
 * builds a before/after photo comparison view. In that view the same fields take another meaning:
 * start is the full width and end is the current split position in pixels. Both seek bars get this
 * instance, and alignDivider turns end into the clipped container's width and the divider's
 * offset.
 */
package com.mobile.eris.custom;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mobile.android.eris.R;

import app.base2.ActivityStack;
import app.chat.image.SeekBarListener;
import app.util.AppUtils;

public final class IntRange {
	
		public IntRange(int start, int end) {
		
			this.start = start;
			this.end = end;
		
		}
	
		public IntRange() {
			
		}
		
		public static IntRange shared;

		public int start;
		public int end;
		
		public View inflateCompareView(final int defaultWidth, final int defaultHeight, Bitmap image, Bitmap filtered) {
			
			View compareView = ActivityStack.getTopActivity().getViewFromLayout(R.layout.filter_compare_photo, null);
		
	        ImageView img = (ImageView)compareView.findViewById(R.id.filter_compare_img1);
	        ImageView img2 = (ImageView)compareView.findViewById(R.id.filter_compare_img2);
	        
	        ViewGroup imgView = (ViewGroup)compareView.findViewById(R.id.filter_compare_target);
	        
	        AppCompatSeekBar bar = (AppCompatSeekBar)compareView.findViewById(R.id.filter_compare_seekbar);
	        
	        AppCompatSeekBar bar2 = (AppCompatSeekBar)compareView.findViewById(R.id.filter_compare_seekbar2);
	        
	        ViewGroup content = (ViewGroup) compareView.findViewById(R.id.filter_compare_layout);
	        
	        View line = compareView.findViewById(R.id.filter_vertical_line);

	        // The original image, the outer layout and both image views all get the full default
	        // size. The clipped container starts at half the width.
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
	        img.setLayoutParams(params1);
	        
	        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(defaultWidth, defaultHeight);
	        img2.setLayoutParams(params2);
	        
	        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(defaultWidth/2, defaultHeight);
	    
	        imgView.setLayoutParams(p2);;
        
	        FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(defaultWidth, defaultHeight);
        
	        content.setLayoutParams(p3);
        
	        // The divider is 2dp wide and spans the full height; alignDivider uses that width to
	        // center it on the split.
	        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(line.getContext(), 2), defaultHeight);
	        line.setLayoutParams(p4);;
	      
	        
	        img.setImageBitmap(image);
	        img2.setImageBitmap(filtered);
	        
	        // For a defaultWidth of 600, start is 600 and end is 300, so the split starts in the
	        // middle.
	        this.start = defaultWidth;
	        this.end = defaultWidth/2;
	        
	        // Each bar's listener gets this range, the clipped container, the divider and the
	        // other bar, plus an index 0 or 1 telling the two bars apart.
	        bar.setOnSeekBarChangeListener(new SeekBarListener(this, imgView, line, bar2, 0));

	        bar2.setOnSeekBarChangeListener(new SeekBarListener(this, imgView, line, bar, 1));
	       
	        // Both bars run from 0 to the full width and start at the middle, so progress maps
	        // directly to the split position in pixels.
	        bar.setMax(start);
	        bar.setProgress(this.end);
	        
	        bar2.setMax(start);
	        bar2.setProgress(this.end);
	        
	        alignDivider(imgView, line);
	        
	        return compareView;
		}
		
		
		/**
		 * Reads end, so callers update end before calling this.
		 */
		public void alignDivider(View parent, View line) {
			
			int newWidth = end;
			
			ViewGroup.LayoutParams params = parent.getLayoutParams();
	        params.width = newWidth;
	        
	        // Subtracting half the line's width centers the divider on the split. With end 300 and
	        // a 4px line, translationX is 298.
	        line.setTranslationX(newWidth - line.getLayoutParams().width/2);
	        
	        parent.setLayoutParams(params);
		}

			
	}
