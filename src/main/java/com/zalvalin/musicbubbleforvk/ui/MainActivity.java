/*
 * Single activity that chooses the first screen from saved state and then swaps fragments into its
 * container. A fresh start shows the proxy screen, the sign-in screen, the Player's current
 * playlist or the signed-in user's list, in that order of precedence. The activity listens on the
 * event bus only while started: UserLoggedEvent from AuthFragment leads to the user's list. The
 * action bar's search submit opens a search list on the back stack. Log out replaces the screen
 * with a sign-in fragment that clears the session.
 */
package com.zalvalin.musicbubbleforvk.ui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvalin.musicbubbleforvk.Player;
import com.zalvalin.musicbubbleforvk.R;
import com.zalvalin.musicbubbleforvk.model.UserLoggedEvent;
import com.zalvalin.musicbubbleforvk.util.FragmentUtil;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the screens in R.id.container; the action bar holds search and log out.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            // The order matters: a pending proxy choice comes before sign-in, and sign-in comes
            // before any list. Any non-null playlist counts, even an empty one.
            if (PreferenceHelper.getInstance().shouldShowProxyScreen()) {
                FragmentUtil.replaceFragment(getFragmentManager(), new ProxyFragment(), false);
            } else if (PreferenceHelper.getInstance().getUserId() == null) {
                FragmentUtil.replaceFragment(getFragmentManager(), AuthFragment.newInstance(false), false);
            } else if (Player.getInstance().getAudioTracks() != null) {
                // With no arguments AudioFragment reopens the Player's playlist.
                FragmentUtil.replaceFragment(getFragmentManager(), new AudioFragment(), false);
            } else {
                showUserAudio();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events reach this activity only
        // between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subscribe's default thread mode runs this on the posting thread. AuthFragment posts from its
     * WebViewClient callback.
     */
    @Subscribe
    public void onUserLogged(UserLoggedEvent event) {
        showUserAudio();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is passed both as the list title and as the search text. Adding to the
                // back stack lets Back return to the list shown before the search.
                FragmentUtil.replaceFragment(getFragmentManager(), AudioFragment.newInstance(
                        Player.PlaylistType.SEARCH.getCode(), null, query, query), true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's own handling; nothing loads until
                // the query is submitted.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_log_out) {
            // This is not added to the back stack, so Back can't return to the signed-out user's
            // list.
            FragmentUtil.replaceFragment(getFragmentManager(), AuthFragment.newInstance(true), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showUserAudio() {
        // Shows the saved user's own list; there is no title and no query.
        FragmentUtil.replaceFragment(getFragmentManager(), AudioFragment.newInstance(
                Player.PlaylistType.USER.getCode(), PreferenceHelper.getInstance().getUserId(), null, null), false);
    }
}
