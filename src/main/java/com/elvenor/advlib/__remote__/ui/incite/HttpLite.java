/*
 * doGet builds one encoded url on the calling thread, runs the blocking fetch on a shared cached
 * thread pool and posts the outcome back through a main-looper Handler. Each request ends in one
 * callback call: onSuccess with the UTF-8 body, or onFail with the exception. The single INSTANCE
 * owns both the pool and the Handler.
 */
package com.elvenor.advlib.__remote__.ui.incite;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small HTTP client: requests run on a background thread, answers come back on the main thread.
 */
public class HttpLite {

    /**
     * Used for the connect and, separately, for each read.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final HttpLite INSTANCE = new HttpLite();

    /**
     * A new thread is made when none is idle, so concurrent requests do not queue behind each
     * other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so it works whichever thread first touches the class and callbacks
     * land on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static abstract class HttpCallback<T> {

        public abstract void onSuccess(T result);

        /**
         * Subclasses that override this and call super keep the printed trace.
         */
        public void onFail(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static HttpLite get() {
        return INSTANCE;
    }

    /**
     * GETs the url with the query map's entries URL-encoded. An answer other than 200 fails.
     */
    public void doGet(String url, Map<String, Object> query, final HttpCallback<String> callback) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (query != null) {
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                // String.valueOf turns a null value into "null" and a number into its digits;
                // appendQueryParameter percent-encodes keys and values.
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        final String fullUrl = builder.build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Timeouts, I/O errors and the non-200 IOException all reach the catch; an
                    // exception thrown inside onSuccess happens later on the main thread, outside
                    // this try.
                    final String body = read(fullUrl);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }
        });
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status line; connection errors
            // throw here.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status but 200, a 204 or 404 alike, fails with the status and url in the
                // message.
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, success or exception.
            connection.disconnect();
        }
    }
}
