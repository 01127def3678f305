// Stand-in for Flutter's MethodChannel: a plain stand-in of an outside SDK that can't be had,
// written for this project's callers.
package io.flutter.plugin.common;

/** A named channel on a messenger over which the Dart side calls host methods. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * Creates a channel.
     *
     * @param messenger the messenger carrying the calls
     * @param name the channel name
     */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Registers the handler on the messenger under this channel's name.
     *
     * @param handler the handler, or null to remove it
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        // Passed unwrapped, so handler exceptions reach the caller; Flutter catches them and
        // answers an error.
        messenger.setMethodCallHandler(name, handler);
    }

    /** Handles calls arriving on a channel. */
    public interface MethodCallHandler {
        /**
         * Handles a call.
         *
         * @param call the call
         * @param result where to answer
         */
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to a call. */
    public interface Result {
        /**
         * Answers with a value.
         *
         * @param result the value
         */
        void success(Object result);

        /**
         * Answers with an error.
         *
         * @param errorCode the error code
         * @param errorMessage the message
         * @param errorDetails further details
         */
        void error(String errorCode, String errorMessage, Object errorDetails);

        /** Answers that the method is not implemented. */
        void notImplemented();
    }
}
