package effect;

/** The diamonds a received gift adds to the count it flies to (BroadcastController kind 6). */
public final class GiftEffect {
    public int diamonds;
}
