// Stand-in for Flutter's BinaryMessenger: a plain stand-in of an outside SDK that can't be had,
// written for this project's callers.
package io.flutter.plugin.common;

/** Carries method calls between the Dart side and the host, by channel name. */
public interface BinaryMessenger {
    /**
     * Registers the handler of a channel, replacing any earlier one.
     *
     * @param channel the channel name
     * @param handler the handler, or null to remove it
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Delivers a call from the Dart side to the channel's handler; with no handler nothing
     * happens and the result is not answered.
     *
     * @param channel the channel name
     * @param call the call
     * @param result where the handler answers
     */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
