package com.dortefen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An example, not a test: the Flutter side searches, links to a printer, prints and closes. */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    @Test
    public void run() throws Exception {
        String mac = "00:11:22:33:44:55";
        FlutterSide side = new FlutterSide();
        side.call("printCreate");
        side.call("search");
        side.found(mac, "Printer");
        side.call("stopSearch");
        side.call("link", "mac", mac);
        side.await("link");
        side.call("printContent", "data", "TEXT 10,10,\"3\",0,1,1,\"Hello\"\r\nPRINT 1\r\n".getBytes());
        side.await("printContent");
        side.call("getConnectState");
        side.call("closeLink");
        side.await("closeLink");
        side.call("destroy");
        for (Map<String, String> event : side.log) System.out.println(event);
        System.out.println("at the printer: " + new String(side.printed()));
    }
}
