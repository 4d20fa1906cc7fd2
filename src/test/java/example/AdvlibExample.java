/*
 * Drives the library the way a host app would, and prints what it sees at each step. It reads the
 * data file into a StandInServer and routes HTTP through it, then waits for the bidding config.
 * Next it requests four ads for slot 8001 and builds both welfare cards from the bundles it gets
 * back. Finally it clicks refresh, reports a completed task through EventBus and dismisses the
 * tips dialog. Every answer arrives on the main looper, so each step waits with waitFor before it
 * reads the result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.MultiAdObject;
import com.elvenor.advlib.__remote__.core.MultiAdRequest;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.ui.incite.EventBus;
import com.elvenor.advlib.__remote__.ui.incite.EventMsg;
import com.elvenor.advlib.__remote__.ui.incite.taskcenter.TaskCenterWelfareNewView;
import com.elvenor.advlib.__remote__.ui.incite.taskcenter.TaskCenterWelfareView;
import com.elvenor.advlib.__remote__.ui.incite.taskcenter.TaskGuessAppDialog;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.trdparty.unionset.network.BidddingConfig;
import com.elvenor.advlib.ui.banner.ADBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * A host app's part, with Robolectric as the Android host and the stand-in server in place of the
 * remote services. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvlibExample {

    /**
     * Filled only by onADLoaded, which runs when waitFor pumps the main looper; the cards and the
     * task report read it afterwards.
     */
    private final List<ICliBundle> bundles = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The data file path is relative to the working directory the test runs in.
        StandInServer server = new StandInServer("stubs/standin-data.json");
        // Sets JVM-wide proxy properties, so it must come before getInstance below starts the
        // config fetch.
        server.routeHttp();
        try {
            BidddingConfig config = BidddingConfig.getInstance();
            // The cache list for 7001 stays empty until the fetched config is in place; if the 10
            // s run out, the line below prints whatever the config then holds.
            waitFor(() -> !config.getDspCacheList("7001").isEmpty());
            System.out.println("bidding config: cache dsp slots " + config.getDspCacheList("7001").size()
                    + ", slot time-out " + config.getSlotTimeOut("7001") + " ms, exp ids " + config.getExpIds());

            // adCount 4 caps how many of slot 8001's ads StandInServer returns.
            AdRequestParam param = new AdRequestParam.Builder().adslotID("8001").adCount(4)
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                        @Override
                        public void onADLoaded(IMultiAdObject ads) {
                            // The cast assumes the library hands over a MultiAdObject here.
                            bundles.addAll(((MultiAdObject) ads).convert2ICliBundleList());
                        }

                        @Override
                        public void onAdFailed(String error) {
                            System.out.println("no ads: " + error);
                        }
                    }).build();
            new MultiAdRequest().invokeADV(param);
            waitFor(() -> !bundles.isEmpty());
            System.out.println("ads loaded: " + bundles.size());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            activity.setContentView(page);
            // subList needs at least two loaded ads, or it throws; the card starts with these two
            // and is expected to show four after refresh.
            TaskCenterWelfareView welfare = new TaskCenterWelfareView(activity, bundles.subList(0, 2), "taskcenter_welfare");
            welfare.setRequestParam(param);
            // The card is added through the callback, and getChildAt(0) below assumes it was added
            // first and before this call returned.
            welfare.getView(page::addView);
            new TaskCenterWelfareNewView(activity, bundles, "taskcenter_welfare_new").getView(page::addView);
            ViewGroup welfareCard = (ViewGroup) page.getChildAt(0);
            // A child count of 2 shows that the new welfare card was added too.
            System.out.println("welfare card: " + titles(welfareCard) + "; new welfare card shown: " + (page.getChildCount() == 2));

            // findViewWithTag gives null if no view has this tag, and performClick then throws.
            welfareCard.findViewWithTag("refresh_ad").performClick();
            waitFor(() -> titles(welfareCard).size() == 4);
            System.out.println("after refresh: " + titles(welfareCard));

            List<EventMsg> events = new ArrayList<>();
            // Every EventMsg posted after this point lands in events; the first one is printed
            // below.
            EventBus.get().register(events::add);
            TaskCenterWelfareView.sendTaskCompleteMsg(AdsObject.fromICliBundle(bundles.get(0)));
            waitFor(() -> !events.isEmpty());
            // If no event came within 10 s, events.get(0) throws IndexOutOfBoundsException.
            System.out.println("task reported: event " + events.get(0).type + " for task " + events.get(0).data);

            TaskGuessAppDialog dialog = new TaskGuessAppDialog(activity);
            dialog.show();
            System.out.println("tips dialog showing: " + dialog.isShowing());
            // The tips button is found by its tag in the dialog's decor view.
            dialog.getWindow().getDecorView().findViewWithTag("tv_tips_know").performClick();
            System.out.println("tips dialog after tv_tips_know: " + (dialog.isShowing() ? "showing" : "dismissed"));
        } finally {
            // Stops the server, but the proxy properties set by routeHttp stay set in the JVM.
            server.stop();
        }
    }

    /**
     * Collects the text of the first child of each direct ADBanner child and skips other children;
     * that first child must be a TextView, or the cast throws.
     */
    private static List<String> titles(ViewGroup card) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            View child = card.getChildAt(i);
            if (child instanceof ADBanner) {
                titles.add(((TextView) ((ADBanner) child).getChildAt(0)).getText().toString());
            }
        }
        return titles;
    }

    /** Runs the main looper, where the library's answers arrive, until done or 10 s are up. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time, because the ads and config come over HTTP on other
        // threads, and the 10 ms sleep gives them time; when time is up it returns without error,
        // leaving the caller's next line to meet whatever state there is.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
