/*
 * Settings screen that sets its title text and wires only the back button to onClick, which
 * finishes the activity.
 */
package com.welrotix.googgossip.UV;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrotix.googgossip.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.simple_title_button_back).setOnClickListener(this);
		((TextView) findViewById(R.id.simple_title_text)).setText("设置");
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
