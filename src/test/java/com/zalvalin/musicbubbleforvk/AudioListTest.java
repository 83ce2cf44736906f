/*
 * Robolectric tests that show AudioFragment lists in the activity from TestHost.launch and check
 * the rows they render. They cover a user's list loaded in two pages, a group's list, a search
 * spread over pages, and the text shown when a list comes back empty or fails. Each check reads a
 * row's title and its m:ss length, which comes from AudioTrack.getLength.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvalin.musicbubbleforvk.ui.AudioFragment;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // With proxy use off, the activity skips the proxy screen, as MainActivityTest shows.
        PreferenceHelper.getInstance().setUseProxy(false);
        activity = TestHost.launch();
    }

    @Test
    public void aUsersListLoadsPageByPageWithoutDuplicates() throws Exception {
        TestHost.show(activity, list(Player.PlaylistType.USER, "1", null));
        // The first page holds five tracks; scrolling to the end brings in the remaining two, for
        // seven with none repeated.
        RecyclerView list = TestHost.trackList(activity, 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // A 330-second track shows as 5:30.
        assertRow(list, 0, "Bach - Air on the G String", "5:30");

        TestHost.scrollToEnd(activity, 7);
        assertEquals(7, list.getAdapter().getItemCount());
        assertRow(list, 5, "Chopin - Nocturne Op. 9 No. 2", "4:30");
        // The ampersand appears unescaped, and 152 seconds shows as 2:32.
        assertRow(list, 6, "Gilbert & Sullivan - I Am the Very Model", "2:32");
    }

    @Test
    public void aGroupsListLoadsByItsMinusId() throws Exception {
        // The id is given without a sign; the test's name says the group's list is requested by
        // its minus id.
        TestHost.show(activity, list(Player.PlaylistType.GROUP, "2", null));
        RecyclerView list = TestHost.trackList(activity, 3);
        assertRow(list, 0, "Vivaldi - Spring", "3:25");
        // The accented é survives parsing and display.
        assertRow(list, 2, "Satie - Gymnopédie No. 1", "3:10");
    }

    @Test
    public void aSearchShowsItsMatchesPageByPage() throws Exception {
        TestHost.show(activity, list(Player.PlaylistType.SEARCH, null, "BACH"));
        // The six matches arrive over more than one page; 85 seconds shows as 1:25.
        RecyclerView list = TestHost.scrollToEnd(activity, 6);
        assertRow(list, 3, "Bach - Badinerie", "1:25");
        assertRow(list, 5, "Bach - Cello Suite No. 1: Prelude", "2:30");
    }

    @Test
    public void emptyAndFailedListsShowTheirText() throws Exception {
        // An empty user list and the unknown owner "nobody" both show the private-or-empty text; a
        // search with no matches shows the not-found text.
        assertEmptyText(list(Player.PlaylistType.USER, "99", null), R.string.private_or_empty_list);
        assertEmptyText(list(Player.PlaylistType.USER, "nobody", null), R.string.private_or_empty_list);
        assertEmptyText(list(Player.PlaylistType.SEARCH, null, "no such tune"), R.string.tracks_not_found);
    }

    private static AudioFragment list(Player.PlaylistType type, String id, String query) {
        // "title" is a placeholder; the assertions never read the title.
        return AudioFragment.newInstance(type.getCode(), id, "title", query);
    }

    private void assertEmptyText(AudioFragment fragment, int text) throws Exception {
        TestHost.show(activity, fragment);
        final View loading = fragment.getView().findViewById(R.id.loadingProgress);
        final TextView textNoTracks = (TextView) fragment.getView().findViewById(R.id.textNoTracks);
        // The loading spinner hides once the load ends in any way, so only after that is the empty
        // text checked.
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, textNoTracks.getVisibility());
        assertEquals(activity.getString(text), textNoTracks.getText().toString());
    }

    private static void assertRow(RecyclerView list, int position, String title, String length) {
        View row = TestHost.row(list, position);
        assertEquals(title, ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(length, ((TextView) row.findViewById(R.id.textLength)).getText().toString());
    }
}
