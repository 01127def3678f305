// Stand-in for Flutter's Android embedding FlutterEngine: a plain stand-in of an outside SDK
// that can't be had, written for this project's callers.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The host engine; it owns the executor through which Dart and the host exchange messages. */
public class FlutterEngine {
    /**
     * The context is ignored; unlike Flutter, nothing native starts.
     */
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Creates an engine.
     *
     * @param context the hosting context
     */
    public FlutterEngine(Context context) {
    }

    /**
     * @return the executor carrying channel messages for this engine
     */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
