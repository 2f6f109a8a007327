package gift;

/** Whether a flying diamond (BroadcastController kind 6, DiamondFlyTask) has reached the diamond count. */
public final class FlightState {
    public boolean arrived;
}
