// Stand-in for the banner library's dismiss listener under its R8-renamed name (r2.e_2).
package r2;

public interface e_2 extends popup.DismissListener {
}
