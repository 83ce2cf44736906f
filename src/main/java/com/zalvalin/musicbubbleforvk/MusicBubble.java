/*
 * Sets up the process when it starts: stores itself as the shared instance, installs a default
 * proxy selector and creates a fresh Player singleton. It also keeps a preference flag that says
 * whether the rate tip is still to be shown.
 */
package com.zalvalin.musicbubbleforvk;

import android.app.Application;
import android.preference.PreferenceManager;

import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MusicBubble extends Application {

    private static MusicBubble instance;

    /**
     * Returns the object stored by onCreate; before that has run, it builds a bare instance.
     */
    public static MusicBubble getInstance() {
        if (instance == null) {
            instance = new MusicBubble();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ProxySelector.setDefault(new MyProxySelector());
        // The proxy selector is installed before the Player exists, so every connection the
        // process opens is routed through it.
        rebuildPlayer();
    }

    /**
     * Player.init replaces the singleton, so any earlier track list and audio player reference are
     * dropped here.
     */
    public void rebuildPlayer() {
        Player.init(this);
    }

    /**
     * Defaults to true until setShouldntShowRateTip writes false; the value persists across
     * launches.
     */
    private static final String KEY_RATE_TIP = "keyFollow";

    public boolean isShouldShowRateTip() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_RATE_TIP, true);
    }

    public void setShouldntShowRateTip() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_RATE_TIP, false).apply();
    }



    class MyProxySelector extends ProxySelector {

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            // Failures are only printed; select keeps returning the same proxy.
            System.out.println("connectFailed: " + ioe.getMessage());
        }

        @Override
        public List<Proxy> select(URI uri) {
            ArrayList<Proxy> list = new ArrayList<>();
            // Route only VK hosts through the configured HTTP proxy
            if (PreferenceHelper.getInstance().shouldUseProxy()) {
                if (uri.toString().contains("vk.com") ||uri.toString().contains("userapi.com")) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PreferenceHelper.getInstance().getIp(), PreferenceHelper.getInstance().getPort()));
                    list.add(proxy);
                }
            }
            return list;
        }

    }

}
