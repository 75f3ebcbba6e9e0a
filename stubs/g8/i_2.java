// Stand-in of the Flutter engine: the Flutter activity. It attaches the app's plug-ins, which
// io.flutter.plugins.GeneratedPluginRegistrant names, and lets the Flutter side reach their channels.
package g8;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m8.a_2;
import r8.d_2;
import r8.j_2;
import r8.k_2;

public class i_2 extends Activity {
    private final Map<String, Object> messenger = new HashMap<>();
    private final List<a_2> plugins = new ArrayList<>();
    private a_2.b_2 binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new a_2.b_2(getApplicationContext(), messenger);
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", i_2.class).invoke(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void add(a_2 plugin) {
        plugins.add(plugin);
        plugin.d(binding);
    }

    @Override
    protected void onDestroy() {
        for (a_2 plugin : plugins) plugin.s(binding);
        super.onDestroy();
    }

    /** Delivers a call to the handler of a method channel; false when the channel has none. */
    public boolean invoke(String channel, String method, Map<String, Object> arguments, k_2.d_2 result) {
        k_2.c_2 handler = (k_2.c_2) messenger.get(channel);
        if (handler == null) return false;
        handler.g(new j_2(method, arguments), result);
        return true;
    }

    /**
     * Starts listening on an event channel with the sink, or stops when the sink is null. As in the
     * engine, an event sent off the main thread throws.
     */
    public void listen(String channel, d_2.b_2 sink) {
        d_2.d_3 handler = (d_2.d_3) messenger.get(channel);
        if (sink == null) handler.c(null);
        else handler.a(null, event -> {
            if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("not on the main thread");
            sink.a(event);
        });
    }
}
