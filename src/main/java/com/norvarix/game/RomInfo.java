/*
 * Maps a ROM file name to a bundled screenshot drawable through two parallel arrays of names and
 * images, falling back to a default image.
 */
package com.norvarix.game;

import com.norvarix.game.arcade.R;

// 有一个默认图片用作未定义的游戏名
public class RomInfo {
	String fullname;
	String romFileName;
	int screenWidth;
	int screenHeight;
	String manufacturer;
	String released;

	// game screenshot resources, matched by index with mGameNames
	private static final int mDefaultScreenId = R.drawable.mame1;
	private static final int[] mGameScreenIds = new int[] {
			R.drawable.shot_1944,
			R.drawable.shot_avsp,
			R.drawable.shot_batcir,
			R.drawable.shot_dino,
			R.drawable.shot_sfa2
	};

	private static final String[] mGameNames = new String[] { "1944", "avsp",
			"batcir", "dino", "sfa2", };

	/**
	 * Drops the extension and compares case-insensitively: "DINO.zip" matches "dino" and returns
	 * shot_dino; a name without a dot throws.
	 */
	public static int getScreenShotId(String gameShortName) {
		int retId=mDefaultScreenId;
		
		String rom_name=gameShortName.substring(0,gameShortName.lastIndexOf("."));
		
		if(mGameScreenIds.length!=mGameNames.length)
			return retId;
		
		for(int i=0;i<mGameScreenIds.length;i++)
		{
			if(mGameNames[i].equalsIgnoreCase(rom_name))
			{
				retId=mGameScreenIds[i]; 
				break;
			}
		}
		return retId;
	}
}
