/*
 * Single-method callback that receives a finished list once it is built.
 */
package app.ui;

import java.util.ArrayList;

public interface ListCallback {
   void onListReady(ArrayList list);
}
