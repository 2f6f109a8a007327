/*
 * Adds no members to the ActivityProvider interface it extends.
 */
package game.listeners;

public interface GameListener extends ActivityProvider {
}
