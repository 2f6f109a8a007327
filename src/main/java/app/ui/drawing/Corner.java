/*
 * Lists the four corners; the declaration order fixes the ordinals, with BOTTOM_RIGHT at 0.
 */
package app.ui.drawing;

public enum Corner
{
    BOTTOM_RIGHT, BOTTOM_LEFT, TOP_RIGHT, TOP_LEFT
}
