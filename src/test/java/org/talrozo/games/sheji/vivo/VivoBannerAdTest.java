package org.talrozo.games.sheji.vivo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.talrozo.games.sheji.vivo.AdTestSupport.assertExposedClickedAndClosed;
import static org.talrozo.games.sheji.vivo.AdTestSupport.loggedNoAdReturn;
import static org.talrozo.games.sheji.vivo.AdTestSupport.serveImage;
import static org.talrozo.games.sheji.vivo.AdTestSupport.url;
import static org.talrozo.games.sheji.vivo.AdTestSupport.showsImage;
import static org.talrozo.games.sheji.vivo.AdTestSupport.waitFor;
import static org.talrozo.games.sheji.vivo.AdTestSupport.queueLoad;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mili.hqsj.vivo.R;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VivoBannerAdTest {
    private final List<QsAdResult> results = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private VivoBannerAd banner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        if (banner != null) {
            banner.closeBanner();
        }
    }

    /**
     * Each call passes the same activity and container, so the tests can check whether getInstance
     * hands back the existing instance.
     */
    private VivoBannerAd banner() {
        return VivoBannerAd.getInstance(activity, container, results::add);
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void getInstanceAddsAHiddenBannerOncePerActivityAndStopsTheOldReloads() throws Exception {
        VivoBannerAd first = banner();

        assertEquals(1, container.getChildCount());
        assertEquals(View.INVISIBLE, container.getChildAt(0).getVisibility());
        assertSame(first, banner());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout otherContainer = new FrameLayout(other);
        other.setContentView(otherContainer);
        first.showBannerAd("banner-old");
        waitFor(() -> !results.isEmpty());
        assertNotSame(first, VivoBannerAd.getInstance(other, otherContainer, results::add));
        // java.util.Timer names its threads "Timer-N", so this waits until none is alive after the
        // instance is replaced by one for another activity. waitFor fails after about 1000
        // ten-millisecond rounds if a timer thread stays alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
    }

    private void waitUntilShown() throws InterruptedException {
        waitFor(() -> container.getChildAt(0).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typeOneAdShowsTheServedImageOnTheRoot() throws Exception {
        HttpServer server = serveImage(3, 2);
        try {
            // Type 1 with an image URL on the loopback server. The icon URL is empty and the logo
            // is null, so only the served 3x2 PNG can reach the root view.
            NativeResponse ad = new NativeResponse(1, url(server), "", "T", "D", null, 0);
            VivoNativeAd.serve("banner-1", ad);
            banner = banner();

            banner.showBannerAd("banner-1");

            ImageView root = (ImageView) find(R.id.lem_banner_root);
            waitFor(() -> showsImage(root, 3));
            // A type-1 ad keeps the title hidden; only the root image shows.
            assertEquals(View.GONE, find(R.id.lem_banner_title).getVisibility());
            assertExposedClickedAndClosed(ad, find(R.id.lem_banner_click), find(R.id.lem_banner_close), container.getChildAt(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void typeTwoAdFillsItsFieldsAndReportsExposureAndClicks() throws Exception {
        // Type 2 with an empty image URL, so the check rests on the title, the description and the
        // icon rather than on a download.
        NativeResponse ad = new NativeResponse(2, "", "", "Title", "Desc", null, 0);
        VivoNativeAd.serve("banner-2", ad);
        banner = banner();

        banner.showBannerAd("banner-2");
        waitUntilShown();

        assertEquals("Title", ((TextView) find(R.id.lem_banner_title)).getText().toString());
        assertEquals("Desc", ((TextView) find(R.id.lem_banner_desc)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.lem_banner_icon).getVisibility());
        assertExposedClickedAndClosed(ad, find(R.id.lem_banner_click), find(R.id.lem_banner_close), container.getChildAt(0));
    }

    @Test
    public void anEmptyListLeavesTheBannerAndNoAdTellsTheListener() throws Exception {
        // serve with no ads makes loadAd answer onADLoaded with an empty list. The banner logs
        // "NOADReturn", stays hidden and tells the listener nothing.
        VivoNativeAd.serve("banner-empty");
        banner = banner();

        banner.showBannerAd("banner-empty");
        waitFor(() -> loggedNoAdReturn("VivoBannerAd"));
        assertEquals(View.INVISIBLE, container.getChildAt(0).getVisibility());
        assertTrue(results.isEmpty());

        // "banner-none" is never served, so this load goes through onNoAD, and that is the case
        // that reports ERROR.
        banner.showBannerAd("banner-none");
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(QsAdResult.ERROR), results);
    }

    @Test
    public void closeBannerWithALoadQueuedRemovesItAndTheNextGetInstanceBuildsAFreshOne() throws Exception {
        NativeResponse ad = new NativeResponse(2, "", "", "T", "D", null, 0);
        VivoNativeAd.serve("banner-close", ad);
        VivoBannerAd first = banner();
        // queueLoad leaves the load posted but not yet run, so closeBanner happens between posting
        // and running.
        queueLoad(() -> first.showBannerAd("banner-close"));

        first.closeBanner();
        // Running the queued load after the close must not show the ad: there is no child and no
        // exposure.
        shadowOf(getMainLooper()).idle();

        assertEquals(0, container.getChildCount());
        assertEquals(0, ad.getExposureCount());
        // After the close, getInstance builds a new instance and adds a new hidden child to the
        // now-empty container.
        assertNotSame(first, banner());
        assertEquals(1, container.getChildCount());
    }
}
