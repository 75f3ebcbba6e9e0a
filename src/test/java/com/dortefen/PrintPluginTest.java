package com.dortefen;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintPluginTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final FlutterSide side = new FlutterSide();

    private void assertEvent(String type, String id, String msg) throws Exception {
        Map<String, String> event = side.await(type);
        assertEquals(id, event.get("id"));
        if (msg != null) assertEquals(msg, event.get("msg"));
    }

    @Test
    public void printCreateTurnsBluetoothOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(!adapter.isEnabled());
        side.call("printCreate");
        assertEvent("printCreate", "1", null);
        assertEvent("blueState", "-3", null);
        assertTrue(adapter.isEnabled());
        side.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEvent("blueState", "-2", null);
    }

    @Test
    public void searchReportsEachPrinterOnceUntilStopped() throws Exception {
        side.call("printCreate");
        side.call("search");
        side.found(MAC, "P1");
        side.found(MAC, "P1");
        side.found("00:11:22:33:44:66", null);
        Map<String, String> first = side.await("search"), second = side.await("search");
        assertEquals("P1 " + MAC, first.get("name") + " " + first.get("mac"));
        assertEquals("未知 00:11:22:33:44:66", second.get("name") + " " + second.get("mac"));

        side.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(getMainLooper()).idle();
        assertEvent("searchEnd", "1", null);
        side.call("stopSearch");
        assertEvent("stopSearch", "1", null);
        side.found("00:11:22:33:44:77", "P3");
        assertNothingFound();
    }

    @Test
    public void linkPrintsAndCloses() throws Exception {
        side.call("closeLink");
        assertEvent("closeLink", "1", null);
        side.call("printCreate");
        side.call("link", "mac", MAC);
        assertEvent("link", "1", MAC);
        side.call("printContent", "data", new byte[] {1, 2, 3});
        assertEvent("printContent", "1", null);
        assertArrayEquals(new byte[] {1, 2, 3}, side.printed());
        side.call("getConnectState");
        assertEvent("getConnectState", "1", MAC);
        side.call("closeLink");
        assertEvent("closeLink", "1", null);
        side.call("getConnectState");
        assertEvent("getConnectState", "0", null);
        side.call("printContent", "data", new byte[] {1});
        assertEvent("printContent", "-1", null);
    }

    @Test
    public void mistakesAreReported() throws Exception {
        side.call("printCreate");
        side.call("link");
        assertEvent("link", "-1", null);
        side.call("link", "mac", "not a mac");
        assertTrue(Integer.parseInt(side.await("link").get("id")) < 0);
        side.socket().close();
        side.call("link", "mac", MAC);
        assertEvent("link", "-2", null);
        side.call("getConnectState");
        assertEvent("getConnectState", "0", null);
    }

    @Test
    public void destroyStopsListening() throws Exception {
        side.call("printCreate");
        side.call("destroy");
        assertEvent("destroy", "1", null);
        side.call("search");
        side.found(MAC, "P1");
        assertNothingFound();
    }

    private void assertNothingFound() {
        assertTrue(side.events.toString(), side.events.stream().noneMatch(e -> "search".equals(e.get("type"))));
    }

    /** 6 x 2 white, black at (0, 0) and (5, 1), as PNG. */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(5, 1, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void tsplPictureIsScaledWithZeroBitsPrinting() throws Exception {
        side.call("getTsplPicByteData", "data", picture(), "width", 12);
        byte[] rows = {0x3F, (byte) 0xFF, 0x3F, (byte) 0xFF, (byte) 0xFF, (byte) 0xCF, (byte) 0xFF, (byte) 0xCF};
        assertEvent("getTsplPicByteData", "1", "BITMAP 10,10,2,4,0," + new String(rows, ISO_8859_1) + "\r\n");
    }

    @Test
    public void pinPictureIsARasterWithOneBitsPrinting() throws Exception {
        side.call("getPinPicByteData", "data", picture(), "width", 6, "height", 2);
        byte[] raster = {0x1D, 0x76, 0x30, 0, 1, 0, 2, 0, (byte) 0x80, 0x04};
        assertEvent("getPinPicByteData", "1", new String(raster, ISO_8859_1));
    }
}
