/*
 * Shows the bundled help page from the app's assets in a WebView that fills the activity.
 */
package com.norvarix.game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends Activity
{
	private WebView mHelpView;
	private String mHelpFile = Config.HELP_HTML_FILE;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mHelpView  = new WebView(this);
		mHelpView.loadUrl(mHelpFile);
		setContentView(mHelpView);
	}
}
