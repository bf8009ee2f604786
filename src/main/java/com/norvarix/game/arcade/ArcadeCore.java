/*
 * A Core subclass that only passes the game's image view to Core's constructor.
 */
package com.norvarix.game.arcade;

import android.widget.ImageView;

import com.norvarix.game.Core;

public class ArcadeCore extends Core {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "ArcadeCore";

	public ArcadeCore(ImageView img) {
		super(img);
	}

}
