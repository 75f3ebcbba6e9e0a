// Stand-in of the Flutter engine: an event channel.
package r8;

import java.util.Map;

public class d_2 {
    private final Map<String, Object> messenger;
    private final String name;

    public d_2(Map<String, Object> messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void d(d_3 handler) {
        messenger.put(name, handler);
    }

    /** The sink of one listener. */
    public interface b_2 {
        void a(Object event);
    }

    /** Told when the Flutter side starts (a) and stops (c) listening. */
    public interface d_3 {
        void a(Object arguments, b_2 sink);

        void c(Object arguments);
    }
}
