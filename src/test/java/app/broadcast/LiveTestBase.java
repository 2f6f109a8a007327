package app.broadcast;

import org.junit.After;
import org.junit.Before;

/** What the live tests beside LiveJobsTest share: its fresh server, Ada's app and Bob's phone. */
public abstract class LiveTestBase {

    protected final LiveJobsTest live = new LiveJobsTest();
    protected LivePeer bob;

    @Before
    public void setUp() throws Exception {
        live.setUp();
        bob = live.bob;
    }

    @After
    public void tearDown() throws Exception {
        live.tearDown();
    }
}
