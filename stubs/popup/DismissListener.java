// Stand-in for a banner library's dismiss listener (the CookieBar-style banner of r2.*), under the name
// the code gives it (popup.DismissListener).
package popup;

public interface DismissListener {
    void onDismiss();
}
