// Stand-in for the Flutter engine's Android embedding (a host program, not served by Maven Central):
// a method name with its arguments, as the Dart side sends them.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, when the arguments are a map; null otherwise. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // This stub returns null for any argument that is not a map; Flutter also reads a
        // JSONObject and throws on other kinds.
        return null;
    }
}
