/*
 * Runs one connectivity probe per construction. A new thread reads the target from a system
 * property, tries a TCP connect with a three-second timeout, and posts the boolean result through
 * a Handler bound to the main looper. The constructor returns at once, and the callback always
 * runs later on the main thread, never on the worker.
 */
package radio.common.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks connectivity at once, on a worker thread, by opening a TCP connection to the host and
 * port of the system property "radio.internet_check" ("host:port"), and hands the answer to the
 * callback on the main thread.
 */
public class InternetChecker {
    public static final String SETTING = "radio.internet_check";
    private static final String DEFAULT_TARGET = "connectivitycheck.gstatic.com:80";
    private static final int TIMEOUT_MS = 3000;

    public interface Callback {
        void onResult(Boolean isAvailable);
    }

    public InternetChecker(final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String target = System.getProperty(SETTING, DEFAULT_TARGET);
                int colon = target.lastIndexOf(':');
                boolean available;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(target.substring(0, colon),
                            Integer.parseInt(target.substring(colon + 1))), TIMEOUT_MS);
                    available = true;
                } catch (IOException e) {
                    // A refused connection, a timeout and an unresolvable host all end here as
                    // unavailable.
                    available = false;
                }
                final boolean result = available;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }.start();
    }
}
