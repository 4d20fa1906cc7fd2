/*
 * Starts the servers the tests talk to, clears the library's singletons, and runs the main looper
 * until work posted there has run. resetSingletons goes before a server starts so the config loads
 * afresh, and idleUntil or awaitAnswer follows any action whose answer arrives through the main
 * looper.
 */
package com.elvenor.advlib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvenor.advlib.trdparty.unionset.adcache.AdCacheManager;
import com.elvenor.advlib.trdparty.unionset.network.BidddingConfig;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server, the singletons' reset and waiting on the main looper.
 */
public final class TestSupport {

    /** Starts the stand-in server on the data file that ships with it and routes HTTP to it. */
    public static StandInServer startStandIn() throws Exception {
        StandInServer server = new StandInServer("stubs/standin-data.json");
        server.routeHttp();
        return server;
    }

    /**
     * A server that answers every request with one body, for the answers the stand-in never gives,
     * and counts the requests in hits.
     */
    public static HttpServer startCanned(String body, AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, since UTF-8 can take more bytes than characters.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // These JVM proxy properties route every later plain-HTTP request through this server,
        // whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** The library's singletons outlive a test in Robolectric's sandbox: each test starts anew. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{BidddingConfig.class, AdCacheManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                // A static field typed as its own class is taken to be the held instance; setting
                // it to null drops that instance.
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Waits until the server has had a request, then lets the answer reach the main looper. */
    public static void awaitAnswer(AtomicInteger hits) throws InterruptedException {
        idleUntil(() -> hits.get() > 0);
        // The count can rise before the answer has been read, so a short pause lets the client
        // finish before one last idle.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where HTTP answers and SDK loads arrive, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets a condition that already-posted work has met pass
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Ten seconds after the first call, fail throws and ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting on the main looper");
            }
            Thread.sleep(10);
        }
    }
}
