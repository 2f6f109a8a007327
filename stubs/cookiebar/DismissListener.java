// Stand-in for the banner library's dismiss listener (r2.e_2) under the name the code gives it
// (cookiebar.DismissListener); also the listener of the banner's action button.
package cookiebar;

public interface DismissListener extends r2.e_2 {
}
