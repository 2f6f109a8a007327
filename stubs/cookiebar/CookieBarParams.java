// Stand-in for the banner library's settings (r2.c) under the name the code gives them (cookiebar.CookieBarParams).
package cookiebar;

public class CookieBarParams {
    public String title;
    public String message;
    /** Colour resource of the background, 0 for none. */
    public int backgroundColor;
    /** Drawable resource of the icon, 0 for none. */
    public int iconRes;
    /** Gravity of the banner: Gravity.TOP (48) or Gravity.BOTTOM (80); 0 leaves it to r2.c.h. */
    public int position;
    /** Text of the action button, null for none. */
    public String actionText;
    /** Colour resource of the action text, 0 for the default. */
    public int actionColor;
    /** Called when the action button is pressed. */
    public DismissListener actionListener;
    /** Called when the banner goes away. */
    public DismissListener dismissListener;
    /** How long the banner stays, in ms; 0 leaves it to r2.c.g. */
    public int duration;
}
