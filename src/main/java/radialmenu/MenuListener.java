/*
 * Receives a menu's start and stop events; MenuPresenter.dismiss fires onStop.
 */
package radialmenu;

public interface MenuListener {

    void onStart();

    void onStop();

}
