/*
 * Shows the save slots of one ROM and returns the slot the user taps. The caller passes the mode
 * (save or load) and the ROM path as extras; onCreate binds an adapter to mRecordList, then a
 * worker thread fills that list with one row per slot while a progress dialog runs. The handler,
 * on the UI thread, closes the dialog, refreshes the adapter and shows the list. A tap ends the
 * activity with RESULT_OK and the slot number in the "SLOT" extra.
 */
package com.norvarix.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norvarix.game.arcade.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 根据游戏对应的1~4,AUTO给出游戏相应的数据和图片，
 * listviewitem包含存档图片、存档名字（1~4,Auto）、存档时间、相应游戏界面的截图
 * make sure the Path EXIST!!!
 */
public class RecordSlot extends Activity {
	/**
	 * Filled by the worker thread and read by the adapter only after the handler's
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mRecordList;
	private SimpleAdapter mListAdapter;
	private ListView mListView;
	static final String LOG_TAG = "RECORD_SLOT";

	public static final String ROM_FILE_KEY = "ROM_FILE";
	private String mRomFile = "";
	public static final String DIAG_MODE_KEY = "DIAG_MODE";
	public static final int DIAG_MODE_SAVE = 1;
	public static final int DIAG_MODE_LOAD = 2;
	static final int DIAG_MODE_NONE = 0;

	private RecordName mRecord;
	private int mDiagMode = DIAG_MODE_NONE;

	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.record_slot);

		Intent myIntent = getIntent();

		// Without the extra the mode stays NONE and the check below ends the activity.
		if (myIntent.hasExtra(DIAG_MODE_KEY))
			mDiagMode = myIntent.getIntExtra(DIAG_MODE_KEY, DIAG_MODE_NONE);
		if ((mDiagMode != DIAG_MODE_SAVE) && (mDiagMode != DIAG_MODE_LOAD)) {
			Log.e(LOG_TAG, "no diag mode (save/load). Quit");
			finish();
		}

		if (myIntent.hasExtra(ROM_FILE_KEY)) {
			mRomFile = myIntent.getStringExtra(ROM_FILE_KEY);
		} else {
			Log.e(LOG_TAG, "None ROM file provided. Quit");
			finish();
		}

		if (mDiagMode == DIAG_MODE_SAVE)
			setTitle(R.string.title_savegame);
		else
			setTitle(R.string.title_loadgame);

		mRecord = new RecordName(mRomFile);

		mListView = (ListView) findViewById(R.id.RecordSlotView);
		mRecordList = new ArrayList<HashMap<String, Object>>();
		// Each row map feeds three views; ItemImage holds either a screenshot path string or a
		// drawable id.
		mListAdapter = new SimpleAdapter(getApplicationContext(), mRecordList,
				R.layout.record_listitems, new String[] { "ItemImage",
						"ItemTitle", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });

		mListView.setAdapter(mListAdapter);

		setListItemClickListener(mListView);

		threadLoadRecord();
	}

	// use thread for ProgressDialog since the loading is time consuming
	private void threadLoadRecord() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		// Hidden here on the UI thread, before the worker fills the list; the handler shows it.
		mListView.setVisibility(View.GONE);

		// Errors are only logged and the message is sent regardless, so the dialog always closes.
		new Thread() {
			public void run() {
				try {
					updateListView(mListView);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.toString());
				}

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void updateListView(ListView list) {
		HashMap<String, Object> map;
		// Save mode lists slots 1 to 4 (four rows); load mode also lists the auto slot, giving
		// rows for 0 to 4.
		int slot_begin=RecordName.GAME_SLOT_MIN;
		if (mDiagMode == DIAG_MODE_SAVE)
			slot_begin = RecordName.GAME_SLOT_1;

		for (int i = slot_begin; i <= RecordName.GAME_SLOT_MAX; i++) {
			map = new HashMap<String, Object>();

			if (mRecord.isExist(i)) {
				map.put("ItemTitle", mRecord.getSlotName(i));
				map.put("ItemText", mRecord.getRecordTime(i));
				if (mRecord.hasScrenshot(i))
					map.put("ItemImage", mRecord.getScreenShot(i));
				else
					map.put("ItemImage", R.drawable.mame1);
			} else {
				map.put("ItemTitle", mRecord.getSlotName(i));
				map.put("ItemText", "EMPTY");
				map.put("ItemImage", R.drawable.mame1);
			}
			mRecordList.add(map);
		}
	}

	/**
	 * Created while the activity is built on the main thread, so its messages run there, where
	 * adapter and view changes are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null)
					dialog.dismiss();

				mListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	void setListItemClickListener(ListView l) {
		l.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adaptor, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Rows start at the first listed slot, so in save mode row 0 maps to slot 1, while
				// in load mode row 0 is the auto save, 0.
				intent.putExtra("SLOT", mDiagMode == DIAG_MODE_SAVE ? (position + 1)
						: position);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
