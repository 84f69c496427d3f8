/*
 * An edit-text preference whose value is one regular expression per line. The summary shows the
 * value collapsed onto one line. While the dialog is open, the OK button is disabled whenever the
 * lines, joined into one alternation, fail to compile. compilePattern and afterTextChanged both
 * build that joined form with joinRegexLines and compile it case-insensitively, so the dialog
 * check matches the pattern other code gets. showDialog finds the positive button after the base
 * class builds the dialog, and onAddEditTextToDialogView attaches the watcher and runs a first
 * check.
 */
package org.belbevio.WifiManager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import nweo.enis.fxmd.R;

public class ExcludeByRegexPreference extends EditTextPreference implements TextWatcher {
	/**
	 * Positive button of the open dialog, set in showDialog; while it is still null, validation
	 * results are computed but not shown.
	 */
	private Button positiveButton;
	/**
	 * Ensures this listener is added to the EditText only once, since the base preference keeps
	 * the same EditText across dialog openings and a second add would run every check twice.
	 */
	private boolean watcherAttached;

	public ExcludeByRegexPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns null for empty text, for text with only blank lines, or when the joined expression
	 * does not compile; for example "foo\n bar " compiles "(foo)|(bar)".
	 */
	public static Pattern compilePattern(String text) {
		if (!TextUtils.isEmpty(text)) {
			String s = joinRegexLines(text);
			if (s != null && s.length() != 0) {
				try {
					return Pattern.compile(s, Pattern.CASE_INSENSITIVE);
				}
				catch (Exception x) {
				}
			}
		}
		return null;
	}

	@Override
	public void setText(String text) {
		super.setText(text);

		if (!TextUtils.isEmpty(text)) {
			// Only the summary is collapsed; super.setText has already stored the raw text with
			// its newlines, so "a\n  b" is saved as is but shown as "a b".
			text = text.trim().replaceAll("\\s+", " ");
		}

		setSummary(text);
	}

	@Override
	protected View onCreateDialogView() {
		// The layout holds the help text and an empty container that receives the EditText in
		// onAddEditTextToDialogView.
		ViewGroup container = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.preference_dialog_exclude_by_regex, null);

		TextView message = (TextView) container.findViewById(R.id.exclude_by_regex_message);
		message.setText(R.string.exclude_by_regex_dialog_help);

		return container;
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		Dialog dialog = getDialog();
		if (dialog != null) {
			// button1 is the platform id of a dialog's positive button.
			positiveButton = (Button) dialog.findViewById(android.R.id.button1);
		}
	}

	@Override
	protected void onAddEditTextToDialogView(View v, EditText editText) {
		ViewGroup container = (ViewGroup) v.findViewById(R.id.exclude_by_regex_container);
		if (container != null) {
			// The EditText goes into the layout's own container; if that container is missing, the
			// EditText is not added at all.
			container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			if (!watcherAttached) {
				watcherAttached = true;
				editText.addTextChangedListener(this);
				// Checks the text already present, so the button state is right before the first
				// key press.
				afterTextChanged(editText.getText());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text;
		if (s != null) {
			text = s.toString().trim();
		} else {
			text = "";
		}

		boolean ok = true;
		// Empty text, or text with only blank lines (joinRegexLines returns null), counts as valid
		// so the user can clear the setting.
		if (text.length() != 0) {
			String s2 = joinRegexLines(text);
			if (s2 != null && s2.length() != 0) {
				ok = false;
				try {
					if (Pattern.compile(s2, Pattern.CASE_INSENSITIVE) != null) {
						ok = true;
					}
				}
				catch (Exception x) {
				}
			}
		}

		if (positiveButton != null) {
			positiveButton.setEnabled(ok);
		}
	}

	// Joins the non-empty lines into one alternation: (line1)|(line2)|...
	private static String joinRegexLines(String text) {
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('\n');
		splitter.setString(text);

		StringBuilder s = new StringBuilder();
		for (String part : splitter) {
			// trim also strips a trailing '\r', so CRLF line endings and indented lines join
			// cleanly.
			part = part.trim();
			if (part.length() != 0) {
				if (s.length() == 0) {
					s.append("(");
				}
				else {
					s.append(")|(");
				}
				s.append(part);
			}
		}

		// Returns null rather than an empty string when no line has content.
		if (s.length() != 0) {
			return s.append(")").toString();
		}

		return null;
	}
}
