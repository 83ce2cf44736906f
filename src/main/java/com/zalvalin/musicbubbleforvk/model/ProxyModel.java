package com.zalvalin.musicbubbleforvk.model;

/**
 * The proxy part of RecommendedProxyResponse: an HTTP proxy's address.
 */
public class ProxyModel {

    /**
     * Filled by Gson from the response; there is no constructor or setter.
     */
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
