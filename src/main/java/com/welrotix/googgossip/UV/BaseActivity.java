/*
 * Forwards onCreate to the platform Activity unchanged, adding no behavior of its own.
 */
package com.welrotix.googgossip.UV;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
