/*
 * Stand-in for the radio's streaming server, which cannot be had here. Serves /stream over HTTPS on
 * this machine's port 10012 as an endless WAV stream (16-bit PCM, mono, a 440 Hz tone computed
 * here), with the self-signed certificate for stream-host.example that the build makes and names
 * in javax.net.ssl.keyStore. It runs inside the JVM that starts it and stops with it.
 */
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import kotlin.math.PI
import kotlin.math.sin

object StreamServer {

    private const val RATE = 22050

    fun start(): HttpsServer {

        val server = HttpsServer.create(InetSocketAddress(10012), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        // One thread a listener, so a stream that plays on does not hold up the next request.
        server.executor = Executors.newCachedThreadPool()

        server.createContext("/stream") { exchange ->

            val second = ByteBuffer.allocate(RATE * 2).order(ByteOrder.LITTLE_ENDIAN)
            repeat(RATE) { second.putShort((sin(2 * PI * 440 * it / RATE) * 8000).toInt().toShort()) }

            // A RIFF header whose sizes are left at their maximum, since the stream has no end.
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(-1).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(-1)

            exchange.responseHeaders.add("Content-Type", "audio/wav")
            exchange.sendResponseHeaders(200, 0)

            // Ends when the listener hangs up and the write fails.
            exchange.responseBody.use { body ->
                body.write(header.array())
                while (true) body.write(second.array())
            }
        }

        server.start()
        return server
    }
}
