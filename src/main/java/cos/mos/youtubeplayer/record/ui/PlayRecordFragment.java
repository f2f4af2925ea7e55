/*
 * Shows the playback screen for a queue of recorded songs taken from the host activity's intent
 * extras, sending button and seek bar input to a RecordPresenter. The presenter calls back through
 * the RecordView methods (showSong, updateProgress, updatePlayState, finishView, startIntent) to
 * refresh the screen or leave it. The presenter must be injected in onAttach before onCreate hands
 * it the queue, and the view fields are only filled in onViewCreated. Playback is paused in onStop
 * and the presenter is released in onDestroy. Deleting goes through a confirmation dialog whose
 * confirm callback, onConfirm, performs the delete.
 */
package cos.mos.youtubeplayer.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.RecordContract.RecordPresenter;
import cos.mos.youtubeplayer.record.contract.RecordContract.RecordView;
import cos.mos.youtubeplayer.record.dialogs.MessageDialogFragment;
import cos.mos.youtubeplayer.record.dialogs.MessageDialogFragment.MessageListener;

import dagger.android.support.AndroidSupportInjection;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.util.ArrayList;

public class PlayRecordFragment extends Fragment implements RecordView, MessageListener {

    /**
     * Intent extra keys read in onCreate: a parcelable list of songs and the id the queue should
     * start at.
     */
    public static final String INIT_ID_KEY = "INIT_ID";
    public static final String RECORDED_SONGS_KEY = "RECORDED_SONGS";
    /**
     * Tag under which the delete confirmation dialog is shown in the child fragment manager.
     */
    private static final String DELETE_CONFIRM_DIALOG_KEY = "confirm";

    /**
     * Not annotated, but package-private so PlayRecordFragmentMembersInjector in the same package
     * can assign it.
     */
    RecordPresenter presenter;

    // Control area
    private View playButton;
    private View prevButton;
    private View nextButton;
    private View deleteButton;
    private View shareButton;
    private View downButton;

    // Music info area
    private ImageView background;
    private ImageView albumArt;
    private TextView name;
    private TextView timestamp;
    private SeekBar seekBar;
    private TextView playTime;
    private TextView duration;

    /**
     * True only while the user is dragging the seek bar; updateProgress then leaves the thumb
     * alone so presenter position updates do not pull it away from the finger.
     */
    private boolean userSeeking;

    @Override public void onAttach(Context context) {
        // Injection runs first so presenter is already set when onCreate calls setQueue.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the activity to have been started with extras, since the bundle is used without
        // a null check.
        Bundle extras = getActivity().getIntent().getExtras();
        ArrayList recordedSongs = extras.getParcelableArrayList(RECORDED_SONGS_KEY);
        int initializeId = extras.getInt(INIT_ID_KEY);
        // The queue is set once per fragment creation, before any view exists; showSong later
        // reads the current song back from the presenter.
        presenter.setQueue(recordedSongs, initializeId);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override public void onStop() {
        super.onStop();
        // Playback stops whenever the screen is no longer visible; nothing here resumes it on
        // return.
        presenter.pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_record, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: findViews fills the fields that the listener setup and showSong then use.
        findViews();
        setupButtons();
        setupSeekBar();
        showSong();
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from updateProgress also fires this callback, but with fromUser
                // false, so only real drags seek and there is no feedback loop.
                if (fromUser) presenter.seekTo(progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
            }
        });
    }

    private void setupButtons() {
        // One shared listener dispatches on the identity of the clicked view.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (v == playButton) presenter.togglePlayPause();
                if (v == prevButton) presenter.previous();
                if (v == nextButton) presenter.next();
                if (v == shareButton) presenter.share();
                // Delete is not sent to the presenter directly; it waits for the dialog and
                // onConfirm.
                if (v == deleteButton) confirmDelete();
                if (v == downButton) presenter.close();
            }
        };
        playButton.setOnClickListener(onClickListener);
        prevButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        downButton.setOnClickListener(onClickListener);
    }

    private void confirmDelete() {
        String title = getString(R.string.play_record_delete_confirmation_title);
        String path = presenter.getName();
        // The current song's name is formatted into the confirmation message.
        String message = getString(R.string.play_record_delete_confirmation_message, path);
        MessageDialogFragment fragment = MessageDialogFragment.newInstance(title, message);
        fragment.show(getChildFragmentManager(), DELETE_CONFIRM_DIALOG_KEY);
    }

    private void findViews() {
        // getView is only non-null after onCreateView, which is why this runs from onViewCreated.
        background = getView().findViewById(R.id.fragment_play_record_background);
        albumArt = getView().findViewById(R.id.fragment_play_record_albumart);
        name = getView().findViewById(R.id.fragment_play_record_name);
        timestamp = getView().findViewById(R.id.fragment_play_record_timestamp);
        seekBar = getView().findViewById(R.id.fragment_play_record_seekbar);
        playTime = getView().findViewById(R.id.fragment_play_record_playtime);
        duration = getView().findViewById(R.id.fragment_play_record_duration);
        playButton = getView().findViewById(R.id.fragment_play_record_play);
        prevButton = getView().findViewById(R.id.fragment_play_record_prev);
        nextButton = getView().findViewById(R.id.fragment_play_record_next);
        deleteButton = getView().findViewById(R.id.fragment_play_record_delete);
        shareButton = getView().findViewById(R.id.fragment_play_record_share);
        downButton = getView().findViewById(R.id.fragment_play_record_down);
    }

    @Override public void showSong() {
        // The presenter may call this when no view exists, for example before onViewCreated, so it
        // returns early rather than touching unset fields.
        if (getView() == null) return;
        // The same artwork is loaded twice: blurred with radius 30 for the background and
        // unchanged for the album art, each falling back to its own default drawable while loading
        // or on error.
        Picasso.with(getContext())
                .load(presenter.getArtwork())
                .transform(new BlurTransformation(getContext(), 30))
                .placeholder(R.drawable.default_albumart_for_playing_blurred)
                .error(R.drawable.default_albumart_for_playing_blurred)
                .into(background);
        Picasso.with(getContext())
                .load(presenter.getArtwork())
                .placeholder(R.drawable.default_albumart_for_playing)
                .error(R.drawable.default_albumart_for_playing)
                .into(albumArt);
        name.setText(presenter.getName());
        timestamp.setText(presenter.getTimestamp());
        duration.setText(presenter.getDurationText());
        // The bar's maximum is the duration, so progress uses the same units as getPosition and
        // seekTo.
        seekBar.setMax(presenter.getDuration());
        updateProgress();
        updatePlayState();
    }

    @Override public void updateProgress() {
        // The time text keeps updating during a drag; only the thumb position is held back.
        playTime.setText(presenter.getPositionText());
        if (userSeeking) return;
        seekBar.setProgress(presenter.getPosition());
    }

    @Override public void updatePlayState() {
        // Null until findViews has run.
        if (playButton == null) return;
        playButton.setSelected(presenter.isPlaying());
    }

    @Override public void finishView() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override public void startIntent(Intent intent) {
        Activity activity = getActivity();
        // Without an attached activity the intent is dropped.
        if (activity != null) activity.startActivity(intent);
    }

    @Override public void onConfirm(MessageDialogFragment dialog) {
        // Reached only after the user confirms the dialog opened by confirmDelete.
        presenter.delete();
    }
}
