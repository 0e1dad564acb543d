/*
 * Removes any of \ / : * ? " < > | from the watched field after each edit.
 */
package com.jalvirio.wifiscan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a file-name field and drops the characters a file name cannot hold.
 */
public class SearchWather implements TextWatcher {
	private EditText editText;

	public SearchWather(EditText editText) {
		this.editText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		String name = s.toString().replaceAll("[\\\\/:*?\"<>|]", "");
		// setText fires afterTextChanged again; this check ends that second pass, since the text
		// is then clean.
		if (!name.equals(s.toString())) {
			editText.setText(name);
			// The caret moves to the end after the text is replaced.
			editText.setSelection(name.length());
		}
	}
}
