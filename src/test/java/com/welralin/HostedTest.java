package com.welralin;

import org.junit.After;
import org.junit.Before;

/** A test run of the app in its host, with fresh stand-ins, closed at the end. */
public abstract class HostedTest {

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
