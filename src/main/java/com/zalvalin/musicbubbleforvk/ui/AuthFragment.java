/*
 * Shows VK's sign-in page in a WebView and turns the redirect into a signed-in user or an error
 * message. onCreateView installs a WebViewClient that checks each finished page. When called for a
 * logout, it first loads the logout URL, clears cookies and forgets the saved user id, and then it
 * loads the direct or proxy sign-in page, depending on the saved preference. When a finished page
 * is the redirect, parseRedirect builds an AuthResult from it. onAuthResult then posts
 * UserLoggedEvent, which MainActivity uses to show the user's list, or it shows a toast with the
 * error and loads the sign-in page again.
 */
package com.zalvalin.musicbubbleforvk.ui;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvalin.musicbubbleforvk.Constants;
import com.zalvalin.musicbubbleforvk.R;
import com.zalvalin.musicbubbleforvk.model.AuthResult;
import com.zalvalin.musicbubbleforvk.model.UserLoggedEvent;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * VK's sign-in page; its redirect to blank.html carries the outcome in the URL's fragment.
 */
public class AuthFragment extends Fragment {

    private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    private WebView webView;

    /**
     * The logout flag goes in the arguments, so a recreated fragment still knows whether to sign
     * out.
     */
    public static AuthFragment newInstance(boolean logout) {
        AuthFragment fragment = new AuthFragment();
        Bundle args = new Bundle();
        args.putBoolean(Constants.ARGUMENT_LOGOUT, logout);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_auth, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A prefix match is used because the outcome follows blank.html after a '#'. Every
                // other page is left to the WebView.
                if (url.startsWith(REDIRECT_URL)) {
                    onAuthResult(parseRedirect(url));
                }
            }
        });
        // Clearing the user id also sends MainActivity to this screen on its next fresh start.
        if (getArguments().getBoolean(Constants.ARGUMENT_LOGOUT)) {
            webView.loadUrl(Constants.LOGOUT_URL);
            CookieManager.getInstance().removeAllCookie();
            PreferenceHelper.getInstance().setUserId(null);
        }
        loadAuthPage();
        return webView;
    }

    private void loadAuthPage() {
        // The same method is used for the first load and for the retry after a refusal.
        webView.loadUrl(PreferenceHelper.getInstance().shouldUseProxy() ? Constants.PROXY_AUTH_URL : Constants.AUTH_URL);
    }

    /**
     * Success carries access_token, expires_in and user_id; a refusal carries error and
     * error_description. The signed-in user's id is saved on success.
     */
    private AuthResult parseRedirect(String url) {
        // Turning the fragment into a query lets getQueryParameter decode it. For example,
        // blank.html#error=access_denied&error_description=User%20denied becomes
        // blank.html?error=..., and the description reads "User denied".
        Uri uri = Uri.parse(url.replace('#', '?'));
        if (uri.getQueryParameter("error") != null) {
            return new AuthResult(new Error(uri.getQueryParameter("error_description")));
        }
        // Any redirect without an error counts as success; if user_id is absent, the saved id
        // becomes null.
        PreferenceHelper.getInstance().setUserId(uri.getQueryParameter("user_id"));
        return new AuthResult();
    }

    private void onAuthResult(AuthResult authResult) {
        if (authResult.isSuccess()) {
            EventBus.getDefault().post(new UserLoggedEvent());
        } else {
            // The message is the error_description taken from the redirect.
            Toast.makeText(getActivity(), authResult.getAuthError().getMessage(), Toast.LENGTH_LONG).show();
            loadAuthPage();
        }
    }
}
