/*
 * Converts the two page formats that ParsingWebService returns into AudioTrack lists: owner lists
 * arrive as JSON and are read with Gson, and search pages arrive as HTML and are read with a
 * regular expression. Both methods keep page order and return a new list, which is empty when a
 * page has no tracks.
 */
package com.zalvalin.musicbubbleforvk.util;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvalin.musicbubbleforvk.model.AudioTrack;
import com.zalvalin.musicbubbleforvk.model.ResponseArrayWrapper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tracks of a page in page order; a page with no tracks gives an empty list.
 */
public class AudioParser {

    /**
     * The groups are: 1 owner id (may be negative), 2 track id, 3 duration in seconds, 4 URL, 5
     * artist, 6 title. The attributes must appear in exactly this order and spacing, or the item
     * is skipped. The lazy .*? stops each span at its own closing tag.
     */
    private static final Pattern AUDIO_ITEM = Pattern.compile("<div class=\"audio_item\" data-id=\"(-?\\d+)_(\\d+)\""
            + " data-duration=\"(\\d+)\" data-url=\"([^\"]*)\"><span class=\"artist\">(.*?)</span>"
            + " - <span class=\"title\">(.*?)</span></div>");

    /**
     * An owner's list: {"response": [track, ...]}.
     */
    public static ArrayList<AudioTrack> parseAudio(String json) {
        ResponseArrayWrapper<AudioTrack> wrapper = new Gson().fromJson(json,
                new TypeToken<ResponseArrayWrapper<AudioTrack>>() {}.getType());
        // A body without a "response" key, such as "{}", leaves getResponse null, and the method
        // returns an empty list.
        return wrapper.getResponse() != null ? wrapper.getResponse() : new ArrayList<AudioTrack>();
    }

    /**
     * A search page: one audio_item div a track, its texts HTML-escaped.
     */
    public static ArrayList<AudioTrack> parseAudioNoJson(String html) {
        ArrayList<AudioTrack> audioTracks = new ArrayList<>();
        Matcher matcher = AUDIO_ITEM.matcher(html);
        while (matcher.find()) {
            // The constructor takes the track id before the owner id, so group 2 comes first. For
            // example, data-id="-2_1" gives id 1 and owner -2. The URL is unescaped too, so &amp;
            // becomes &.
            audioTracks.add(new AudioTrack(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(1)),
                    unescape(matcher.group(5)), unescape(matcher.group(6)),
                    Integer.parseInt(matcher.group(3)), unescape(matcher.group(4))));
        }
        return audioTracks;
    }

    private static String unescape(String text) {
        // Html.fromHtml decodes entities and drops tags, so "Tom &amp; Jerry" becomes "Tom &
        // Jerry".
        return Html.fromHtml(text).toString();
    }
}
