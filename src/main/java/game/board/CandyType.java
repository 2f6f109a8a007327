/*
 * Six candy kinds whose ordinals follow declaration order, with BLOCKER at 0.
 */
package game.board;

public enum CandyType {
    BLOCKER,
    STANDARD,
    COLOR_BOMB,
    WRAPPED,
    STRIPED_VERTICAL,
    STRIPED_HORIZONTAL
}
