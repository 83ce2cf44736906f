/*
 * Unit tests for AudioParser's two formats and for AudioTrack's length text and identity. They run
 * under Robolectric because unescaping relies on android.text.Html. They check page order, entity
 * decoding in the texts and URL, empty pages, and that equality depends only on the owner id and
 * track id.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalvalin.musicbubbleforvk.model.AudioTrack;
import com.zalvalin.musicbubbleforvk.util.AudioParser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioParserTest {

    @Test
    public void readsAnOwnersListInPageOrder() {
        // Ids are listed as 2 then 1, to show that the result keeps page order rather than sorting
        // by id.
        ArrayList<AudioTrack> tracks = AudioParser.parseAudio("{\"response\":["
                + "{\"id\":2,\"owner_id\":-5,\"artist\":\"A\",\"title\":\"B\",\"duration\":61,\"url\":\"http://h/2.mp3\"},"
                + "{\"id\":1,\"owner_id\":-5,\"artist\":\"C\",\"title\":\"D\",\"duration\":600,\"url\":\"http://h/1.mp3\"}]}");
        assertEquals(2, tracks.size());
        assertEquals("A - B", tracks.get(0).getFullTitle());
        assertEquals("http://h/2.mp3", tracks.get(0).getUrl());
        assertEquals(61, tracks.get(0).getTotalSecs());
        assertEquals("C - D", tracks.get(1).getFullTitle());
    }

    @Test
    public void readsASearchPageAndUnescapesItsTexts() {
        ArrayList<AudioTrack> tracks = AudioParser.parseAudioNoJson("<html><body>\n"
                + "<div class=\"audio_item\" data-id=\"7_3\" data-duration=\"9\" data-url=\"http://h/a?x=1&amp;y=2\">"
                + "<span class=\"artist\">Tom &amp; Jerry</span> - <span class=\"title\">&lt;Live&gt;</span></div>\n"
                + "<div class=\"audio_item\" data-id=\"-2_1\" data-duration=\"70\" data-url=\"http://h/b\">"
                + "<span class=\"artist\">X</span> - <span class=\"title\">Y</span></div>\n</body></html>");
        assertEquals(2, tracks.size());
        assertEquals("Tom & Jerry - <Live>", tracks.get(0).getFullTitle());
        assertEquals("http://h/a?x=1&y=2", tracks.get(0).getUrl());
        // equals compares only id and owner, so blank fields are enough to confirm that data-id
        // "-2_1" gives track 1 of owner -2.
        assertEquals(new AudioTrack(1, -2, "", "", 0, ""), tracks.get(1));
    }

    @Test
    public void emptyPagesGiveNoTracks() {
        assertTrue(AudioParser.parseAudio("{\"response\":[]}").isEmpty());
        // A body with no "response" key also gives an empty list.
        assertTrue(AudioParser.parseAudio("{}").isEmpty());
        assertTrue(AudioParser.parseAudioNoJson("<html><body>\n</body></html>").isEmpty());
    }

    @Test
    public void trackLengthAndIdentity() {
        // 185 seconds divides into 3 minutes and 5 seconds, and the seconds are zero-padded.
        assertEquals("3:05", new AudioTrack(1, 1, "a", "b", 185, "u").getLength());
        AudioTrack track = new AudioTrack(4, 9, "a", "b", 10, "u");
        // Different names, duration and URL don't affect equality or the hash.
        assertEquals(track, new AudioTrack(4, 9, "other", "names", 20, "v"));
        assertEquals(track.hashCode(), new AudioTrack(4, 9, "other", "names", 20, "v").hashCode());
        // The owner's sign counts: 9 and -9 are different owners.
        assertNotEquals(track, new AudioTrack(4, -9, "a", "b", 10, "u"));
        assertNotEquals(track, new AudioTrack(5, 9, "a", "b", 10, "u"));
    }
}
