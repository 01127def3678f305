/*
 * Tests the DriveKit request classes against a local MockWebServer under Robolectric. Each test
 * queues canned answers, sends a request, waits until a listener records its answer in the shared
 * list, and then checks what the server received. JUnit builds a new instance for every test, so
 * each test gets its own started server and empty list, and the server is shut down after the
 * test.
 */
package com.melnebex.drivekit.networking

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.melnebex.drivekit.networking.utils.ErrorResponse
import com.melnebex.drivekit.networking.utils.OkResponse
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server starts as soon as the test object is built, so server.url gives a live local
     * address.
     */
    private val server = MockWebServer().apply { start() }
    private val answers = mutableListOf<Any>()
    private val errorListener = Response.ErrorListener { answers += it }

    @After
    fun stop() = server.shutdown()

    /**
     * Volley delivers answers on the main looper, which Robolectric runs only when idled, so this
     * pumps the looper every 10 ms for up to 10 seconds. single() then fails the test if no answer
     * arrived or if more than one did.
     */
    private fun awaitAnswer(): Any {
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answers.single()
    }

    @Test
    fun driveKitRequestSendsItsBodyAndHeadersAndNamesItsAnswers() {
        // MockWebServer answers in queue order: the first request gets "pong" with X-Trace 42, and
        // the second gets HTTP 500.
        server.enqueue(MockResponse().setBody("pong").setHeader("X-Trace", "42"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        val listener = object : DriveKitRequestListener {
            override fun onResponse(identifier: String, response: String, headers: Map<String, String>) {
                answers.add(listOf(identifier, response, headers["X-Trace"]))
            }

            override fun onErrorResponse(identifier: String, error: VolleyError) {
                answers.add(listOf(identifier, error.networkResponse.statusCode))
            }
        }
        // The test never queues this request, yet expects an answer, because DriveKitRequest sends
        // itself when it is constructed.
        DriveKitRequest(Request.Method.PUT, server.url("/ping").toString(), "ping", "ping-body", listener,
            mutableMapOf("Authorization" to "Bearer token"), context)

        assertEquals(listOf("ping", "pong", "42"), awaitAnswer())
        val recorded = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("PUT", recorded.method)
        assertEquals("ping-body", recorded.body.readUtf8())
        assertEquals("Bearer token", recorded.getHeader("Authorization"))

        // The list is emptied so that awaitAnswer sees only the answer to the second request.
        answers.clear()
        DriveKitRequest(Request.Method.GET, server.url("/fail").toString(), "fail", null, listener, mutableMapOf(), context)
        // The 500 reaches onErrorResponse with the identifier and the status code.
        assertEquals(listOf("fail", 500), awaitAnswer())
    }

    @Test
    fun postRequestSendsJsonAndParsesTheAnswer() {
        server.enqueue(MockResponse().setBody("""{"message":"saved"}""").setHeader("X-Id", "7"))
        val listener = object : PostRequestListener<OkResponse> {
            override fun onResponse(response: OkResponse, headers: Map<String, String>) {
                answers.add(listOf(response, headers["X-Id"]))
            }
        }
        val request = PostRequest(server.url("/trips").toString(), OkResponse::class.java, listener, errorListener,
            mapOf("trip" to "t1"), mapOf("X-Api-Key" to "key"))
        // Unlike DriveKitRequest, PostRequest is added to the shared Volley queue by hand.
        com.melnebex.drivekit.networking.utils.VolleyManager.getInstance(context).addToRequestQueue(request)

        assertEquals(listOf(OkResponse("saved"), "7"), awaitAnswer())
        val recorded = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("""{"trip":"t1"}""", recorded.body.readUtf8())
        // startsWith allows a charset parameter after the media type.
        assertTrue(recorded.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("key", recorded.getHeader("X-Api-Key"))
    }

    @Test
    fun multipartRequestUploadsItsFileParts() {
        // The response is HTTP 200 with an error-shaped body, so it is parsed as an ErrorResponse
        // and delivered through the success listener.
        server.enqueue(MockResponse().setBody("""{"status":400,"errorDescription":"bad","errorKey":"k","errorsArgsKeys":null}"""))
        val request = MultipartRequest<ErrorResponse>(server.url("/upload").toString(), ErrorResponse::class.java,
            { answers += it }, errorListener, mutableMapOf("X-Api-Key" to "key"))
        request.addPart(MultipartRequest.FilePart("log", "text/plain", "trip.log", "line 1".toByteArray()))
        request.send(context)

        assertEquals(ErrorResponse(400, "bad", "k", null), awaitAnswer())
        val recorded = server.takeRequest(5, TimeUnit.SECONDS)!!
        // The boundary is read from the Content-Type header rather than assumed. The expected body
        // is one file part followed by the closing boundary, which ends in two dashes.
        val boundary = recorded.getHeader("Content-Type")!!.substringAfter("boundary=")
        assertEquals("--$boundary\r\nContent-Disposition: form-data; name=\"log\"; filename=\"trip.log\"\r\n" +
            "Content-type: text/plain\r\n\r\nline 1\r\n--$boundary--\r\n", recorded.body.readUtf8())
        assertEquals("key", recorded.getHeader("X-Api-Key"))
    }
}
