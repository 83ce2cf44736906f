/*
 * Drives AuthFragment by calling its WebViewClient with crafted redirects. It checks the URL the
 * WebView last loaded, the saved user id, toasts and the screen that follows. Each test launches
 * with proxy use off, and no user id is saved unless a test sets one, so the activity starts on
 * the sign-in screen.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalvalin.musicbubbleforvk.ui.AuthFragment;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * VK's sign-in page isn't rebuilt: the tests hand the WebViewClient the redirect VK would send.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFragmentTest {

    /**
     * The trailing '#' lets each test append just the fragment part.
     */
    private static final String REDIRECT = "https://oauth.vk.com/blank.html#";

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        PreferenceHelper.getInstance().setUseProxy(false);
    }

    @Test
    public void successSavesTheUserAndShowsTheirList() throws Exception {
        Activity activity = TestHost.launch();
        assertEquals(Constants.AUTH_URL, shadowOf(webView(activity)).getLastLoadedUrl());

        // Only user_id is read; after success the activity shows user 3's list, which has three
        // tracks.
        redirect(activity, "access_token=533bacf01e1&expires_in=0&user_id=3");
        assertEquals("3", PreferenceHelper.getInstance().getUserId());
        assertEquals(3, TestHost.trackList(activity, 3).getAdapter().getItemCount());
    }

    @Test
    public void refusalShowsItsDescriptionAndStaysOnSignIn() {
        Activity activity = TestHost.launch();
        // getQueryParameter decodes %20, which is why the toast reads with spaces.
        redirect(activity, "error=access_denied&error_description=User%20denied%20your%20request");
        assertEquals("User denied your request", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceHelper.getInstance().getUserId());
        // After a refusal the sign-in page is loaded again and no user id is saved.
        assertEquals(Constants.AUTH_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void logOutClearsTheSessionAndSignsInAnew() {
        PreferenceHelper.getInstance().setUserId("1");
        // A session cookie is set beforehand so that the logout's cookie clearing is observable.
        CookieManager.getInstance().setCookie("https://vk.com", "remixsid=abc");
        Activity activity = TestHost.launch();

        // The log-out menu item opens AuthFragment with the logout flag set.
        shadowOf(activity).clickMenuItem(R.id.action_log_out);
        assertTrue(TestHost.shown(activity) instanceof AuthFragment);
        assertNull(PreferenceHelper.getInstance().getUserId());
        assertNull(CookieManager.getInstance().getCookie("https://vk.com"));
        // The logout URL is loaded first, but the sign-in page is the last URL loaded.
        assertEquals(Constants.AUTH_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void withProxyUseOnTheProxySignInPageLoads() {
        PreferenceHelper.getInstance().setUseProxy(true);
        // With proxy use on, the sign-in page comes from the proxy URL instead.
        assertEquals(Constants.PROXY_AUTH_URL, shadowOf(webView(TestHost.launch())).getLastLoadedUrl());
    }

    private static WebView webView(Activity activity) {
        return (WebView) TestHost.shown(activity).getView();
    }

    private static void redirect(Activity activity, String fragment) {
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, REDIRECT + fragment);
        TestHost.shown(activity);
    }
}
