/*
 * Shows one playlist of tracks, fetched either by owner id or by a search query, loads it page by
 * page from the parsing web service, and drives playback by sending intents to PlayerService. The
 * arguments, or without them the Player singleton's current playlist, supply id, type, title and
 * query. onActivityCreated reuses Player's tracks when all of these match; otherwise it points
 * Player at this playlist and fetches the first page. Once a track is played here, the fragment's
 * list becomes Player's list, and later pages go to both. EventBus events from playback update the
 * mini-player bar, while a one-second timer, alive between onStart and onStop, refreshes its
 * progress.
 */
package com.zalvalin.musicbubbleforvk.ui;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvalin.musicbubbleforvk.Constants;
import com.zalvalin.musicbubbleforvk.Player;
import com.zalvalin.musicbubbleforvk.PlayerService;
import com.zalvalin.musicbubbleforvk.R;
import com.zalvalin.musicbubbleforvk.download.RxDownloader;
import com.zalvalin.musicbubbleforvk.model.AudioTrack;
import com.zalvalin.musicbubbleforvk.model.BufferUpdateEvent;
import com.zalvalin.musicbubbleforvk.model.PlaybackStatusChangedEvent;
import com.zalvalin.musicbubbleforvk.model.PlayerDestroyedEvent;
import com.zalvalin.musicbubbleforvk.network.ParsingWebService;
import com.zalvalin.musicbubbleforvk.util.AudioParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens both for the adapter's row callbacks and for clicks on the mini-player buttons and the
 * download-all view.
 */
