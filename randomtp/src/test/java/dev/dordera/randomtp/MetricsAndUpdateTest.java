/*
 * Runs the plug-in against a local HTTP server that answers version, download and metrics
 * requests, with auto-update, debug output and metrics logging turned on. setUp points the plug-in
 * at that server through system properties before start and sends console output into a buffer. It
 * also keeps what the console said while enabling, for the update test. Metrics bodies the server
 * receives are collected in submitted, which the teleport test inspects after ticking past the
 * submission times.
 */
package dev.dordera.randomtp;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.ConsoleOutput;
import standin.server.StandInPlayer;

/**
 * The update check, the metrics submission and the debug output, against a web server of this
 * machine that stands in for the public ones.
 */
class MetricsAndUpdateTest extends ServerTest {

    private static HttpServer web;
    /**
     * Filled from the web server's own threads and read from the test thread, hence a
     * copy-on-write list.
     */
    private static final List<String> submitted = new CopyOnWriteArrayList<>();
    /**
     * Gathers the raw console output, where each metrics body is printed as it is sent.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static String enableConsole;

    @BeforeAll
    static void setUp() throws Exception {
        // Port 0 asks the system for any free port; the port actually bound is read back below.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/version/20063", exchange -> reply(exchange, "2099.1"));
        web.createContext("/download/20063", exchange -> reply(exchange, "new jar"));
        web.createContext("/metrics", exchange -> {
            submitted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, "");
        });
        web.start();
        String address = "http://127.0.0.1:" + web.getAddress().getPort();
        // The %d placeholders are left for the plug-in to fill in; the properties are set before
        // start so they are in place when the plug-in is enabled.
        System.setProperty("dordera.update.version-url", address + "/version/%d");
        System.setProperty("dordera.update.download-url", address + "/download/%d");
        System.setProperty("dordera.metrics.url", address + "/metrics");
        ConsoleOutput.set(new PrintStream(output, true));
        // The ../bStats path puts the metrics settings beside the plug-in's folder, and
        // logSentData makes every body appear in output.
        start(Map.of("config.yml", "auto-update: true\ndebug: true\n",
                "../bStats/config.yml", "enabled: true\nserverUuid: test-server\nlogFailedRequests: true\nlogSentData: true\n"));
        tick(1);
        // Kept here because console() clears what it returns, so the lines from enabling would
        // otherwise be lost to later reads.
        enableConsole = console();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, which is how the empty metrics
        // reply goes out; any other length must match the bytes written.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @AfterAll
    static void tearDown() {
        ConsoleOutput.set(null);
        web.stop(0);
    }

    @Test
    void newerVersionIsDownloadedIntoTheUpdateFolder() throws Exception {
        assertTrue(enableConsole.contains("Downloaded RandomTP v2099.1"), enableConsole);
        // The downloaded body is saved in plugins/update under the name of the loaded classes
        // folder.
        assertEquals("new jar", Files.readString(folder.toPath().resolve("plugins/update/classes")));
    }

    @Test
    void teleportsAreCountedAndSubmitted() {
        StandInPlayer player = op("Counted");
        run(player, "randomtp");
        // 600 ticks leave time for the search and the teleport to finish.
        tick(600);
        // Debug lines go to the console, which is an operator.
        assertTrue(console().contains("[RTP-DEBUG] Asked random location in try #1"));
        // Five minutes of ticks at twenty per second reach the first metrics submission.
        tick(20 * 60 * 5);
        assertEquals(1, submitted.size());
        assertTrue(submitted.get(0).contains("\"id\":11923"), submitted.get(0));
        // The one teleport since start shows as value 1 in the randomtps chart.
        assertTrue(submitted.get(0).contains("{\"chartId\":\"randomtps\",\"data\":{\"value\":1}}"), submitted.get(0));
        assertTrue(output.toString().contains("Sent bStats metrics data: " + submitted.get(0)));
        // Each submission counts what happened since the last one.
        tick(20 * 60 * 30);
        // After thirty more minutes a second body has arrived, and with no teleport since the
        // first one the chart is left out of it.
        assertFalse(submitted.get(1).contains("randomtps"));
    }

}
