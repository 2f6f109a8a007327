package app.broadcast;

/**
 * The state of a gift roulette game (RouletteDialog, kept between spins as tagged text): the trials
 * allowed and used, the wheel's last angles, the four winning numbers (expected1..4) with their
 * hits (success1..4), the four gifts on the wheel with their coin values, and the stage ("S" once
 * the game is started).
 */
public final class RouletteState {
    public Integer trialCount;
    public Integer currentTrial;
    public Integer degree;
    public Integer degreeOld;
    public Integer expected1;
    public Integer expected2;
    public Integer expected3;
    public Integer expected4;
    public Integer success1;
    public Integer success2;
    public Integer success3;
    public Integer success4;
    public Integer coins1;
    public Integer coins2;
    public Integer coins3;
    public Integer coins4;
    public Integer successCount;
    public boolean failed;
    public com.mobile.eris.model.Profile gift1;
    public com.mobile.eris.model.Profile gift2;
    public com.mobile.eris.model.Profile gift3;
    public com.mobile.eris.model.Profile gift4;
    public String giftUrl1;
    public String giftUrl2;
    public String giftUrl3;
    public String giftUrl4;
    public String stage;
}
