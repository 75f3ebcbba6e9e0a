// Stand-in of the Flutter engine: a method channel.
package r8;

import java.util.Map;

public class k_2 {
    private final Map<String, Object> messenger;
    private final String name;

    public k_2(Map<String, Object> messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the channel's handler; null clears it. */
    public void e(c_2 handler) {
        if (handler == null) messenger.remove(name);
        else messenger.put(name, handler);
    }

    public interface c_2 {
        void g(j_2 call, d_2 result);
    }

    public interface d_2 {
        /** Not implemented. */
        void c();
    }
}
