/*
 * Checks MainActivity's choice of first screen as saved state builds up, and a search from the
 * action bar. The proxy preference and user id are set one at a time, with the helper singleton
 * dropped between steps. Setting the Player's playlist last shows that it takes precedence over
 * the user's list. The search test submits a query through the SearchView found in the window and
 * checks the list and the back stack.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvalin.musicbubbleforvk.model.AudioTrack;
import com.zalvalin.musicbubbleforvk.ui.AudioFragment;
import com.zalvalin.musicbubbleforvk.ui.AuthFragment;
import com.zalvalin.musicbubbleforvk.ui.MainActivity;
import com.zalvalin.musicbubbleforvk.ui.ProxyFragment;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void firstScreenFollowsTheSavedState() {
        // With fresh state, the proxy screen comes first.
        assertTrue(TestHost.shown(TestHost.launch()) instanceof ProxyFragment);

        PreferenceHelper.getInstance().setUseProxy(false);
        restart();
        assertTrue(TestHost.shown(TestHost.launch()) instanceof AuthFragment);

        PreferenceHelper.getInstance().setUserId("1");
        restart();
        Fragment audio = TestHost.shown(TestHost.launch());
        assertTrue(audio instanceof AudioFragment);
        // argId is the argument key under which AudioFragment keeps the owner id.
        assertEquals("1", audio.getArguments().getString("argId"));

        // No restart is needed here, because the playlist lives in the Player, not in the saved
        // preferences. Even an empty list leads to the argument-less AudioFragment.
        Player.getInstance().setAudioTracks(new ArrayList<AudioTrack>());
        audio = TestHost.shown(TestHost.launch());
        assertTrue(audio instanceof AudioFragment);
        assertNull(audio.getArguments());
    }

    @Test
    public void searchFromTheActionBarShowsTheMatches() throws Exception {
        PreferenceHelper.getInstance().setUseProxy(false);
        MainActivity activity = TestHost.launch();
        // Passing true submits the query, which runs onQueryTextSubmit.
        findSearchView(activity.getWindow().getDecorView()).setQuery("bach", true);

        RecyclerView list = TestHost.scrollToEnd(activity, 6);
        // The search list is the only entry on the back stack, because the first screen was added
        // without one.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Bach - Air on the G String",
                ((TextView) TestHost.row(list, 0).findViewById(R.id.textTitle)).getText().toString());
    }

    /**
     * The saved choices are read anew, as after a restart of the process.
     */
    private static void restart() {
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    }

    /**
     * Depth-first walk of the view tree; it returns the first SearchView it reaches, or null.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
