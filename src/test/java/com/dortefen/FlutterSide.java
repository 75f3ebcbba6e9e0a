package com.dortefen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The Flutter side's part: launches MainActivity, listens on the event channel, calls on "print". */
class FlutterSide {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity app = controller.get();
    /** Events not yet awaited, and all events. */
    final List<Map<String, String>> events = new CopyOnWriteArrayList<>(), log = new CopyOnWriteArrayList<>();
    boolean notImplemented;

    @SuppressWarnings("unchecked")
    FlutterSide() {
        app.listen("com.dordarix.blue.print/msg", event -> {
            events.add((Map<String, String>) event);
            log.add((Map<String, String>) event);
        });
    }

    /** False when no handler is on the channel. */
    boolean call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return app.invoke("print", method, arguments, () -> notImplemented = true);
    }

    /** The first event of that type not yet awaited, once it has come. */
    Map<String, String> await(String type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            for (Map<String, String> event : events) {
                if (type.equals(event.get("type"))) {
                    events.remove(event);
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type + " event; had " + events);
    }

    /** A broadcast of the adapter finding a device. */
    void found(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        shadowOf(getMainLooper()).idle();
    }

    /** The socket that every device opens under Robolectric. */
    BluetoothSocket socket() throws IOException {
        return ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(null);
    }

    /** What has reached the printer's socket. */
    byte[] printed() throws IOException {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        return sink.readNBytes(sink.available());
    }
}
