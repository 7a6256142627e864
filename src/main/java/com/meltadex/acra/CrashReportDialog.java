/*
 * Builds its layout in code from resource ids passed as Intent extras: a title, a message with a
 * left icon, an optional comment box and an OK button. The button's ReportDialogClickListener
 * receives this activity and the same extras, and the report file name is kept in the
 * package-visible report field.
 */
package com.meltadex.acra;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Crash dialog opened from the crash notification: the dialog text, a comment
 * field when a prompt is given, and an OK button that sends the saved report.
 */
public class CrashReportDialog extends Activity {
	static final String EXTRA_REPORT_FILE = "REPORT_FILE_NAME";

	String report;

	private EditText commentView;

	/**
	 * Null when no comment prompt was passed, since the box is only created then.
	 */
	static EditText getCommentView(CrashReportDialog dialog) {
		return dialog.commentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		this.report = extras.getString(EXTRA_REPORT_FILE);
		// An id of 0, which getInt returns for a missing extra, keeps the default title.
		if (extras.getInt(CrashReportingApplication.RES_DIALOG_TITLE) != 0)
			setTitle(extras.getInt(CrashReportingApplication.RES_DIALOG_TITLE));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(extras.getInt(CrashReportingApplication.RES_DIALOG_TEXT));
		// A left icon id of 0 shows no drawable.
		text.setCompoundDrawablesWithIntrinsicBounds(extras.getInt(CrashReportingApplication.RES_DIALOG_ICON), 0, 0, 0);
		root.addView(text);

		int prompt = extras.getInt(CrashReportingApplication.RES_DIALOG_COMMENT_PROMPT);
		if (prompt != 0) {
			TextView label = new TextView(this);
			label.setText(prompt);
			root.addView(label);
			this.commentView = new EditText(this);
			root.addView(this.commentView);
		}

		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new ReportDialogClickListener(this, extras));
		root.addView(ok);
		setContentView(root);
	}
}
