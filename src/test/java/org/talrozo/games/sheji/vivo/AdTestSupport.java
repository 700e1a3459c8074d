package org.talrozo.games.sheji.vivo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.vivo.ad.nativead.NativeResponse;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Waits for the ad controls' threads and serves ad images on loopback. */
final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Drives the main looper, to which the worker and timer threads post their loads, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
        }
    }

    /** Runs show on an idle main looper, then waits, without running it, until the load it starts is posted there. */
    static void queueLoad(Runnable show) throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        show.run();
        for (int i = 0; shadowOf(getMainLooper()).isIdle(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
        }
    }

    /** Checks that a shown ad reported one exposure, that its click button reports a click, and that close hides it. */
    static void assertExposedClickedAndClosed(NativeResponse ad, View click, View close, View shown) {
        assertEquals(1, ad.getExposureCount());
        click.performClick();
        assertEquals(1, ad.getClickCount());
        close.performClick();
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    static boolean showsImage(ImageView view, int width) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
    }

    /** Whether the control has logged that a load brought an empty list. */
    static boolean loggedNoAdReturn(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals("NOADReturn"));
    }

    /** Serves a PNG of the given size at every path; the caller stops the server. */
    static HttpServer serveImage(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
    }
}
