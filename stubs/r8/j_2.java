// Stand-in of the Flutter engine: a method call, its name and its map of arguments.
package r8;

import java.util.Map;

public class j_2 {
    public final String a;
    private final Map<String, Object> arguments;

    public j_2(String method, Map<String, Object> arguments) {
        a = method;
        this.arguments = arguments;
    }

    public Object a(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
