// Stand-in for Flutter's Android embedding DartExecutor: a plain stand-in of an outside SDK
// that can't be had, written for this project's callers.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Keeps each channel's handler by name and delivers calls to it on the calling thread. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * @return the messenger of this executor (the executor itself)
     */
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setMethodCallHandler(String channel,
            MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler != null) {
            // The handler runs on the calling thread; Flutter delivers on the platform thread.
            handler.onMethodCall(call, result);
        }
    }
}
