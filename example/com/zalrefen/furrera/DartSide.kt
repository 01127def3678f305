package com.zalrefen.furrera

import android.os.Looper
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Plays the Dart side of the app on Robolectric: starts MainActivity, sends each call of the
 * system property "calls" (separated by ';', each a method name and key=value arguments) on the
 * app's channel, and prints the app's and the SDK's log lines. See the README.
 */
@RunWith(RobolectricTestRunner::class)
class DartSide {
    /**
     * Only the app's and the SDK's tags are printed; log lines under any other tag are skipped.
     */
    private val tags = setOf(APP_TAG, MeltaroSDKLogger.TAG)
    /**
     * Counts the filtered log lines already shown, so each line prints once across all calls.
     */
    private var printed = 0

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        System.getProperty("calls").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            val words = line.split(Regex("\\s+"))
            // "a=1 b" gives {a=1, b=b}, since a word without '=' maps to itself; with a repeated
            // key the last word wins.
            val arguments = words.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') }
            println("> ${words[0]} $arguments")
            // Counted before sending, so runLoopers waits for an app line logged after this call.
            val answers = appLines()
            messenger.send(CHANNEL, MethodCall(words[0], arguments), object : MethodChannel.Result {
                override fun success(result: Any?) = println("< success $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("< error $errorCode $errorMessage")
                override fun notImplemented() = println("< not implemented")
            })
            runLoopers(answers)
        }
    }

    /**
     * Lets the loopers run until the app has answered in the log and the log has been quiet for a
     * second, printing the new lines; gives up after 30 seconds.
     */
    private fun runLoopers(answers: Int) {
        val end = System.currentTimeMillis() + 30_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            // Runs what is queued on the main looper; nothing else runs it here, so posted answers
            // would never arrive.
            shadowOf(Looper.getMainLooper()).idle()
            if (printLines()) quietSince = System.currentTimeMillis()
            // Stops only once the app has logged something new and no line has come for a second.
            if (appLines() > answers && System.currentTimeMillis() - quietSince > 1000) return
            Thread.sleep(20)
        }
        println("(no answer from the app within 30 s)")
    }

    private fun appLines() = ShadowLog.getLogsForTag(APP_TAG).size

    private fun printLines(): Boolean {
        val lines = ShadowLog.getLogs().filter { it.tag in tags }
        lines.drop(printed).forEach { println("${it.tag}: ${it.msg}") }
        return (lines.size > printed).also { printed = lines.size }
    }

    private companion object {
        const val CHANNEL = "com.zalrefen.furrera/meltaro"
        const val APP_TAG = "FURRERA MELTARO SDK"
    }
}
