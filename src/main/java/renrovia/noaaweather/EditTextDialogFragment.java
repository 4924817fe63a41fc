/*
 * Shows a dialog with one text field, prefilled from the arguments given to newInstance, and
 * reports the typed text with the entry id to an EditDialogListener when OK is pressed. onAttach
 * picks the listener, and onCreateDialog reads the id and text, or restores the text and selection
 * that onSaveInstanceState stored before a recreation. The id is passed back unchanged so the
 * listener knows which entry was edited.
 */
package renrovia.noaaweather;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class EditTextDialogFragment extends DialogFragment {
	/**
	 * Stays null when neither the parent fragment nor the activity implements the interface; OK
	 * then just closes the dialog.
	 */
	private EditDialogListener listener;
	private EditText editText;
	private long entryId;

	public static EditTextDialogFragment newInstance(long id, String editText) {
		EditTextDialogFragment instance = new EditTextDialogFragment();

		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putString("edit_text", editText);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.edit_text_dialog, null);
        editText = dialogView.findViewById(R.id.edit_text);

		if (getArguments() != null) {
			entryId = getArguments().getLong("id");
		}

		// Saved state wins over the arguments, so edits and the selection survive a rotation
		// instead of resetting to the original text.
		if (savedInstanceState != null) {
			editText.setText(savedInstanceState.getString("edit_text"));
			editText.setSelection(savedInstanceState.getInt("edit_start"), savedInstanceState.getInt("edit_end"));
		} else if (getArguments() != null) {
			editText.setText(getArguments().getString("edit_text"));
			// Selecting everything lets the first keystroke replace the old text.
			editText.selectAll();
		}

		editText.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogView);
		builder.setMessage(R.string.edit_text_dialog_title);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onTextEntered(entryId, editText.getText().toString());
				}
                dialog.cancel();
            }
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
		});

        Dialog editDialog = builder.create();
		// Asks for the soft keyboard to show at once, since the field already has focus.
		editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return editDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The parent fragment is checked first, so a nested dialog reports to its host fragment
		// even if the activity also implements the listener.
		if (getParentFragment() instanceof EditDialogListener) {
			listener = (EditDialogListener) getParentFragment();
		} else if (getActivity() instanceof EditDialogListener) {
			listener = (EditDialogListener) getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// editText is null if state is saved before onCreateDialog ran; nothing is stored then.
		if (editText != null) {
			outState.putString("edit_text", editText.getText().toString());
			outState.putInt("edit_start", editText.getSelectionStart());
			outState.putInt("edit_end", editText.getSelectionEnd());
		}
	}

	public static interface EditDialogListener {
		void onTextEntered(long id, String text);
	}
}
