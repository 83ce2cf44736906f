/*
 * Checks how the app routes traffic through a proxy and how it answers the first-launch proxy
 * question. Routing is tested directly against the default ProxySelector with preferences set by
 * hand. The question is tested by launching MainActivity, waiting for a button, clicking it and
 * waiting for the sign-in screen, with the loopback server answering the recommended-proxy
 * request. TestHost.setUp gives each test fresh preferences. Tests that change the server's static
 * proxy list restore it.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalvalin.musicbubbleforvk.ui.AuthFragment;
import com.zalvalin.musicbubbleforvk.ui.MainActivity;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vk.VkServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void vkHostsGoThroughTheSavedProxyWhileItIsOn() throws Exception {
        // No activity is launched. Switching the preference off at the end changes the route with
        // nothing else done, so the default selector reads the preferences on each select.
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        preferences.setIp("127.0.0.3");
        preferences.setPort(8080);
        preferences.setUseProxy(true);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.3", 8080));
        assertEquals(proxy, route("https://vk.com/audios1"));
        // Other VK host names are routed the same way.
        assertEquals(proxy, route("https://cs1-2v4.userapi.com/p1/track.mp3"));
        // Hosts outside VK always go direct.
        assertEquals(Proxy.NO_PROXY, route("https://example.org/"));

        preferences.setUseProxy(false);
        assertEquals(Proxy.NO_PROXY, route("https://vk.com/audios1"));
    }

    @Test
    public void yesSavesTheRecommendedProxyAndOpensSignIn() throws Exception {
        // The saved address is the recommended proxy that the loopback server picks, the one with
        // the lowest load in its list.
        Activity activity = answer(R.id.buttonYes);
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        assertEquals("127.0.0.3", preferences.getIp());
        assertEquals(8080, preferences.getPort());
        assertTrue(preferences.shouldUseProxy());
        // Once answered, the question is not asked on later launches.
        assertFalse(preferences.shouldShowProxyScreen());
        assertTrue(TestHost.shown(activity) instanceof AuthFragment);
    }

    @Test
    public void yesOpensSignInWhenTheProxyServiceFails() throws Exception {
        List<VkServer.Proxy> proxies = VkServer.proxies;
        // With an empty list the server answers 503. The finally block restores the static list,
        // which the server keeps for every later test in the JVM.
        VkServer.proxies = new ArrayList<>();
        try {
            answer(R.id.buttonYes);
        } finally {
            VkServer.proxies = proxies;
        }
        // answer() still waits for sign-in, so a failed request leads there with no proxy saved.
        assertFalse(PreferenceHelper.getInstance().shouldUseProxy());
    }

    @Test
    public void noSavesNoProxyAndOpensSignIn() throws Exception {
        answer(R.id.buttonNo);
        assertFalse(PreferenceHelper.getInstance().shouldUseProxy());
        assertFalse(PreferenceHelper.getInstance().shouldShowProxyScreen());
    }

    @Test
    public void leavingWhileYesWaitsDropsTheRequest() throws Exception {
        // A controller of its own, so the activity can be destroyed while the request is pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final View yes = controller.get().findViewById(R.id.buttonYes);
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return yes.getVisibility() == View.VISIBLE;
            }
        });
        yes.performClick();
        // Destroyed right after the click, before the server's reply can be handled.
        controller.pause().stop().destroy();
        // Three seconds of real time and looper idling give a late reply time to arrive, well
        // inside waitFor's ten-second limit.
        final long end = System.currentTimeMillis() + 3000;
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // The question is still pending, so the late reply was not applied.
        assertTrue(PreferenceHelper.getInstance().shouldShowProxyScreen());
    }

    /**
     * Clicks an answer once the question shows, and waits for sign-in.
     */
    private static Activity answer(int button) throws Exception {
        final Activity activity = TestHost.launch();
        final View view = activity.findViewById(button);
        // The buttons appear only after a delay, so the click waits until the chosen one is
        // visible.
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
        view.performClick();
        // The reply comes back from the server on another thread, so sign-in is polled for.
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHost.shown(activity) instanceof AuthFragment;
            }
        });
        return activity;
    }

    private static Proxy route(String uri) {
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(uri));
        // An empty list counts as a direct route, so every case compares against one Proxy value.
        return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }
}