@SuppressWarnings("ConstantConditions")
public class AudioFragment extends Fragment
        implements AudioTracksAdapter.AudioTrackInteractionListener, View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * request.
     */
    private static final int PERMISSIONS_CODE = 580;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView buttonPrevious;
    private ImageView buttonPlayPause;
    private ImageView buttonNext;
    private TextView textTitle;
    private LinearLayout player;
    private CardView playerContainer;
    private View loadingContainer;
    private View loadingProgress;
    private TextView textNoTracks;
    private View downloadAll;

    /**
     * Null until the first page or a reused list arrives; loadUserAudio uses null to tell the
     * first load from later ones.
     */
    private AudioTracksAdapter adapter;

    /**
     * Tracks loaded so far, in load order; its size is the offset for the next page, and it is
     * what onPlayPauseClicked hands to Player.
     */
    private ArrayList<AudioTrack> audioTracks;

    /**
     * Playlist identity; onActivityCreated compares it with Player's to decide whether Player's
     * track list can be reused.
     */
    private String id;
    private String title;
    private String query;
    private Player.PlaylistType playlistType;

    /**
     * True once Player's track list is this fragment's list, whether reused in onActivityCreated
     * or set on the first play; it decides whether new pages also go to Player and whether rows
     * mark the playing track.
     */
    private boolean updatedPlaylist = false;

    /**
     * The one-second progress timer; replaced on each onStart and unsubscribed in onStop.
     */
    private Subscription progressSubscription;

    /**
     * clear() unsubscribes every member but leaves the composite usable, so a recreated view can
     * add new requests to it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Action deferred until the storage permission is granted; each request replaces it, so only
     * the latest download waits.
     */
    private OnPermissionsGrantedListener onPermissionsGrantedListener;

    /**
     * Packs the playlist arguments into the Bundle that onCreate reads back; query may be null.
     */
    public static AudioFragment newInstance(int playListType, String id, String title, @Nullable String query) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARGUMENT_ID, id);
        args.putInt(Constants.ARGUMENT_PLAYLIST_TYPE, playListType);
        args.putString(Constants.ARGUMENT_TITLE, title);
        args.putString(Constants.ARGUMENT_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the fragment shows whatever Player holds now. With them, Bundle.getString
     * returns the given default for a missing or null value, so a null search query becomes an
     * empty one before onActivityCreated compares it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            id = Player.getInstance().getPlayListId();
            playlistType = Player.getInstance().getPlaylistType();
            title = Player.getInstance().getPlayListTitle();
            query = Player.getInstance().getPlayListQuery();
        } else {
            // The playlist type travels as its int code and is turned back into the enum here.
            id = getArguments().getString(Constants.ARGUMENT_ID, "");
            playlistType = Player.PlaylistType.getByCode(getArguments().getInt(Constants.ARGUMENT_PLAYLIST_TYPE));
            title = getArguments().getString(Constants.ARGUMENT_TITLE, "");
            query = getArguments().getString(Constants.ARGUMENT_QUERY, "");
        }
    }

    /**
     * Events reach the fragment only while it is started; onResume rereads Player state to catch
     * anything missed meanwhile.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The progress timer also runs only while started.
        setUpdateProgress(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        setUpdateProgress(false);
    }

    /**
     * Binds the views, wires the mini-player buttons and the download-all view to onClick, and
     * sets the empty message by playlist type.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        buttonPrevious = (ImageView) view.findViewById(R.id.buttonPrevious);
        buttonPlayPause = (ImageView) view.findViewById(R.id.buttonPlayPause);
        buttonNext = (ImageView) view.findViewById(R.id.buttonNext);

        buttonPrevious.setOnClickListener(this);
        buttonPlayPause.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        player = (LinearLayout) view.findViewById(R.id.player);
        playerContainer = (CardView) view.findViewById(R.id.playerContainer);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        loadingProgress = view.findViewById(R.id.loadingProgress);

        textNoTracks = (TextView) view.findViewById(R.id.textNoTracks);
        downloadAll = view.findViewById(R.id.downloadAll);

        downloadAll.setOnClickListener(this);

        // Search results and owner lists get different empty-list messages.
        textNoTracks.setText(playlistType == Player.PlaylistType.SEARCH
                ? R.string.tracks_not_found : R.string.private_or_empty_list);

        // Starts with no overlay; loadUserAudio switches to LOADING when it requests the first
        // page.
        setViewState(ViewState.DEFAULT);

        // Needs playerContainer to carry a LayoutTransition, since enableAnimations calls
        // getLayoutTransition without a null check.
        enableAnimations();

        // The tip dialog is checked on every view creation, including after rotation.
        showRateTip();

        return view;
    }

    /**
     * Runs after the view exists, because both branches may touch the adapter or the overlay
     * views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reuse needs the same id, type code and query, plus tracks already held by Player; then
        // no request is made and rows mark the playing track at once.
        if (Player.getInstance().getPlayListId() != null
                && Player.getInstance().getPlayListId().equals(id)
                && Player.getInstance().getAudioTracks() != null
                && playlistType.getCode() == Player.getInstance().getPlaylistType().getCode()
                && Player.getInstance().getPlayListQuery().equals(query)) {
            updatedPlaylist = true;
            audioTracks = Player.getInstance().getAudioTracks();
            initAdapter(audioTracks);
        } else {
            // Otherwise Player is pointed at this playlist before loading, while its track list
            // and title stay untouched until something is played here.
            Player.getInstance().setPlayListId(id);
            Player.getInstance().setPlayListQuery(query);
            Player.getInstance().setPlaylistType(playlistType);
            loadUserAudio();
        }
    }

    /**
     * Page requests and downloads end with the view, so no callback reaches a destroyed one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the playing mark, since playback may have changed while the fragment was
        // stopped and unregistered from EventBus.
        if (adapter != null) adapter.updatePlayingTrack();
        // The bar is shown only when PlayerService runs and Player has a current track in a loaded
        // list; a stopped service hides it, and a running one with nothing playing leaves it as it
        // is.
        if (isMyServiceRunning()) {
            if (Player.getInstance().getNowPlaying() != -1
                    && Player.getInstance().getAudioTracks() != null
                    && Player.getInstance().getPlayListId() != null) {
                player.setVisibility(View.VISIBLE);
                textTitle.setText(Player.getInstance().getAudioTracks()
                        .get(Player.getInstance().getNowPlaying()).getFullTitle());
            }
        } else {
            player.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending action runs once and is then cleared so a later grant cannot repeat it.
        if (requestCode == PERMISSIONS_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && onPermissionsGrantedListener != null) {
            onPermissionsGrantedListener.onPermissionsGranted();
            onPermissionsGrantedListener = null;
        }
    }

    /**
     * Plays or pauses the tapped row through PlayerService, first handing this list to Player if
     * it doesn't hold it yet.
     */
    @Override
    public void onPlayPauseClicked(int position) {
        // On the first play here, this list and its title replace Player's, and rows start marking
        // the playing track.
        if (!updatedPlaylist) {
            updatedPlaylist = true;
            adapter.setShouldUpdateTrackButtons(true);
            Player.getInstance().setAudioTracks(audioTracks);
            Player.getInstance().setPlayListTitle(title);
        }
        // When isMyServiceRunning finds no instance, an init intent is sent before the play/pause
        // intent below.
        if (!isMyServiceRunning()) {
            Intent intent = new Intent(getActivity(), PlayerService.class);
            intent.putExtra(Constants.EXTRA_ACTION, PlayerService.ACTION_INIT);
            intent.setPackage(getActivity().getPackageName());
            getActivity().startService(intent);
        }
        if (player.getVisibility() == View.GONE) {
            player.setVisibility(View.VISIBLE);
        }
        // The position indexes Player's list, which after the block above is this fragment's list.
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.putExtra(Constants.EXTRA_ACTION, PlayerService.ACTION_PLAY_PAUSE);
        intent.putExtra(Constants.EXTRA_POSITION, position);
        intent.setPackage(getActivity().getPackageName());
        getActivity().startService(intent);
    }

    @Override
    public void onDownloadClicked(final int position) {
        // Without the permission, the download becomes the pending action and runs from
        // onRequestPermissionsResult; only then is the track looked up by the captured position.
        if (isPermissionsGranted()) {
            downloadFile(audioTracks.get(position));
        } else {
            onPermissionsGrantedListener = new OnPermissionsGrantedListener() {
                @Override
                public void onPermissionsGranted() {
                    downloadFile(audioTracks.get(position));
                }
            };
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CODE);
        }
    }

    /**
     * Called when the adapter reaches its end; getOffset makes the next request start after the
     * rows already loaded.
     */
    @Override
    public void onLastItemReached() {
        loadUserAudio();
    }

    @Subscribe
    public void onPlaybackStatusChanged(PlaybackStatusChangedEvent event) {
        // Rows are marked only when Player plays this list; otherwise its playing index would
        // point into another list.
        if (updatedPlaylist) adapter.updatePlayingTrack();
        Player player = Player.getInstance();
        // Any status change reveals the container again, undoing onPlayerDestroyed.
        playerContainer.setVisibility(View.VISIBLE);
        // -1 means Player has no current track, so the title is left unchanged.
        if (player.getNowPlaying() != -1) {
            textTitle.setText(player.getAudioTracks()
                    .get(Player.getInstance().getNowPlaying()).getFullTitle());
        }
        buttonPlayPause.setImageResource(
                player.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Subscribe
    public void onPlayerDestroyed(PlayerDestroyedEvent event) {
        // Resetting the index to -1 makes onResume and the progress timer treat nothing as
        // playing.
        Player.getInstance().setNowPlaying(-1);
        playerContainer.setVisibility(View.GONE);
        if (adapter != null) adapter.clearPlayingTrack();
    }

    @Subscribe
    public void onBufferUpdate(BufferUpdateEvent event) {
        // The buffered share goes to the secondary progress, beside the played share that the
        // timer sets.
        progressBar.setSecondaryProgress(event.getProgress());
    }

    /**
     * Builds one PlayerService intent per mini-player button; the download-all view returns early
     * and sends no intent.
     */
    @Override
    public void onClick(View view) {
        String action = null;
        Intent intent = new Intent(getActivity(), PlayerService.class);
        switch (view.getId()) {
            case R.id.buttonPrevious:
                action = PlayerService.ACTION_PREVIOUS;
                break;
            case R.id.buttonPlayPause:
                // Play/pause from the bar passes Player's current index, which may be -1 when
                // nothing is playing.
                intent.putExtra(Constants.EXTRA_POSITION, Player.getInstance().getNowPlaying());
                action = PlayerService.ACTION_PLAY_PAUSE;
                break;
            case R.id.buttonNext:
                action = PlayerService.ACTION_NEXT;
                break;
            case R.id.downloadAll:
                // Starts one separate download per loaded track; audioTracks must already be
                // loaded.
                for (AudioTrack audioTrack : audioTracks) {
                    downloadFile(audioTrack);
                }
                return;
        }
        intent.putExtra(Constants.EXTRA_ACTION, action);
        intent.setPackage(getActivity().getPackageName());
        getActivity().startService(intent);
    }

    /**
     * CHANGING is off by default in LayoutTransition; enabling it animates layout changes inside
     * the container that aren't caused by adding or removing views, such as the bar appearing.
     */
    private void enableAnimations() {
        playerContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    /**
     * Saves the track as its full title plus .mp3 with type audio/mpeg; only failures are
     * reported, as a toast, while completion and emitted values are ignored.
     */
    private void downloadFile(AudioTrack audioTrack) {
        RxDownloader rxDownloader = RxDownloader.getInstance(getActivity());
        subscriptions.add(rxDownloader.download(
                audioTrack.getUrl(),
                audioTrack.getFullTitle() + ".mp3",
                "audio/mpeg")
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.error_downloading_file, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {

                    }
                }));

    }

    /**
     * Requests the next page, for search results or for an owner list, and merges it into the list
     * and, when it plays this list, into Player.
     */
    private void loadUserAudio() {
        // The loading overlay appears only for the first page; later pages load silently under the
        // existing rows.
        if (adapter == null) setViewState(ViewState.LOADING);
        Subscriber<ResponseBody> subscriber = new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed later page keeps the rows already shown; a failure before any rows
                // shows the empty message.
                if (adapter != null && adapter.getItemCount() != 0) {
                    setViewState(ViewState.DEFAULT);
                } else {
                    setViewState(ViewState.EMPTY);
                }
            }

            @Override
            public void onNext(ResponseBody response) {
                try {
                    ArrayList<AudioTrack> audioTracks;
                    // Search results go through parseAudioNoJson and owner lists through
                    // parseAudio; response.string() consumes the body, so it is read once per
                    // branch.
                    if (playlistType == Player.PlaylistType.SEARCH) {
                        audioTracks = AudioParser.parseAudioNoJson(response.string());
                    } else {
                        audioTracks = AudioParser.parseAudio(response.string());
                    }
                    // Player gets the page only when it already plays this list, so a list from
                    // another playlist is never extended.
                    if (updatedPlaylist) {
                        Player.getInstance().addAudioTracks(audioTracks);
                    }
                    // The first non-empty page creates the adapter. Later pages are merged without
                    // duplicates into the fragment list, while the adapter receives the whole
                    // page; an empty page past the end changes nothing, so the last row is not
                    // rebound into another request.
                    if (AudioFragment.this.audioTracks == null
                            || AudioFragment.this.audioTracks.size() == 0) {
                        AudioFragment.this.audioTracks = audioTracks;
                        initAdapter(audioTracks);
                    } else if (audioTracks.size() != 0) {
                        addAudioTracks(audioTracks);
                        adapter.addItems(audioTracks);
                    }
                } catch (IOException e) {
                    // A failure reading the body is handled the same way as a network failure.
                    onError(e);
                }
            }
        };
        // Both branches pass the current list size as the offset, fetch on the io scheduler and
        // deliver on the main thread for view updates. Example: 50 loaded rows give offset 50; if
        // that page of 50 held 2 duplicates, the list grows to 98 and the next offset is 98.
        if (playlistType == Player.PlaylistType.SEARCH) {
            subscriptions.add(ParsingWebService.service.searchAudio("1", query, getOffset())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber));
        } else {
            subscriptions.add(ParsingWebService.service.loadUserAudioJson(buildId(), 1, getOffset())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber));
        }
    }

    /**
     * Creates a fresh adapter over the given list, carries over whether rows mark the playing
     * track, and picks EMPTY or DEFAULT from the list size, so an empty first page shows the empty
     * message.
     */
    private void initAdapter(ArrayList<AudioTrack> audioTracks) {
        adapter = new AudioTracksAdapter(
                getActivity(), audioTracks);
        adapter.setShouldUpdateTrackButtons(updatedPlaylist);
        adapter.setAudioTrackInteractionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (audioTracks.size() == 0) {
            setViewState(ViewState.EMPTY);
        } else {
            setViewState(ViewState.DEFAULT);
        }
    }

    /**
     * Scans the running services for PlayerService's class name and returns true on the first
     * match.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager)
                getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Percent of the current track played, truncated. Example: the player reports 95400 ms, which
     * becomes 95 s; on a 190 s track, 95.0 / 190.0 * 100 gives 50. Needs a valid index and an
     * existing audio player whenever the index isn't -1.
     */
    private int getCurrentProgress() {
        Player player = Player.getInstance();
        int progress;
        if (player.getNowPlaying() != - 1) {
            int nowPlayingSeconds = player.getAudioPlayer().getCurrentPosition() / 1000;
            int totalSeconds = player.getAudioTracks().get(player.getNowPlaying()).getTotalSecs();
            progress = (int) ((double)nowPlayingSeconds / (double)totalSeconds * 100);
        } else {
            progress = 0;
        }
        return progress;
    }

    public void setUpdateProgress(boolean updateProgress) {
        if (updateProgress) {
            // Ticks every second on the io scheduler and updates the bar on the main thread; a
            // tick is skipped while Player has no tracks.
            progressSubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (Player.getInstance().getAudioTracks() != null
                                    && Player.getInstance().getAudioTracks().size() > 0) {
                                progressBar.setProgress(getCurrentProgress());
                            }
                        }
                    });
        } else {
            if (progressSubscription != null) {
                progressSubscription.unsubscribe();
            }
        }
    }

    /**
     * Number of rows loaded so far, or 0 before the first page.
     */
    private int getOffset() {
        if (audioTracks != null && audioTracks.size() != 0) {
            return audioTracks.size();
        }
        return 0;
    }

    /**
     * Appends only the tracks not already present according to AudioTrack.equals, keeping page
     * order; contains scans the whole list, so the cost grows with list size times page size.
     */
    private void addAudioTracks(ArrayList<AudioTrack> audioTracks) {
        for (AudioTrack audioTrack : audioTracks) {
            if (!this.audioTracks.contains(audioTrack)) {
                this.audioTracks.add(audioTrack);
            }
        }
    }

    /**
     * Checked at each download, so a permission revoked later is noticed on the next attempt.
     */
    private boolean isPermissionsGranted() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    // Group owner ids are passed with a leading minus sign
    private String buildId() {
        String result;
        // Example: id 123 in a GROUP playlist becomes "-123"; every other type passes the id
        // unchanged.
        switch (playlistType) {
            case GROUP:
                result = "-" + id;
                break;
            default:
                result = id;
                break;
        }
        return result;
    }

    /**
     * LOADING and EMPTY both show the overlay container and differ only in whether the spinner or
     * the no-tracks text appears; DEFAULT hides all three.
     */
    private void setViewState(ViewState viewState) {
        switch (viewState) {
            case DEFAULT:
                loadingContainer.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                textNoTracks.setVisibility(View.GONE);
                break;
            case LOADING:
                loadingContainer.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                textNoTracks.setVisibility(View.GONE);
                break;
            case EMPTY:
                loadingContainer.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                textNoTracks.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * If the checked package is missing, shows a dialog that back presses and outside taps can't
     * dismiss: OK opens the package's store page through a market URI, and Cancel finishes the
     * host activity.
     */
    private void showRateTip() {
        if (!isPackageInstalled("com.example.proxyclientforvk", getActivity().getPackageManager())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Внимание!");
            builder.setCancelable(false);
            builder.setMessage("В этом приложении нет рекламы. Чтобы помочь нам развиваться и пользоваться " +
                    "этим приложением дальше - пожалуйста, нажмите кнопку ОК и установите предложенное Вам " +
                    "приложение, а также поставьте ему 5 в Google Play.");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.proxyclientforvk")));
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            builder.show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deferred action, run once when the storage permission is granted.
     */
    private interface OnPermissionsGrantedListener {

        void onPermissionsGranted();

    }

    /**
     * Overlay states applied by setViewState.
     */
    private enum ViewState {
        DEFAULT, LOADING, EMPTY
    }

}
