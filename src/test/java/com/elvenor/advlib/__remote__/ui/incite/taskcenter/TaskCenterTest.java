/*
 * Drives the task-center views under Robolectric: the welfare card's banners and daily refresh
 * limit, the no-ad refresh toast, posting a completed task once, the new welfare card's four-ad
 * minimum and mall link, and the guess-app dialog. Each test gets a fresh StandInServer from
 * setUp, stopped in tearDown; views are found by tag, and because answers land on the main looper
 * the tests wait through TestSupport.idleUntil or an explicit idle.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvenor.advlib.TestSupport;
import com.elvenor.advlib.__remote__.core.MultiAdObject;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.Response;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.incite.EventBus;
import com.elvenor.advlib.__remote__.ui.incite.EventMsg;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.ui.banner.ADBanner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Set by the getView callbacks; JUnit builds a new instance for each test, so it starts null
     * every time.
     */
    private View card;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds count ads as JSON and converts them through MultiAdObject; for 2 it parses
     * {"ads":[{"title":"old 0","idea_id":0},{"title":"old 1","idea_id":1}]}.
     */
    private static List<ICliBundle> bundles(int count) throws Exception {
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ads.append(i == 0 ? "" : ",").append("{\"title\":\"old ").append(i).append("\",\"idea_id\":").append(i).append("}");
        }
        return new MultiAdObject(Response.unMarshal("{\"ads\":[" + ads + "]}")).convert2ICliBundleList();
    }

    /**
     * Reads child 0, the title view, of each ADBanner and skips the header and dividers.
     */
    private static List<String> bannerTitles(ViewGroup root) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ADBanner) {
                titles.add(((TextView) ((ADBanner) root.getChildAt(i)).getChildAt(0)).getText().toString());
            }
        }
        return titles;
    }

    private ViewGroup welfareCard(String slot) throws Exception {
        TaskCenterWelfareView welfare = new TaskCenterWelfareView(app, bundles(3), "taskcenter_welfare");
        // The slot ID picks the server's answer: in these tests 8001 brings three ads and 9999
        // none.
        welfare.setRequestParam(new AdRequestParam.Builder().adslotID(slot).adCount(3).build());
        welfare.getView(view -> card = view);
        // card is read right after getView, so its callback must have run synchronously.
        return (ViewGroup) card;
    }

    @Test
    public void welfareCardShowsBannersAndRefreshesThreeTimesADay() throws Exception {
        ViewGroup root = welfareCard("8001");
        // The header, then banner, divider, banner, divider, banner.
        assertEquals(6, root.getChildCount());
        assertEquals("[old 0, old 1, old 2]", bannerTitles(root).toString());
        // Index 2 is the first divider, not a banner.
        assertFalse(root.getChildAt(2) instanceof ADBanner);

        View refresh = root.findViewWithTag("refresh_ad");
        for (int tap = 1; tap <= 3; tap++) {
            // Dropping the last child takes the count to 5, so waiting for 6 waits for the refresh
            // to rebuild the card.
            root.removeViewAt(root.getChildCount() - 1);
            refresh.performClick();
            TestSupport.idleUntil(() -> root.getChildCount() == 6);
            // Every refresh replaces the old ads with the three the server sends.
            assertEquals("[Daily check-in, Read three articles, Try a new game]", bannerTitles(root).toString());
        }
        // A fourth tap passes the day's limit of three and only shows the limit toast.
        refresh.performClick();
        assertEquals(TaskCenterWelfareView.REFRESH_MESSAGE_LIMIT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithNoAdsShowsTheNoAdToast() throws Exception {
        welfareCard("9999").findViewWithTag("refresh_ad").performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(TaskCenterWelfareView.REFRESH_MESSAGE_NOAD, ShadowToast.getTextOfLatestToast());
        // The stored count for the slot, keyed as sp_welfare_refresh plus the slot ID, stays 0: a
        // refresh that found no ads is not counted.
        assertEquals(0, UniBundle.getInt("sp_welfare_refresh9999"));
    }

    @Test
    public void taskCompletionIsStoredAndPostedOnceAccepted() throws Exception {
        // The first bundle turned back into an AdsObject, the form sendTaskCompleteMsg takes.
        AdsObject ad = AdsObject.fromICliBundle(bundles(1).get(0));
        List<EventMsg> events = new ArrayList<>();
        // Collects every posted event; unregistered in finally so it cannot reach later tests.
        EventBus.EventReceiver receiver = events::add;
        EventBus.get().register(receiver);
        try {
            // The task ID is the search ID, the idea ID and the idea ID string joined in that
            // order.
            String taskId = ad.getSearchID() + ad.getIdeaId() + ad.getIdeaIdStr();
            TaskCenterWelfareView.sendTaskCompleteMsg(ad);
            TestSupport.idleUntil(() -> !events.isEmpty());
            assertEquals(119, events.get(0).type);
            assertEquals(taskId, events.get(0).data);
            assertEquals(taskId, UniBundle.getString("sp_last_complete_task", ""));

            // The service refuses the same task again: nothing more is posted.
            TaskCenterWelfareView.sendTaskCompleteMsg(ad);
            // Nothing signals a refusal, so a fixed pause and one idle give any late post time to
            // arrive.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, events.size());
        } finally {
            EventBus.get().unregister(receiver);
        }
    }

    @Test
    public void newWelfareCardNeedsFourAdsAndOpensTheMall() throws Exception {
        new TaskCenterWelfareNewView(app, bundles(3), "taskcenter_welfare_new").getView(view -> card = view);
        // Three ads are too few, so the callback never ran.
        assertEquals(null, card);

        new TaskCenterWelfareNewView(app, bundles(4), "taskcenter_welfare_new").getView(view -> card = view);
        card.findViewWithTag("tv_more_welfare").performClick();
        // The next started activity holds the URI the click opened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("https://mall.adsdk.example/categoryGoods", intent.getDataString());
        // The click also leaves the four ads, in order, as a JSON array in this static field.
        JSONArray ads = new JSONArray(TaskCenterWelfareNewView.sMultiAdsObjJson);
        assertEquals(4, ads.length());
        assertEquals("old 3", ads.getJSONObject(3).getString("title"));

        card.findViewWithTag("iv_taskcenter_welfare_arrow").performClick();
        // The arrow opens the same URI as the text.
        assertEquals(intent.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void guessAppDialogShowsTheTipsPageAndDismisses() {
        // setup drives the activity to resumed, so the dialog has a window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskGuessAppDialog dialog = new TaskGuessAppDialog(activity);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        // The WebView is the first child of the fl_webview container.
        WebView webView = (WebView) ((ViewGroup) root.findViewWithTag("fl_webview")).getChildAt(0);
        assertEquals("http://cdn.adsdk.example/nsdk/res/config/GuessTipsText.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        root.findViewWithTag("tv_tips_know").performClick();
        // The tips button dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
