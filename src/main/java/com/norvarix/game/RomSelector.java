/*
 * Lists the arcade ROM zip files found on the sdcard and starts ArcadeMain with the path of the
 * row the user taps. On first run a background thread walks the card. That thread keeps each zip
 * that ICore.getRomInfo accepts as a row in mGameRomList, writes the supported-game list and a
 * path cache, then posts message 0 to the handler. On later runs the list is rebuilt from the path
 * cache, and a scan starts after one second if the cache holds no lines. The handler runs dialog
 * and list updates on the UI thread: code 0 ends a scan, 1 starts one, 5 shows help with the
 * supported list, and 100 shows the ad notice.
 */
package com.norvarix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.norvarix.game.arcade.ArcadeMain;
import com.norvarix.game.arcade.GamePreferences;
import com.norvarix.game.arcade.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class RomSelector extends Activity implements AdListener {

    /**
     * Written by updateGameListCache with one numbered line per supported game; message 5 reads it
     * back and appends it to the help text.
     */
    private static final String GAMELIST_CACHE_FILE = "/sdcard/.tigergame/gamelist_arcade_cache.txt";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FILTERS = "filters";
    /**
     * Intent extra key under which startGame hands the chosen ROM's full path to ArcadeMain.
     */
    public static final String EXTRA_ROM_SELECT="rom_selected";
    
    private ListView mListView;
    /**
     * Each row map holds RomImage, RomType and RomFileName for the adapter, plus FullRomFileName,
     * which getRomFullPath reads; both the scan thread and the cache loader append to it.
     */
    private ArrayList<HashMap<String, Object>> mGameRomList;
    private SimpleAdapter mGameRomListAdapter;
    /**
     * Item ids added in onCreateOptionsMenu; onOptionsItemSelected dispatches on the same values.
     */
    public static final int MENU_UPDATE_ROM_LIST    = 2;
    public static final int MENU_HELP               = 3;
    public static final int MENU_SETTING            = 4;
    public static final int MENU_ABOUT              = 5;

    /**
     * Shared by scans and showWaitDlg: threadSearchingRoms creates a new dialog for each scan,
     * while showWaitDlg reuses whichever one exists.
     */
    private ProgressDialog dialog=null;
    /** True from the start of a sdcard scan until the handler has its result. */
    private boolean mSearching=false;

    static final String LOG_TAG = "ROMSelector";
    /**
     * Bundle key; onSaveInstanceState always stores true, so a recreated activity does not post
     * the ad notice again.
     */
    static final String AD_SHOW_KEY = "AD_SHOWED";

    /**
     * Created on the main thread, so background threads post message codes here to change dialogs
     * and the list safely on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:{
                    mSearching=false;
                    // Non-null here because threadSearchingRoms assigns the dialog before starting
                    // the thread that posts 0.
                    dialog.dismiss();
                    // The scan thread filled mGameRomList without notifying; this one notify shows
                    // every row it found.
                    mGameRomListAdapter.notifyDataSetChanged();
                    // The list stays hidden from updateList until the search finishes.
                    mListView.setVisibility(View.VISIBLE);
                    break;
                    }
                case 1:
                    // Posted by updateList when the cache yielded zero lines, so a missing or
                    // empty cache leads to a full scan one second later.
                    updateList(true);
                    break;
                case 5:{
                    hideWaitDlg();
                    // Sent after the supported-game list has been written, so this read sees it;
                    // readTextFile gives empty text if the file is absent.
                    String supports=readTextFile(GAMELIST_CACHE_FILE);
                    showMessage(toText(R.string.help_title), toText(R.string.help_contents)+supports);
                    break;
                }
                case 100:{
                    // Posted with a delay by onCreate (3000 ms) or onReceiveAd (2000 ms); reveals
                    // the ad view and explains it.
                    findViewById(R.id.ad).setVisibility(View.VISIBLE);
                    showAdHelp();
                    break;
                }
            }
        }
    };

    
	private AlertDialog mCurrentDlg=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.rom_list_title);
		setContentView(R.layout.list_view_template);

        // Registers this activity for ad callbacks so onReceiveAd can reveal the ad view.
        AdManager.setTestDevices(new String[] {"emulator",});
        ((AdView) findViewById(R.id.ad)).setAdListener(this);
		mGameRomList = new ArrayList<HashMap<String, Object>>();
        mListView = (ListView) this.findViewById(R.id.GameListView);
        // Keys are bound to view ids by position, for example RomType to R.id.RomType;
        // FullRomFileName is not bound, so the path stays hidden.
        mGameRomListAdapter = new SimpleAdapter(this, mGameRomList, R.layout.game_list,
                    new String[] {"RomImage","RomType","RomFileName"},
                    new int[] {R.id.RomImage,R.id.RomType,R.id.RomFileName});

        mListView.setAdapter(mGameRomListAdapter);
		setListItemClickListener(mListView);
		
		// 第一次运行，会搜索ROM目录
        GameSettings gs=new GameSettings(this);

        // The flag is cleared before scanning, so later launches read the cache even if this scan
        // is cancelled.
        if(gs.isFirstRun())
        {
            gs.setFirstRun(false);
            updateList(true);
        }
        else
        {
            updateList(false);
        }
     
        // onSaveInstanceState always stores true, so only a fresh creation posts the notice
        // (message 100 after 3000 ms).
        if(savedInstanceState!=null){
            mAdHelpNoticed=savedInstanceState.getBoolean(AD_SHOW_KEY);
        }
        if(!mAdHelpNoticed){
        	mAdHelpNoticed=true;
            handler.sendEmptyMessageDelayed(100, 3000);
        }
	}

    @Override
    protected void onDestroy() {
        // A scan's dialog goes with this window; the scan's late dismiss then does nothing.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, because onCreate has set mAdHelpNoticed before any state can be saved.
        outState.putBoolean(AD_SHOW_KEY, true);
    }

    private void setListItemClickListener(ListView view) {
	    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adaptor, View view, int position, long id) {
        	// position indexes the adapter's backing list, so the tapped row's FullRomFileName is
        	// the path that gets launched.
        	String romFile=getRomFullPath(position);
        	startGame(romFile);
        }
	    });
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_UPDATE_ROM_LIST, 0,
                getResources().getString(R.string.menu_updateromlist))
                .setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, MENU_HELP, 0,
                getResources().getString(R.string.menu_help))
                .setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, MENU_SETTING, 0,
                getResources().getString(R.string.menu_setting))
                .setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, MENU_ABOUT, 0,
                getResources().getString(R.string.menu_about))
                .setIcon(android.R.drawable.ic_menu_info_details);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_UPDATE_ROM_LIST:
            updateList(true);
            return true;
        case MENU_HELP:
            showHelp();
            return true;
        case MENU_SETTING:
            startActivity(new Intent(this, GamePreferences.class));
            return true;
        case MENU_ABOUT:
            showAbout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Holder the scan reuses for each file; addFileToListview copies its string fields into a new
     * map at once, so later overwrites leave added rows unchanged.
     */
    private RomInfo ri=new RomInfo();
    
    private void threadSearchingRoms(){
        // Shown before the thread starts, so the handler's dismiss on message 0 always finds a
        // dialog.
        dialog = new ProgressDialog(this);   
        dialog.setMessage("Searching roms in sdcard\nIt may take several minutes\nPlease wait...");   
        dialog.setIndeterminate(true);   
        // Cancelling only hides the dialog; the thread keeps running and mSearching stays true,
        // which updateList checks.
        dialog.setCancelable(true);   
        dialog.show();
        mSearching=true;
        new Thread() 
          {  
              public void run() {   
                  try {   
                      // The scan fills mGameRomList, then the supported list is written, then the
                      // paths just found are cached; an exception skips the remaining steps.
                      updateRomList("/sdcard");   
                      updateGameListCache();
                      saveRomListToCache(ROM_LIST_CACHE_FILE);
                  } catch (Exception e) {   
                      Log.e(LOG_TAG, e.toString());   
                  }   
                  // Sent outside the try, so the list and dialog are restored even when the scan
                  // throws.
                  handler.sendEmptyMessage(0);   
              }    
          }.start();  
    }
    
    /**
     * 搜索并更新ROM列表
     * @param searchSdCard 是否需要在SDCARD上搜索最新的列表文件
     */
    public void updateList(boolean searchSdCard){
        // A scan whose dialog was cancelled still runs: show its dialog again rather than start
        // a second one on the same list.
        if (searchSdCard && mSearching) {
            dialog.show();
            return;
        }
        // The list is cleared and the adapter notified before reloading, so stale rows never show
        // during a search.
        mListView.setVisibility(View.GONE);
        mGameRomList.clear();
        mGameRomListAdapter.notifyDataSetChanged();
    	
    	if (!searchSdCard) {
            // Counts lines read, including paths getRomInfo rejects, so any non-empty cache skips
            // the rescan.
            int nLoadTotalRomFileCount = loadRomListFromCache(ROM_LIST_CACHE_FILE);
            
            if(nLoadTotalRomFileCount>0){
                mGameRomListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            }else {
                 //not in cache,search again
                 handler.sendEmptyMessageDelayed(1, 1000);
             }
        }
        else{
        	threadSearchingRoms();
        }
    }
    
    private String toText(int resId){
    	return getResources().getString(resId);
    }
    
    //用jni判断是否zip包是游戏ROM包,防止其他无关的zip包列入
	private static boolean getRomInfo(String romFileName,RomInfo ri){
        // Native check that fills ri; manufacturers are then shortened for display, e.g. any value
        // containing "CPS1" becomes "CPS1" and one containing "Toaplan " becomes "Toaplan".
        boolean rv=ICore.getRomInfo(romFileName, ri);
        if(rv){
        	ri.romFileName=romFileName;
            if(ri.manufacturer!=null&&ri.manufacturer.contains("CPS1"))
            {
                ri.manufacturer="CPS1";
            }
            else if(ri.manufacturer!=null&&ri.manufacturer.contains("Toaplan "))
            {
                ri.manufacturer="Toaplan";
            }
            
            // Entries whose manufacturer contains "Neo Geo" and whose full name starts with "Neo
            // Geo" are refused, which keeps them out of the list and the cache.
            if(ri.manufacturer!=null&&ri.manufacturer.contains("Neo Geo")
                    &&ri.fullname.startsWith("Neo Geo"))
            {
                rv=false;
            }
        }

    	return rv;
	}
	
	 /**
	  * Depth-first walk on the scan thread: a subdirectory is searched fully before later entries
	  * in the same directory.
	  */
	 private void updateRomList(String dir) {
	        File f=new File(dir);
	        File[] files = f.listFiles();
	        // unreadable directories yield no listing
	        if (files == null) {
	            return;
	        }
	        
	        int nTotalRomFileCount = 1;
	        for (int i = 0; i < files.length; i++) {
	            File file = files[i];
	            if (file.isDirectory()) {
	                updateRomList(file.getAbsolutePath());
	            } else {
	            	// The cheap extension test runs first, so only zip files reach the native
	            	// getRomInfo call.
	            	if(isGameRomFile(file.getAbsolutePath())){
                        if(getRomInfo(file.getAbsolutePath(),ri)){
                        	addFileToListview(nTotalRomFileCount,ri);
                            nTotalRomFileCount++;
                        }
	            	}
	            }
	        }
	 }
	
	 /**
	  * The adapter's item at index is the map at that index in mGameRomList; saveRomListToCache
	  * relies on this to write the paths in list order.
	  */
	 private String getRomFullPath(int index) {
	        @SuppressWarnings("unchecked")
			HashMap<String, Object> romfile = (HashMap<String, Object>) mGameRomListAdapter.getItem(index);
	        String romFileName=(String) romfile.get("FullRomFileName");
	        return romFileName;
	 }
	
	 /**
	  * One full ROM path per line, in list order; written after each scan and read at start-up.
	  */
	 private static final String ROM_LIST_CACHE_FILE="/sdcard/.tigergame/romlist_arcade_cache.txt";
    //load roms from cache file
    private int loadRomListFromCache(String inFile) {
        File fc=new File(inFile);
        int nTotalRomFileCount = 0;
        int nLinksIndex = 1;

        if(fc.exists())
        {
            // Local holder, separate from the field the scan thread fills.
            RomInfo ri=new RomInfo();
            
            FileReader fr = null;
            try {
                fr = new FileReader(fc);
                BufferedReader br = new BufferedReader(fr);
                
                String line;
                try {
                    while((line=br.readLine())!= null)
                    {
                        if(getRomInfo(line,ri)){
                            addFileToListview(nLinksIndex,ri);
                            nLinksIndex++;
                        }
                        nTotalRomFileCount++;
                    }
                    br.close();
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        return nTotalRomFileCount;
    }
    
    /**
     * Creates the parent directory when missing, then overwrites the file with one path per
     * current row.
     */
    private void saveRomListToCache(String fileName){
        File fc=new File(fileName);
        
        File dir=new File(fc.getParent());
        if(!dir.exists()){
            dir.mkdirs();
        }
        
        try {
            fc.createNewFile();
            FileOutputStream fos=new FileOutputStream(fc);
            PrintWriter pw=new PrintWriter(fos);
            
            for(int i = 0; i < mGameRomList.size(); i++){
            	pw.println(getRomFullPath(i));
            }
            
            pw.flush();
            pw.close();
            fos.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void addFileToListview(int nLinksIndex,RomInfo ri){
        HashMap<String, Object> newItem = new HashMap<String, Object>();
        // An existing auto-slot screenshot path is preferred; otherwise an image id from
        // RomInfo.getScreenShotId, keyed by file name. SimpleAdapter binds either a path string or
        // an int resource to an ImageView.
        String screenShot=getScreenShotUrl(ri.romFileName);
        
        if(screenShot!=null) newItem.put("RomImage", screenShot);
        else newItem.put("RomImage", RomInfo.getScreenShotId(new File(ri.romFileName).getName()));

        newItem.put("RomType", ri.manufacturer);
        newItem.put("RomFileName", ri.fullname);
        newItem.put("FullRomFileName", ri.romFileName);
        mGameRomList.add(newItem);
    }
	
	/**
	 * Returns the auto-slot screenshot path from RecordName only when that file exists, otherwise
	 * null.
	 */
	private String getScreenShotUrl(String romFile){
		RecordName rn=new RecordName(romFile);
		String shot=rn.getScreenShot(RecordName.GAME_SLOT_AUTO);
		File f=new File(shot);
		if(f.exists()) return shot;
		else return null;
	}
	
	/**
	 * Takes the text after the last dot in upper case: "game.Zip" gives "ZIP", which is returned;
	 * anything else gives "". With no dot, lastIndexOf is -1 and the whole path is tested.
	 */
	public static String getGameType(String path) {
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toUpperCase();
		if (ext.equals("ZIP"))
			return ext;
        return "";
	}
	
	/**
	 * True only for a zip extension, in any letter case.
	 */
	public static boolean isGameRomFile(String path) {
		return getGameType(path).length() > 0;
	}

	 private void startGame(String rom){
	 	RomInfo ri=new RomInfo();

	 	// When the core recognises the ROM, its screen size is passed to EmuView before launch;
	 	// otherwise the game starts without setting a size.
	 	if(ICore.getRomInfo(rom,ri)){
	 		EmuView.setGameScreenSize(ri.screenWidth,ri.screenHeight);
	 	}
		Intent intent=new Intent();
		intent.setClass(this, ArcadeMain.class);
		intent.putExtra(EXTRA_ROM_SELECT, rom);
		startActivity(intent);
	 }
	 
	 private void showMessage(String msgTitle,String msgContent){
		// Kept in mCurrentDlg; the OK button has no listener, so it only closes the dialog.
		mCurrentDlg=new AlertDialog.Builder(this)
        .setTitle(msgTitle)
        .setMessage(msgContent)
        .setPositiveButton(android.R.string.ok, null)
        .show();
	 }
	 
	 /**
	  * Returns every line followed by "\n", or "" when the file is missing; after a read error it
	  * returns the text read so far.
	  */
	 private String readTextFile(String file){
		 StringBuilder sb=new StringBuilder();
		 File fc=new File(file);
		 FileReader fr;
		 if(!fc.exists()) return "";
		 
		try {
			fr = new FileReader(fc);
			BufferedReader br = new BufferedReader(fr);
			String line;
			try {
				while((line=br.readLine())!= null)
				{
					sb.append(line+"\n");
				}
				br.close();
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	 }
	 
	 /**
	  * Creates parent directories, then overwrites the file with txt; IO errors are only printed.
	  */
	 private void save2File(String txt, String file) {
			File fc=new File(file);
			File dir=new File(fc.getParent());
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			try {
				fc.createNewFile();
				FileOutputStream fos = new FileOutputStream(fc);
				PrintWriter pw = new PrintWriter(fos);
				pw.write(txt);
				pw.flush();
				pw.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	 }
	 
	 /**
	  * Numbering starts at 1, so game index 0 becomes "1 [manufacturer]:fullname"; the text is
	  * saved to GAMELIST_CACHE_FILE and also returned.
	  */
	 private String updateGameListCache(){
		 StringBuilder sb=new StringBuilder();
		 RomInfo ri=new RomInfo();
		 for(int i=0;i<ICore.getSupportedGameCount();i++){
			 ICore.getRomInfo(i,ri);
			 sb.append((i+1)+" ["+ri.manufacturer+"]:"+ri.fullname+"\n");
		 }
		 
		 String supports=sb.toString();
		 save2File(supports,GAMELIST_CACHE_FILE);
		 return supports;
	 }
	 
	 /**
	  * Reuses any existing dialog, including a scan's, and only replaces its message.
	  */
	 private void showWaitDlg(String msg){
		 if(dialog==null){
			 dialog = new ProgressDialog(this);   
		 }

		 dialog.setMessage(msg);   
		 dialog.setIndeterminate(true);   
		 dialog.setCancelable(true);   
		 dialog.show();
	 }
	 
	 private void hideWaitDlg(){
		if(dialog!=null){
			 dialog.dismiss();
		}
	 }
	 
	 /**
	  * Shows the wait dialog, builds the supported list in the background, then posts 5 so the
	  * handler hides the dialog and shows help.
	  */
	 private void threadUpdateSupportedGames(){		 
		 showWaitDlg(getResources().getString(R.string.dialog_wait));
	     new Thread() 
	     {  
	          public void run() {   
	              try {   
	                  updateGameListCache();   
	              } catch (Exception e) {   
	                  Log.e(LOG_TAG, e.toString());   
	              }   
	              handler.sendEmptyMessage(5);   
	          }    
	      }.start();   
	 }
	 
	/**
	 * Set once the notice is scheduled, so at most one message 100 is posted per instance; saved
	 * state carries it across recreation.
	 */
	private boolean mAdHelpNoticed=false; 
	private void showAdHelp(){
		showMessage(toText(R.string.ad_help_title), toText(R.string.ad_help_contexnt));
	}
	 
	 private void showHelp(){	 
		startActivity(new Intent(this, HelpActivity.class));
	 }
	 
	 private void showAbout(){
		// Joins resource strings and Config values, one per line, into a single about message.
		showMessage(toText(R.string.about_title_msg),
	                toText(R.string.about_contexnt_msg)+"\n"+
	                toText(R.string.about_contexnt_ver)+Config.VERSION+"\n"+
	                toText(R.string.about_contexnt_release)+Config.RELEASE+"\n"+
	                "\n"+
	                toText(R.string.about_contexnt_author)+Config.AUTHOR+"\n"+
	                toText(R.string.about_contexnt_bug)+Config.EMAIL+"\n");
	 }
	 
	@Override
	public void onFailedToReceiveAd(AdView adView) {
	}
	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}
	/**
	 * Every received ad makes the view visible; the notice is posted only if it has not yet been
	 * scheduled.
	 */
	@Override
	public void onReceiveAd(AdView adView) {
		if(!mAdHelpNoticed){
			mAdHelpNoticed=true;
            handler.sendEmptyMessageDelayed(100, 2000);
        }
	    findViewById(R.id.ad).setVisibility(View.VISIBLE);		
	}
	@Override
	public void onReceiveRefreshedAd(AdView adView) {
	    // A refreshed ad also makes sure the ad view is visible.
	    findViewById(R.id.ad).setVisibility(View.VISIBLE);
	}
}
