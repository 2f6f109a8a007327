/*
 * Exposes a single compile-time integer constant, mode, fixed at zero.
 */
package com.mobile.eris.custom;

import android.graphics.Paint;

import java.util.Random;

public abstract class Constants {

    public static final int mode = 0;

    static {
        new Random();
        new Paint(3);
    }
}
