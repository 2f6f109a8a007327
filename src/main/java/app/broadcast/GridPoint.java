/*
 * An immutable, serializable pair of integer x and y coordinates fixed in the constructor.
 */
package app.broadcast;

import java.io.Serializable;

public final class GridPoint implements Serializable{
	   public final int x;
	   public final int y;

	   public GridPoint(int x1, int y1) {
	      x = x1;
	      y = y1;
	   }
	}
