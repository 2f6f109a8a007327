/*
 * Writes one integer into a BroadcastJBlockOptions field chosen at construction by index: 0 sets
 * bonusPercent, 1 sets timeoutPercent, and any other value sets timeoutSeconds.
 */
package app.broadcast.game;

public final class IntFieldSetter implements IntSetter {
    public final int index;
    public final BroadcastJBlockOptions target;

    public IntFieldSetter(BroadcastJBlockOptions broadcastJBlockOptions, int i) {
        this.index = i;
        this.target = broadcastJBlockOptions;
    }

    @Override
    public final void setProgress(int i) {
        int i2 = this.index;
        BroadcastJBlockOptions broadcastJBlockOptions = this.target;
        switch (i2) {
            case 0:
                broadcastJBlockOptions.bonusPercent = i;
                return;
            case 1:
                broadcastJBlockOptions.timeoutPercent = i;
                return;
            // Any index other than 0 or 1, including a negative one, falls through to here.
            default:
                broadcastJBlockOptions.timeoutSeconds = i;
                return;
        }
    }
}
