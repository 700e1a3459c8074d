package org.talrozo.games.sheji.vivo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.talrozo.games.sheji.vivo.AdTestSupport.assertExposedClickedAndClosed;
import static org.talrozo.games.sheji.vivo.AdTestSupport.loggedNoAdReturn;
import static org.talrozo.games.sheji.vivo.AdTestSupport.serveImage;
import static org.talrozo.games.sheji.vivo.AdTestSupport.showsImage;
import static org.talrozo.games.sheji.vivo.AdTestSupport.url;
import static org.talrozo.games.sheji.vivo.AdTestSupport.waitFor;
import static org.talrozo.games.sheji.vivo.AdTestSupport.queueLoad;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mili.hqsj.vivo.R;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VivoInsertAdTest {
    private final List<QsAdResult> results = new ArrayList<>();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The overlay is looked for here, as child 0 of the content frame, because the control
        // attaches itself to the activity content.
        content = activity.findViewById(android.R.id.content);
    }

    private VivoInsertAd insert() {
        return VivoInsertAd.getInstance(activity, results::add);
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private View overlay() {
        return content.getChildAt(0);
    }

    @Test
    public void getInstanceLaysAHiddenOverlayOncePerActivity() {
        VivoInsertAd first = insert();

        assertEquals(1, content.getChildCount());
        assertEquals(View.INVISIBLE, overlay().getVisibility());
        assertSame(first, insert());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // An activity other than the one that made the current instance gets a new instance.
        assertNotSame(first, VivoInsertAd.getInstance(other, results::add));
    }

    @Test
    public void typeOneAdShowsTheServedImageInTheInnerClickArea() throws Exception {
        HttpServer server = serveImage(5, 4);
        try {
            // Type 1 with a loopback image URL. The served 5x4 PNG must end up in the inner click
            // area, and the width check tells it apart from any other bitmap.
            NativeResponse ad = new NativeResponse(1, url(server), "", "T", "D", null, 0);
            VivoNativeAd.serve("insert-1", ad);

            insert().showIntAd("insert-1");

            ImageView inner = (ImageView) find(R.id.lem_insert_inner_click);
            waitFor(() -> showsImage(inner, 5));
            assertEquals(View.GONE, find(R.id.lem_insert_icon).getVisibility());
            assertExposedClickedAndClosed(ad, find(R.id.lem_insert_click), find(R.id.lem_insert_close), overlay());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void typeTwoAdFillsItsFieldsAndReportsExposureAndClicks() throws Exception {
        // Type 2. Only the title and description text are checked, not the image URL.
        NativeResponse ad = new NativeResponse(2, "ad.png", "", "Title", "Desc", null, 0);
        VivoNativeAd.serve("insert-2", ad);

        insert().showIntAd("insert-2");
        waitFor(() -> overlay().getVisibility() == View.VISIBLE);

        assertEquals("Title", ((TextView) find(R.id.lem_insert_title)).getText().toString());
        assertEquals("Desc", ((TextView) find(R.id.lem_insert_desc)).getText().toString());
        assertExposedClickedAndClosed(ad, find(R.id.lem_insert_click), find(R.id.lem_insert_close), overlay());
        // Closing hides the overlay but keeps it attached, so the content still holds exactly one
        // child.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void anEmptyListLeavesTheOverlayAndNoAdTellsTheListener() throws Exception {
        // An empty list only logs "NOADReturn". The listener hears ERROR only from the later
        // unserved "insert-none", which goes through onNoAD.
        VivoNativeAd.serve("insert-empty");
        VivoInsertAd insert = insert();

        insert.showIntAd("insert-empty");
        waitFor(() -> loggedNoAdReturn("VivoInsertAd"));
        assertEquals(View.INVISIBLE, overlay().getVisibility());
        assertTrue(results.isEmpty());

        insert.showIntAd("insert-none");
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(QsAdResult.ERROR), results);
    }

    @Test
    public void closeInsertWithALoadQueuedRemovesTheOverlayAndTheNextGetInstanceBuildsAFreshOne() throws Exception {
        VivoInsertAd first = insert();
        // The load is posted but not yet run when closeInsert is called, so the idle that follows
        // runs it against a closed control.
        queueLoad(() -> first.showIntAd("insert-close"));

        first.closeInsert();
        shadowOf(getMainLooper()).idle();

        // The close button can no longer be found, which shows the overlay was removed from the
        // view tree rather than hidden. The next getInstance then lays a new one.
        assertNull(find(R.id.lem_insert_close));
        assertNotSame(first, insert());
        assertEquals(1, content.getChildCount());
    }
}
