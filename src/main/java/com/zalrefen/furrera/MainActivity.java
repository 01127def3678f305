/*
 * Registers a MethodChannel handler on the Flutter engine so Dart code can drive MeltaroManager by
 * method name. Each recognised call passes the application context and a callback to one
 * MeltaroManager operation, and that callback only writes a debug log line for Success or Failure.
 * Initialization reads five string arguments from the call and, after a Success, chains into
 * starting the first insurance period. The second and third periods and stopPeriod are separate
 * calls, and the handler enforces no order among them or relative to initialization.
 */
package com.zalrefen.furrera;

import android.util.Log;

import com.meltaro.sdk.classes.MeltaroOperationCallback;
import com.meltaro.sdk.classes.MeltaroOperationResult;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges a Flutter MethodChannel to MeltaroManager. Results are only logged; the Flutter-side
 * result is never answered, so Dart callers awaiting invokeMethod receive no reply.
 */
public class MainActivity extends FlutterActivity {
    /**
     * The Dart side must open its MethodChannel with exactly this name, or its calls never reach
     * the handler below.
     */
    private static final String CHANNEL = "com.zalrefen.furrera/meltaro";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The superclass setup runs first so the engine is fully configured before the channel is
        // attached.
        super.configureFlutterEngine(flutterEngine);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    // Method names are matched as exact, case-sensitive strings against the Dart
                    // invokeMethod name.
                    switch (call.method) {
                        case "stopPeriod":
                            MeltaroManager.stopPeriod(
                                    getApplicationContext(),
                                    new MeltaroOperationCallback() {
                                        // Inside each onCompletion the parameter result shadows
                                        // the lambda's result, so result there always means the
                                        // MeltaroOperationResult.
                                        @Override
                                        public void onCompletion(MeltaroOperationResult result) {
                                            // A result that is neither Success nor Failure matches
                                            // no branch and is not logged.
                                            if (result instanceof MeltaroOperationResult.Success) {
                                                Log.d("FURRERA MELTARO SDK", "stopPeriod successful");
                                            } else if (result instanceof MeltaroOperationResult.Failure) {
                                                // The cast cannot fail because the instanceof test
                                                // just above guards it.
                                                MeltaroOperationResult.Failure f = (MeltaroOperationResult.Failure) result;
                                                // The error and message are joined with string
                                                // concatenation, so a null from either getter is
                                                // logged as the text null.
                                                Log.d("FURRERA MELTARO SDK", "stopPeriod FAILURE : " + f.getError() + " : " + f.getErrorMessage());
                                            }
                                        }
                                    }
                            );
                            break;
                        case "startInsurancePeriod2":
                            // No arguments are read for this call; anything Dart sends with it is
                            // ignored.
                            MeltaroManager.startInsurancePeriod2(
                                    getApplicationContext(),
                                    new MeltaroOperationCallback() {
                                        @Override
                                        public void onCompletion(MeltaroOperationResult result) {
                                            if (result instanceof MeltaroOperationResult.Success) {
                                                Log.d("FURRERA MELTARO SDK", "Start period 2 successful");
                                            } else if (result instanceof MeltaroOperationResult.Failure) {
                                                MeltaroOperationResult.Failure f = (MeltaroOperationResult.Failure) result;
                                                Log.d("FURRERA MELTARO SDK", "Start period 2 FAILURE : " + f.getError() + " : " + f.getErrorMessage());
                                            }
                                        }
                                    }
                            );
                            break;
                        case "startInsurancePeriod3":
                            MeltaroManager.startInsurancePeriod3(
                                    getApplicationContext(),
                                    new MeltaroOperationCallback() {
                                        @Override
                                        public void onCompletion(MeltaroOperationResult result) {
                                            if (result instanceof MeltaroOperationResult.Success) {
                                                Log.d("FURRERA MELTARO SDK", "Start period 3 successful");
                                            } else if (result instanceof MeltaroOperationResult.Failure) {
                                                MeltaroOperationResult.Failure f = (MeltaroOperationResult.Failure) result;
                                                Log.d("FURRERA MELTARO SDK", "Start period 3 FAILURE : " + f.getError() + " : " + f.getErrorMessage());
                                            }
                                        }
                                    }
                            );
                            break;
                        case "initializeMeltaroSDK":
                            // A key missing from the argument map yields null, and that null is
                            // passed on to initializeMeltaroSDK unchanged; the Dart map must use
                            // these exact key spellings, including the mixed driverID and
                            // snake_case names.
                            String driverID = call.argument("driverID");
                            String firstName = call.argument("first_name");
                            String lastName = call.argument("last_name");
                            String email = call.argument("email");
                            String phone = call.argument("phone");
                            // The application context is passed, not the activity, so the SDK call
                            // does not depend on this activity instance.
                            MeltaroManager.initializeMeltaroSDK(
                                    getApplicationContext(),
                                    driverID,
                                    firstName,
                                    lastName,
                                    email,
                                    phone,
                                    new MeltaroOperationCallback() {
                                        @Override
                                        public void onCompletion(MeltaroOperationResult result) {
                                            if (result instanceof MeltaroOperationResult.Success) {
                                                // Period 1 is attempted only on this Success branch,
                                                // so a failed initialization never starts it.
                                                Log.d("FURRERA MELTARO SDK", "Successfully initialized Meltaro SDK");
                                                // Period 1 starts as soon as the SDK is initialized
                                                MeltaroManager.startInsurancePeriod1(
                                                        getApplicationContext(),
                                                        new MeltaroOperationCallback() {
                                                            @Override
                                                            public void onCompletion(MeltaroOperationResult result) {
                                                                if (result instanceof MeltaroOperationResult.Success) {
                                                                    Log.d("FURRERA MELTARO SDK", "Start period 1 successful");
                                                                } else if (result instanceof MeltaroOperationResult.Failure) {
                                                                    MeltaroOperationResult.Failure f = (MeltaroOperationResult.Failure) result;
                                                                    Log.d("FURRERA MELTARO SDK", "Start period 1 FAILURE : " + f.getError() + " : " + f.getErrorMessage());
                                                                }
                                                            }
                                                        }
                                                );
                                            } else if (result instanceof MeltaroOperationResult.Failure) {
                                                // On failure the error is only logged, and no period
                                                // is started.
                                                MeltaroOperationResult.Failure f = (MeltaroOperationResult.Failure) result;
                                                Log.d("FURRERA MELTARO SDK", "Failed to initialize Meltaro SDK : " + f.getError() + " : " + f.getErrorMessage());
                                            }
                                        }
                                    }
                            );
                            break;
                        // Any other method name reaches this empty default and the handler does
                        // nothing.
                        default:
                    }
                });
    }
}
