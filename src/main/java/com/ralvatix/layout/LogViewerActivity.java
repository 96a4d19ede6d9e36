/*
 * Shows a snapshot of the lines GPLog kept, one row per line. getLogs returns a copy, so lines
 * pushed after onCreate appear only when the screen is created again.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvatix.interfaces.GPLog;

/**
 * Lists the lines that GPLog.pushLog kept.
 */
public class LogViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GPLog.getLogs()));
		setContentView(list);
	}
}
