// Stand-in for Flutter's Android embedding FlutterActivity: a plain stand-in of an outside SDK
// that can't be had, written for this project's callers.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/** An activity that hosts a Flutter engine and lets subclasses configure it. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    /** Creates the engine for this activity and hands it to {@link #configureFlutterEngine}. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter, this engine runs no Dart, and no entrypoint is started.
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Called once the engine exists; subclasses register their channels here.
     *
     * @param flutterEngine the engine of this activity
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Gives the engine to whoever plays the Dart side.
     *
     * @return the engine, or null before {@link #onCreate}
     */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
