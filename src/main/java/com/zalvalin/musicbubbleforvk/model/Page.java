/*
 * Base for pages with an id and a photo; Gson fills photo from any of the three photo keys, and
 * equals compares ids only.
 */
package com.zalvalin.musicbubbleforvk.model;

import com.google.gson.annotations.SerializedName;

public abstract class Page {

    private int id;

    @SerializedName(value = "photo_100", alternate = {"photo_200", "photo_50"})
    private String photo;

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Page && id == ((Page)o).id);
    }

    public abstract String getName();

    public abstract int getPlaylistTypeCode();

}
