/*
 * Orders objects in one of three ways chosen by `kind`. Kind 0 sorts camera sizes by height and
 * then width, ascending. Kind 1 sorts product prices by their whole-number amount. Any other kind
 * sorts them by decimal price. Values that cannot be parsed compare as equal.
 */
package com.mobile.eris.activity;

import android.hardware.Camera;

import app.util.AppUtils;
import com.mobile.eris.model.ProductPrice;

import java.math.BigDecimal;
import java.util.Comparator;

public final class SortComparator implements Comparator {

	public final int kind;

	public SortComparator(final int val) {
		this.kind = val;
	}

	@Override
	public final int compare(Object one, Object two) {
		switch(this.kind) {
			case 0:	
				Camera.Size lhs = (Camera.Size) one;
				Camera.Size rhs = (Camera.Size) two;
				// Camera dimensions are small, so the subtraction cannot overflow. 1280x720
				// against 640x480 gives 240, which returns 1. Equal heights of 720 with widths
				// 1280 and 960 also return 1.
				final int diff = lhs.height - rhs.height;
			        if(diff == 0) {
            		int difference = lhs.width - rhs.width;
            		if(difference == 0)
            			return 0;
            		else if(difference > 0)
            			return 1;
            		else
        				return -1;
            	}
            	else if(diff <= 0)
            		return -1;
            	else
            		return 1;
            case 1:                                    	
				ProductPrice prd1 = 
                        (ProductPrice) one;
				ProductPrice prd2 =
                        (ProductPrice) two;
            	try{
            		String differenceText = prd1.getAmount().trim();
            		String prd2Text = prd2.getAmount().trim();
            			// If either amount is not numeric, the result is 0. A numeric text that
            			// `Integer.valueOf` cannot parse throws, and that also gives 0. "10"
            			// against " 5 " returns 1.
            			if(AppUtils.isNumeric(differenceText) && AppUtils.isNumeric(prd2Text))
                    	return Integer.valueOf(differenceText).compareTo(Integer.valueOf(prd2Text));
            	} 
            	catch(Exception ex){}
            	
            	return 0;
			default:
		        int prdIndex1 = 0;
                prd1 = (ProductPrice) one;
		        prd2 = (ProductPrice) two;

                try {
                	BigDecimal p1 = new BigDecimal(AppUtils.normalizeNumber(prd1.getPrice()));
                    BigDecimal p2 = new BigDecimal(AppUtils.normalizeNumber(prd2.getPrice()));
                    // BigDecimal comparison ignores scale, so "1.50" and "1.5" compare as 0. A
                    // null or unparsable price leaves the result at 0.
                    prdIndex1 = p1.compareTo(p2);
                } 
                catch (Exception ex) {
                }

                return prdIndex1;
		}
	}

}
