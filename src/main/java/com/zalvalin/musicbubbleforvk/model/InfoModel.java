package com.zalvalin.musicbubbleforvk.model;

/**
 * The info part of RecommendedProxyResponse; the app reads none of it.
 */
public class InfoModel {
}
