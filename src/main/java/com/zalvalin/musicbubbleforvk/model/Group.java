/*
 * Page whose name comes from its own field and whose playlist type code is the group code.
 */
package com.zalvalin.musicbubbleforvk.model;

import com.zalvalin.musicbubbleforvk.Player;

public class Group extends Page {

    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPlaylistTypeCode() {
        return Player.PlaylistType.GROUP.getCode();
    }
}
