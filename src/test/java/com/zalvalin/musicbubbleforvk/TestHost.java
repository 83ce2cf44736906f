package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvalin.musicbubbleforvk.download.RxDownloader;
import com.zalvalin.musicbubbleforvk.ui.MainActivity;
import com.zalvalin.musicbubbleforvk.util.FragmentUtil;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import vk.VkServer;

/**
 * The host's part for the start and the tests: the replacement VK server, fresh app singletons,
 * and the main looper run until a condition holds.
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Starts the replacement server once for the JVM and points the app's service addresses at it.
     */
    public static synchronized void startServer() throws Exception {
        // The system property is the once-per-JVM guard; the method is synchronized so two callers
        // cannot both start a server.
        if (System.getProperty("musicbubble.vk_url") == null) {
            String url = VkServer.start();
            System.setProperty("musicbubble.vk_url", url);
            // Both service addresses point at the same server.
            System.setProperty("musicbubble.proxy_service_url", url);
        }
    }

    /**
     * Singletons outlive a test inside the sandbox; this drops them and starts the server, so each
     * test starts anew.
     */
    public static void setUp() throws Exception {
        startServer();
        // Fields are reached by name; a renamed field makes these calls fail.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(RxDownloader.class, "instance", null);
        // Dropping EventBus's default instance keeps an earlier test's subscribers from receiving
        // events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds of real time.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs only tasks already due and does not advance the clock; the real sleep
            // below lets background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The deadline is checked after the condition, so a condition met at the last pass
            // still counts.
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static Fragment shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    public static void show(Activity activity, Fragment fragment) {
        FragmentUtil.replaceFragment(activity.getFragmentManager(), fragment, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the shown AudioFragment's list to hold at least count tracks and returns it.
     */
    public static RecyclerView trackList(Activity activity, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) shown(activity).getView().findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first load.
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
        return list;
    }

    /**
     * Scrolls the list to its last row, which asks for the next page, until it holds count tracks.
     */
    public static RecyclerView scrollToEnd(Activity activity, final int count) throws Exception {
        final RecyclerView list = trackList(activity, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Showing the last row is what asks for the next page, so the scroll repeats on
                // every pass.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() >= count;
            }
        });
        return list;
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets layout bind the scrolled-to row before its view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
