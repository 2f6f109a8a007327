// Stand-in for the banner library's settings under their R8-renamed name (r2.c).
package r2;

import cookiebar.CookieBarParams;

public class c extends CookieBarParams {
    /** How long the banner stays, in ms, when duration is not set. */
    public long g;
    /** Gravity of the banner when position is not set. */
    public int h;
}
