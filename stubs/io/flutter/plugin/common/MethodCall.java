// Stand-in for Flutter's MethodCall: a plain stand-in of an outside SDK that can't be had,
// written for this project's callers.
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: a method name and its arguments. */
public class MethodCall {
    /** The method name. */
    public final String method;
    /** The arguments, possibly null. */
    public final Object arguments;

    /**
     * Creates a call.
     *
     * @param method the method name
     * @param arguments the arguments, possibly null
     */
    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Reads one argument by key.
     *
     * @param key the key
     * @param <T> the expected type
     * @return the value under key, or null when absent or when there are no arguments
     * @throws ClassCastException when the arguments are neither null nor a Map
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Flutter also reads JSONObject arguments by key; this stub throws for them.
        throw new ClassCastException("MethodCall arguments are not a Map");
    }
}
