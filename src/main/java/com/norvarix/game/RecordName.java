/*
 * Derives the file paths tied to one ROM's save states and answers questions about those files.
 * changeRomFile, which the constructor calls, must run before any getter, since it sets both base
 * paths: one under ROOT_DIR built from the ROM's file name without extension, and an older one
 * beside the ROM itself. Slot keys are 0 for the auto save and 1 to 4 for numbered slots. Saves
 * end in "-<key>.sav" and screenshots in "-<key>.png". The record-version file sits at one fixed
 * path shared by all ROMs.
 */
package com.norvarix.game;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class RecordName {
	private static final String LOG_TAG = "GBA_RECORD";
	public static final int GAME_SLOT_NONE = -1;
	public static final int GAME_SLOT_AUTO = 0;
	public static final int GAME_SLOT_1 = 1;
	public static final int GAME_SLOT_2 = 2;
	public static final int GAME_SLOT_3 = 3;
	public static final int GAME_SLOT_4 = 4;
	public static final int GAME_SLOT_MIN = 0;
	public static final int GAME_SLOT_MAX = 4;

	// 存档版本号，存放在VERSION_FILE中
	public final static int VERSION = 2;
	private final static String VERSION_FILE = "/sdcard/.gvba/.record_version";

	/**
	 * Creates ROOT_DIR and any missing parents; the result of mkdirs is not checked.
	 */
	public static void PrepareFolders()
	{
		File roms_dir = new File(Environment.getExternalStorageDirectory()+"/.tigergame");
		if(!roms_dir.exists())
			roms_dir.mkdirs();
	}
	
	// 存档相关的文件放在外部存储的.tigergame目录下
	public static String ROOT_DIR()
	{
		return Environment.getExternalStorageDirectory()+"/.tigergame";
	}
	
	public RecordName(String rom){
		changeRomFile(rom);
	}
	
	// 游戏内容截图文件，与key的取值是对应的
	public String getScreenShot(int key)
	{
		// For ROM "/x/dino.zip" and key 2 this gives ROOT_DIR + "/dino-2.png".
		return mRootPathFile + "-" + key + ".png";
	}

	private String getScreenShotOld(int key)
	{
		return mRootPathFileOld + "-" + key + ".png";
	}
	
	/**
	 * Returns an empty string when the save is missing or empty, otherwise its last-modified time
	 * as Date.toString in the device's default time zone.
	 */
	public String getRecordTime(int key){
		String t = "";
		File f = new File(getRecordFile(key));
		if(f.exists() && f.length()>0){
			Date d = new Date(f.lastModified());
			t = d.toString();
		}
		return t;
	}
	
	/**
	 * Keys above the slot range are not rejected: 7 gives "SLOT 7".
	 */
	public String getSlotName(int key){
		if(key<GAME_SLOT_MIN)
			return "UNKNOWN";
			
		if(key==GAME_SLOT_AUTO)
			return "AUTO SAVE";
		else
			return "SLOT "+key;
	}
	
	/**
	 * A zero-length file counts as absent, here and in the three checks below.
	 */
	public boolean isExist(int key){
		File f = new File(getRecordFile(key));
		boolean exist = (f.exists() && f.length()>0);
		return exist;
	}
	public boolean isExistOld(int key){
		File f = new File(getRecordFileOld(key));
		boolean exist = (f.exists() && f.length()>0);
		return exist;
	}
	
	public boolean hasScrenshot(int key)
	{
		File f = new File(getScreenShot(key));
		boolean exist = (f.exists() && f.length()>0);
		return exist;
	}

	public boolean hasScrenshotOld(int key)
	{
		File f = new File(getScreenShotOld(key));
		boolean exist = (f.exists() && f.length()>0);
		return exist;
	}
	
	
	// 格式化存档名字，例如 <ROOT_DIR>/<rom>-1.sav
	// key 0:auto save 1~4:slot
	public String getRecordFileCFormat(){
		// Leaves the key as a literal %d for later printf-style substitution.
		return mRootPathFile + "-" + "%d" +".sav";
	}
	
	public String getRecordFile(int key){
		return mRootPathFile + "-" + key +".sav";
	}

	private String getRecordFileOld(int key){
		return mRootPathFileOld + "-" + key +".sav";
	}
	private String mRootPathFile; //存放到ROOT_DIR下
	private String mRootPathFileOld; //存放跟ROM目录在相同目录
	private String mRomFileName;

	/**
	 * Uses only the name part of the path, so the directory is dropped; the name must contain a
	 * dot, or substring(0, -1) throws.
	 */
	private String getRootPathFile(String romFile){
		Log.d(LOG_TAG,"rootpathfile , romFile="+romFile);
		if(romFile.length()==0)
			return "";
		File c = new File(romFile);
		String f = c.getName();
		return ROOT_DIR()+"/"+f.substring(0, f.lastIndexOf("."));		
	}
	/**
	 * Keeps the ROM's directory and cuts only the extension: "/x/dino.zip" becomes "/x/dino".
	 */
	private String getRootPathFileOld(String romFile){
		if(romFile.length()==0)
			return "";
		return romFile.substring(0, romFile.lastIndexOf("."));
	}

	public void changeRomFile(String romFile){
		mRomFileName = romFile;
		mRootPathFile = getRootPathFile(mRomFileName);
		mRootPathFileOld = getRootPathFileOld(mRomFileName);
	}
	// 获取存档版本，如果没有返回-1
	public int getRecordVersion() {
		int ver = 0;
		File fc = new File(VERSION_FILE);
		if (!fc.exists()) {
			ver = -1;
		}else{
			try {
				FileReader fr = new FileReader(fc);
				BufferedReader br = new BufferedReader(fr);
				try {
					String ver_text = br.readLine();
					// An empty or non-numeric first line counts as no version, -1. An IOException
					// while reading leaves ver at 0.
					ver = Integer.parseInt(ver_text);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					ver = -1;
				} finally {
					// Closing in finally frees the reader even when parsing fails; a close error
					// is caught by the outer handler after ver is already set.
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ver;
	}

	/**
	 * Writes the number and a newline, replacing any earlier content; failures are only printed,
	 * so callers get no signal.
	 */
	public void setRecordVersion(int version) {
		File fc = new File(VERSION_FILE);
		File d = new File(fc.getParent());
		if(!d.exists())
			d.mkdirs();
		
		try {
			fc.createNewFile();
			FileOutputStream fos;

			fos = new FileOutputStream(fc);
			PrintWriter pw = new PrintWriter(fos);

			pw.println("" + version);
			pw.flush();

			pw.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only the save under ROOT_DIR; its screenshot and any file beside the ROM stay, and
	 * the delete result is ignored.
	 */
	public void deleteRecord(int key){
		File sf = new File(getRecordFile(key));
		sf.delete();
	}
}
