// Stand-in of the Flutter engine: the plug-in interface (attach d, detach s) and its binding.
package m8;

import android.content.Context;

import java.util.Map;

public interface a_2 {
    void d(b_2 binding);

    void s(b_2 binding);

    class b_2 {
        private final Context context;
        private final Map<String, Object> messenger;

        public b_2(Context context, Map<String, Object> messenger) {
            this.context = context;
            this.messenger = messenger;
        }

        public Context a() {
            return context;
        }

        /** The messenger: each channel's name to the handler set on it. */
        public Map<String, Object> b() {
            return messenger;
        }
    }
}
