package ru.valrelix.lib;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * A text field over the activity. OK hands the text to the engine.
 */
public class cgKeyboard {
	public void open(String hint, String text) {
		final EditText edit = new EditText(L.getActivity());
		edit.setHint(hint);
		edit.setText(text);
		new AlertDialog.Builder(L.getActivity())
			.setView(edit)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> nativeKeyboardDone(edit.getText().toString()))
			.show();
	}

	public native void nativeKeyboardDone(String text);
}
