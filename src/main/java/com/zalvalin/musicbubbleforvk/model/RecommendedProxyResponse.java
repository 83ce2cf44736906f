/*
 * Response model pairing a proxy entry with an info entry, both exposed only through getters.
 */
package com.zalvalin.musicbubbleforvk.model;

public class RecommendedProxyResponse {

    private ProxyModel proxy;
    private InfoModel info;

    public ProxyModel getProxy() {
        return proxy;
    }

    public InfoModel getInfo() {
        return info;
    }
}
