package app.broadcast.game;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The pieces of the block puzzle (their cells are in EffectsHelper.createBlockSpec). The name is
 * what a game message carries for a piece ("btype", "blocktypes").
 */
public enum BlockShape {
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, R, S, T, U, V, Y;

    public static final List<BlockShape> shapes = Arrays.asList(values());
    public static final int shapeCount = shapes.size();
    public static final Random random = new Random();
}
