/*
 * Bottom-sheet panel with a tempo and a pitch seek bar, each in a row with plus and minus buttons,
 * that sends every progress change to a ControlPanelListener found on attach. onViewCreated works
 * in a fixed order: it wires the step buttons, installs the hint feeders, loads the initial
 * progress from the arguments on a fresh start, and only then attaches the change listeners. The
 * static stepSizes table, keyed by seek bar id, sets how far one button press moves each bar.
 */
package cos.mos.youtubeplayer.record.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.customviews.TextProgressSeekBar;

public class ControlPanelFragment extends BottomSheetDialogFragment {
	private static final String TEMPO_KEY = "tempo";
	private static final String PITCH_KEY = "pitch";
	/**
	 * The lookup result is unboxed, so every seek bar reached by setupStepButtons needs an entry
	 * here.
	 */
	static final SparseArray<Integer> stepSizes = new SparseArray<>();

	static {
		stepSizes.put(R.id.control_panel_pitch, 1);
		stepSizes.put(R.id.control_panel_tempo, 10);
	}

	/**
	 * Set in onAttach from the host activity or the parent fragment; the seek bar callback uses it
	 * without a null check.
	 */
	private ControlPanelListener listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.MyDialog_BottomSheet);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_control_panel, container, false);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//Setting up the +- buttons
		setupStepButtons((ViewGroup) view);

		final TextProgressSeekBar tempoSeekBar = (TextProgressSeekBar) view.findViewById(R.id.control_panel_tempo);
		final TextProgressSeekBar pitchSeekBar = (TextProgressSeekBar) view.findViewById(R.id.control_panel_pitch);

		// Restoring runs before the listeners are attached, so setting the initial values from the
		// arguments is not reported to the listener.
		setHintFeeders(tempoSeekBar, pitchSeekBar);

		// Initial progress from the arguments
		restoreProgress(savedInstanceState, tempoSeekBar, pitchSeekBar);

		// Setting up progress listener
		setupSeekBarListeners(tempoSeekBar, pitchSeekBar);
	}

	/**
	 * One shared listener tells the bars apart by identity: the tempo bar goes to onTempoChanged
	 * and any other bar to onPitchChanged. It passes raw progress, not the offset shown in the
	 * hints, and fires for user drags as well as the setProgress calls of the step buttons.
	 */
	private void setupSeekBarListeners(final TextProgressSeekBar tempoSeekBar,
									   final TextProgressSeekBar pitchSeekBar) {
		SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBar == tempoSeekBar) {
					listener.onTempoChanged(progress);
				}
				else {
					listener.onPitchChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
		tempoSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		pitchSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

	}

	/**
	 * Only on a fresh start does it copy both values from the arguments, which must have been set
	 * by the creator; Bundle.getInt yields 0 for a missing key. On recreation it does nothing and
	 * leaves the bars as the restored views have them.
	 */
	private void restoreProgress(Bundle savedInstanceState,
								 TextProgressSeekBar tempoSeekBar, TextProgressSeekBar pitchSeekBar) {
		if (savedInstanceState == null) {
			int tempoProgress = getArguments().getInt(TEMPO_KEY);
			int pitchProgress = getArguments().getInt(PITCH_KEY);
			tempoSeekBar.setProgress(tempoProgress);
			pitchSeekBar.setProgress(pitchProgress);
		}
	}

	/**
	 * Hints show progress minus a centre offset, so tempo 50 and pitch 12 both read "0"; tempo 70
	 * shows "20" and pitch 9 shows "-3".
	 */
	private void setHintFeeders(TextProgressSeekBar tempoSeekBar,
								TextProgressSeekBar pitchSeekBar) {
		tempoSeekBar.setHintFeeder(new TextProgressSeekBar.HintFeeder() {
			@Override
			public String getHint(TextProgressSeekBar seekBar) {
				return Integer.toString(seekBar.getProgress() - 50);
			}
		});
		pitchSeekBar.setHintFeeder(new TextProgressSeekBar.HintFeeder() {
			@Override
			public String getHint(TextProgressSeekBar seekBar) {
				return Integer.toString(seekBar.getProgress() - 12);
			}
		});
	}

	/**
	 * Only the direct children of the root are scanned, and each child ViewGroup counts as one row
	 * that must hold views tagged "add", "minus" and "seekbar". A press moves that row's bar by
	 * its stepSizes entry, so tempo 50 plus one press gives 60, and SeekBar keeps the result
	 * within 0 and its max.
	 */
	private void setupStepButtons(ViewGroup view) {
		for(int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof ViewGroup) {
				ViewGroup incDecLayout = (ViewGroup) view.getChildAt(i);
				final View addButton = incDecLayout.findViewWithTag("add");
				final View minusButton = incDecLayout.findViewWithTag("minus");
				final SeekBar seekBar = (SeekBar) incDecLayout.findViewWithTag("seekbar");
				View.OnClickListener buttonClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v == addButton) {
							seekBar.setProgress(seekBar.getProgress() +
								stepSizes.get(seekBar.getId()));
						}
						if (v == minusButton) {
							seekBar.setProgress(seekBar.getProgress() -
								stepSizes.get(seekBar.getId()));
						}
					}
				};
				addButton.setOnClickListener(buttonClickListener);
				minusButton.setOnClickListener(buttonClickListener);

			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The activity wins over the parent fragment; if neither implements the interface,
		// attaching throws.
		if (context instanceof ControlPanelListener) {
			listener = (ControlPanelListener) context;
		}
		else if (getParentFragment() instanceof ControlPanelListener) {
			listener = (ControlPanelListener) getParentFragment();
		}
		else {
			throw new RuntimeException(context.toString()
				+ "or parent fragment must implement OnFragmentInteractionListener");
		}
	}

	public interface ControlPanelListener {
		void onTempoChanged(int progress);

		void onPitchChanged(int progress);
	}
}
