package com.dortefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void printPluginIsOnChannelPrintUntilDestroyed() throws Exception {
        FlutterSide side = new FlutterSide();
        assertTrue(side.call("unknown"));
        assertTrue(side.notImplemented);
        side.notImplemented = false;
        assertTrue(side.call("stopSearch"));
        assertEquals("1", side.await("stopSearch").get("id"));
        assertFalse(side.notImplemented);

        side.controller.destroy();
        assertFalse(side.call("stopSearch"));
    }
}
