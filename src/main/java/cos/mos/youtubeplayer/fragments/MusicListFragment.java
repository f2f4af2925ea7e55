/*
 * Shows a list of tracks whose playback is run by an injected PlayerState presenter. The fragment
 * is built through newInstance, onCreate passes the stored name and title to presenter.start, and
 * onActivityCreated looks up the inflated views and wires the toolbar, list and retry button. The
 * presenter calls back through the PlayerListener methods, each of which checks its view field for
 * null so calls made before the views exist are dropped. Progress and play-state changes are sent
 * as payloads so only that part of a row is rebound, and presenter.release runs in onDestroy.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.contract.PlayerContract.PlayerListener;
import cos.mos.youtubeplayer.contract.PlayerContract.PlayerState;
import cos.mos.youtubeplayer.dialogs.LicenseDialog;

import dagger.android.support.DaggerFragment;

import java.util.List;

import javax.inject.Inject;

public class MusicListFragment extends DaggerFragment implements PlayerListener {

    private static final String INFO_DIALOG_TAG = "info";
    private static final String NAME_KEY = "name";
    private static final String TITLE_KEY = "title";
    /**
     * Payload markers passed with notifyItemChanged; as Integer objects they are compared with
     * equals in bindPayload, so 1 updates only the progress bar and 2 only the play state.
     */
    private static final Integer PAYLOAD_PROGRESS = 1;
    private static final Integer PAYLOAD_PLAY_STATE = 2;
    @Inject
    PlayerState presenter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private View loadingIndicator;
    private View failedView;
    private View retryView;

    /**
     * The only path that fills the arguments onCreate reads; a fragment made with the plain
     * constructor has null arguments and onCreate fails on getArguments().
     */
    public static MusicListFragment newInstance(String name, String title) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NAME_KEY, name);
        bundle.putString(TITLE_KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        String name = getArguments().getString(NAME_KEY);
        String title = getArguments().getString(TITLE_KEY);
        presenter.start(name, title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the start call in onCreate.
        presenter.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cc0_music_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated layout; findViews must come
        // first since each setup method uses its fields.
        findViews();
        setupToolbar();
        setupRecyclerView();
        setupRetryButton();
    }

    private void setupRetryButton() {
        retryView.setOnClickListener(view -> {
            presenter.retry();
        });
        // Loading may have begun in onCreate while the views were still null and the callbacks
        // were dropped, so both indicators are synced to the presenter's current state here.
        updateLoadingIndicator();
        updateFailedIndicator();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new MusicAdapter());
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(view -> {
            Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
            if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(getContext())
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpFromSameTask(getActivity());
            }
        });
        updateTitle();
    }

    private void findViews() {
        recyclerView = getView().findViewById(R.id.fragment_cc0_music_list_recycler_view);
        toolbar = getView().findViewById(R.id.fragment_cc0_music_list_toolbar);
        loadingIndicator = getView().findViewById(R.id.fragment_cc0_music_list_loading_indicator);
        failedView = getView().findViewById(R.id.fragment_cc0_music_list_failed);
        retryView = getView().findViewById(R.id.fragment_cc0_music_list_retry);
    }

    @Override
    public void refreshItem(int position) {
        if(recyclerView == null) {
            return;
        }
        //noinspection ConstantConditions
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onTracksLoaded() {
        if(recyclerView == null) {
            return;
        }
        //noinspection ConstantConditions
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void refreshProgress(int position) {
        if(recyclerView == null) {
            return;
        }
        // With a payload RecyclerView calls the three-argument onBindViewHolder with it in the
        // list, so only the progress bar is refreshed instead of the whole row.
        recyclerView.getAdapter().notifyItemChanged(position, PAYLOAD_PROGRESS);
    }

    @Override
    public void refreshPlayState(int position) {
        if(recyclerView == null) {
            return;
        }
        recyclerView.getAdapter().notifyItemChanged(position, PAYLOAD_PLAY_STATE);
    }

    @Override
    public void updateLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(presenter.isLoading() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateFailedIndicator() {
        if (failedView != null) {
            failedView.setVisibility(presenter.isLoadFailed() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateTitle() {
        if (toolbar != null) {
            toolbar.setTitle(presenter.getListTitle());
        }
    }

    class MusicAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return presenter.getCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindViewHolderWithPayloads((MusicViewHolder) holder, position, payloads);
        }

        public void bindViewHolderWithPayloads(MusicViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind; otherwise each payload is applied on its
            // own, and RecyclerView may batch several payloads for one row into this list.
            if (payloads.isEmpty()) {
                bindViewHolder(holder, position);
            }
            for (Object payload : payloads) {
                holder.bindPayload(position, payload);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((MusicViewHolder) holder, position);
        }

        public void bindViewHolder(MusicViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return inflateViewHolder(parent, type);
        }

        public MusicViewHolder inflateViewHolder(ViewGroup parent, int type) {
            View view = getLayoutInflater().inflate(R.layout.fragment_cc0_music_list_item, parent, false);
            return new MusicViewHolder(view);
        }

        class MusicViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;
            private final ImageView playPauseView;
            private final ProgressBar progressBar;
            private final View licensesView;

            public MusicViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.fragment_cc0_music_list_item_title);
                playPauseView = itemView.findViewById(R.id.fragment_cc0_music_list_item_play_pause);
                progressBar = itemView.findViewById(R.id.fragment_cc0_music_list_item_progress_bar);
                // The position is read at click time with getAdapterPosition, so the click acts on
                // the row's current position rather than the one it was bound at.
                playPauseView.setOnClickListener((view) -> {
                    presenter.openOrTogglePlay(getAdapterPosition());
                });
                progressBar.setOnClickListener((view) -> {
                    presenter.openOrTogglePlay(getAdapterPosition());
                });
                licensesView = itemView.findViewById(R.id.fragment_cc0_music_list_item_licenses);
                licensesView.setOnClickListener(view -> {
                    int position = getAdapterPosition();
                    // Reads all five license fields for the clicked row and shows them in a dialog
                    // on the child fragment manager under the info tag.
                    LicenseDialog.newInstance(presenter.getTitle(position),
                            presenter.getArtist(position),
                            presenter.getLicense(position),
                            presenter.getArtistUrl(position),
                            presenter.getLicenseUrl(position))
                            .show(getChildFragmentManager(), INFO_DIALOG_TAG);
                });
            }

            void bind(int position) {
                titleView.setText(presenter.getTitle(position));
                updatePlayState(position);
                updateProgress(position);
            }

            private void updateProgress(int position) {
                progressBar.setProgress(presenter.getProgressPercent(position));
            }

            private void updatePlayState(int position) {
                // The playing row gets the accent colour and the pause icon, every other row white
                // text and the play icon.
                boolean current = presenter.isPlaying(position);
                int accent = ContextCompat.getColor(getContext(), R.color.colorNewYoutubeAccent);
                titleView.setTextColor(current ? accent : Color.WHITE);
                playPauseView.setImageResource( presenter.isPlaying(position) ?
                        cos.mos.youtubeplayer.R.drawable.ic_bar_pause_circle : R.drawable.ic_bar_play_circle);
            }

            void bindPayload(int position, Object payload) {
                // The two checks are independent, so a payload matching neither changes nothing.
                if (PAYLOAD_PLAY_STATE.equals(payload)) {
                    updatePlayState(position);
                }
                if (PAYLOAD_PROGRESS.equals(payload)) {
                    updateProgress(position);
                }
            }

        }
    }
}
