/*
 * Keeps game save data as string key/value pairs in named slots ("User_<n>"), mirrors them into
 * the Whispersync cloud store, and also reports achievement progress and opens the achievements
 * overlay. init registers this singleton with the games client, and initWhisperSync installs a
 * cloud-data listener and copies every cloud map into the in-memory slots. Getters and setters
 * touch only the current slot; saveData pushes that slot into its cloud map, and flush sends
 * pending changes. The first cloud arrival with no choice made shows a local-or-global dialog,
 * whose answer goes into the static state; after that, arrivals go straight to resolveConflicts
 * keeping local values.
 */
package com.pelvotia.gamelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.amazon.ags.html5.overlay.PopUpPrefs;
import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WhisperSyncWrapper implements AmazonGamesCallback
{
	/**
	 * Key in GameActivity's key/value store: set true while incoming cloud data waits for the
	 * player's choice, and reset to false by init and by resolveConflicts whenever it does not
	 * restart the app.
	 */
	public  static final String INCOMING_CLOUD_DATA = "INCOMING_CLOUD_DATA";

	private static final String TAG = "WhisperSyncWrapper";

	/**
	 * Values for state; only the dialog buttons move it off STATE_UNDEFINED, and once it is off,
	 * the choice dialog is never shown again.
	 */
	private static final byte  STATE_UNDEFINED      = -1;
	private static final byte  STATE_USE_LOCAL_DATA = 0;
	private static final byte  STATE_USE_GLOBAL_DATA = 1;

	/**
	 * Eagerly built singleton; init acts only on its first call, guarded by mActivity being null.
	 */
	private static final WhisperSyncWrapper instance = new WhisperSyncWrapper();

	/**
	 * Slot id to slot contents; entries come from setCurrentSlot and from the cloud map keys, and
	 * none are removed here.
	 */
	private Map<String, Slot>    mSlots;
	private String               mCurrentSlot;
	private Activity             mActivity;
	private GameDataMap          mGameDataMap;
	/**
	 * Non-null while a choice dialog is pending, so repeated cloud events do not stack dialogs;
	 * each button handler sets it back to null.
	 */
	private AlertDialog.Builder  mDlg;
	private AmazonGamesClient mAmazonGamesClient;
	private static byte state = STATE_UNDEFINED; // 0 - use local data, 1 - use global data
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the singleton; the
	 * toast in showAchievementsOverlay is posted to it.
	 */
	private Handler 				mHandler = new Handler();

	public static WhisperSyncWrapper getInstance()
	{
		return instance;
	}


	/**
	 * Order matters: mSlots must exist before setCurrentSlot(0) writes into it, and that call's
	 * saveData returns early because mGameDataMap is still null; cloud data is only read by
	 * initWhisperSync afterwards.
	 */
	public void init(final Activity activity)
	{
		if (mActivity == null)
		{
			GameActivity.getInstance().setKeyValue(INCOMING_CLOUD_DATA, false);

			mSlots = new HashMap<String, Slot>();

			setCurrentSlot(0);

			mActivity = activity;
			Log.d(TAG, "Calling AmazonGamesClient initialize");
			AmazonGamesClient.initialize(activity, this, EnumSet.of(AmazonGamesFeature.Whispersync, AmazonGamesFeature.Achievements));
			initWhisperSync();
		}
	}


	private void initWhisperSync()
	{
		Log.d(TAG, "Calling WhispersyncClient initialize");
		AmazonGamesClient.getWhispersyncClient().setWhispersyncEventListener(new WhispersyncEventListener()
		{
			@Override
			public void onNewCloudData()
			{
				// Once a choice exists, new data is merged with local values winning, whichever
				// button was pressed.
				if (state != STATE_UNDEFINED)
				{
					resolveConflicts(false, true);
				}
				else
				{
					GameActivity.getInstance().setKeyValue(INCOMING_CLOUD_DATA, true);
					showChooseDialog();
				}
			}


			@Override
			public void onDataUploadedToCloud()
			{
				// The cloud now holds this device's own data: nothing came in to merge or choose.
			}
		});

		// Fetched once; saveData and resolveConflicts reuse this same map.
		if (mGameDataMap == null)
		{
			mGameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
		}

		// restore slots from whispersync
		for (String mapKey : mGameDataMap.getMapKeys())
		{
			// Each top-level cloud map key becomes a slot id; cloud strings overwrite same-named
			// local values, and local keys absent from the cloud stay as they are.
			GameDataMap whispersyncPlayerMap = mGameDataMap.getMap(mapKey);

			// restore slot
			if (!mSlots.containsKey(mapKey))
			{
				mSlots.put(mapKey, new Slot(mapKey));
			}

			Slot slot = mSlots.get(mapKey);

			// restore attributes
			for (String key : whispersyncPlayerMap.getDeveloperStringKeys())
			{
				SyncableDeveloperString syncString = whispersyncPlayerMap.getDeveloperString(key);
				slot.mObjMap.put(key, syncString.getValue());
			}
		}

		Log.d(TAG, "WhispersyncClient initialize complete");
		// Posted after the slots are filled, so listeners can read data straight away.
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("whispersyncInitComplete", null), 0);
	}


	public void release()
	{
		//clean up
		AmazonGamesClient.release();
		AmazonGamesClient.shutdown();
	}


	@Override
	public void onServiceNotReady(AmazonGamesStatus status)
	{
		Log.d(TAG, "GameCircle not ready " + status);
	}


	@Override
	public void onServiceReady(AmazonGamesClient amazonGamesClient)
	{
		Log.d(TAG, "GameCircle ready");
		// Achievement calls check this field; until this callback runs they do nothing, or show
		// the toast.
		mAmazonGamesClient = amazonGamesClient;
		PopUpPrefs.INSTANCE.disable();
	}


	public void setCurrentSlot(int idx)
	{
		// For example idx 2 gives "User_2"; a missing slot starts empty, and saveData then writes
		// it out, so an empty new slot clears that cloud map's strings.
		mCurrentSlot = "User_" + idx;
		if (!mSlots.containsKey(mCurrentSlot))
		{
			mSlots.put(mCurrentSlot, new Slot(mCurrentSlot));
		}

		saveData();
	}


	public void updateCRC32()
	{
		// not used at this moment
	}


	public String getStringData(String key)
	{
		// All four getters return the raw stored string, or null for an unknown key or missing
		// slot; parsing is left to the caller.
		return mSlots.containsKey(mCurrentSlot) ? mSlots.get(mCurrentSlot).mObjMap.get(key) : null;
	}


	public String getIntData(String key)
	{
		return mSlots.containsKey(mCurrentSlot) ? mSlots.get(mCurrentSlot).mObjMap.get(key) : null;
	}


	public String getDoubleData(String key)
	{
		return mSlots.containsKey(mCurrentSlot) ? mSlots.get(mCurrentSlot).mObjMap.get(key) : null;
	}


	public String getBoolData(String key)
	{
		return mSlots.containsKey(mCurrentSlot) ? mSlots.get(mCurrentSlot).mObjMap.get(key) : null;
	}


	public void setStringData(String key, String value)
	{
		// Setters rely on the current slot existing, which setCurrentSlot ensures, and only change
		// memory until saveData runs; setIntData stores 5 as "5", setBoolData stores "1" or "0".
		mSlots.get(mCurrentSlot).mObjMap.put(key, value);
	}


	public void setIntData(String key, int value)
	{
		mSlots.get(mCurrentSlot).mObjMap.put(key, Integer.toString(value));
	}


	public void setDoubleData(String key, double value)
	{
		mSlots.get(mCurrentSlot).mObjMap.put(key, Double.toString(value));
	}


	public void setBoolData(String key, boolean value)
	{
		mSlots.get(mCurrentSlot).mObjMap.put(key, value ? "1" : "0");
	}


	public void saveData()
	{
		if (mGameDataMap == null)
		{
			return;
		}

		// No cloud map for the current slot means nothing is written.
		GameDataMap whispersyncPlayerMap = mGameDataMap.getMap(mCurrentSlot);
		if (whispersyncPlayerMap == null)
		{
			return;
		}

		int attrs = 0;
		if (mSlots.containsKey(mCurrentSlot))
		{
			attrs = mSlots.get(mCurrentSlot).mObjMap.size();
		}
		// Three paths by attribute count: 0 clears every cloud string, 1 to 9 pushes every local
		// entry and clears the cloud keys the slot no longer holds, and 10 or more pushes every
		// local entry, creating cloud strings for new keys.
		if (attrs == 0)
		{
			// cleanup data
			for (String key : whispersyncPlayerMap.getDeveloperStringKeys())
			{
				SyncableDeveloperString whispersyncString = whispersyncPlayerMap.getDeveloperString(key);
				whispersyncString.setValue(null);
			}
		}
		else if (attrs < 10)
		{
			// update known attributes, clear the rest
			Map<String, String> objMap = mSlots.get(mCurrentSlot).mObjMap;
			Set<String> keys           = mSlots.get(mCurrentSlot).mObjMap.keySet();

			// Example: local {a, b, c} and cloud keys {a, d}: this loop updates a and nulls d,
			// then the next loop writes a, b and c.
			for (String key : whispersyncPlayerMap.getDeveloperStringKeys())
			{
				SyncableDeveloperString whispersyncString = whispersyncPlayerMap.getDeveloperString(key);
				if (keys.contains(key))
				{
					whispersyncString.setValue(objMap.get(key));
				}
				else
				{
					whispersyncString.setValue(null);
				}
			}
			// Local keys that the cloud map does not hold yet get their cloud strings here.
			for (String key : keys)
			{
				whispersyncPlayerMap.getDeveloperString(key).setValue(objMap.get(key));
			}
		}
		else
		{
			// save data to client
			Set<Map.Entry<String, String>> set = mSlots.get(mCurrentSlot).mObjMap.entrySet();
			Iterator<Map.Entry<String, String>> i = set.iterator();

			while( i.hasNext() )
			{
				Map.Entry<String, String> val = i.next();
				SyncableDeveloperString whispersyncString = whispersyncPlayerMap.getDeveloperString(val.getKey());
				whispersyncString.setValue(val.getValue());
			}
		}
	}


	public void clearData()
	{
		// Empties memory only; the cloud strings are cleared by the next saveData through its
		// zero-attribute path.
		if (mSlots.containsKey(mCurrentSlot))
		{
			mSlots.get(mCurrentSlot).clear();
		}
	}


	public void resolveConflicts(boolean useCloudVersion, boolean sendEvent)
	{
		// A progress dialog appears only when the running game takes cloud data, because that path
		// ends in a restart.
		if (GameActivity.IS_GAME_STARTED && useCloudVersion)
		{
			ProgressDialog.show(mActivity, "Please wait", "Applying changes. Application will be restarted...");
		}

		// restore slots from whispersync
		for (String mapKey : mGameDataMap.getMapKeys())
		{
			GameDataMap whispersyncPlayerMap = mGameDataMap.getMap(mapKey);

			// restore slot
			if (!mSlots.containsKey(mapKey))
			{
				mSlots.put(mapKey, new Slot(mapKey));
			}

			Slot slot = mSlots.get(mapKey);

			// restore attributes
			for (String key : whispersyncPlayerMap.getDeveloperStringKeys())
			{
				// Each cloud string gets one chosen value, written back to the string and to the
				// slot. Cloud mode takes the cloud value, null when the cloud has none, and marks
				// conflicts resolved. Local mode keeps the local value on conflict, gives null
				// when local is null but the cloud is not, and otherwise uses the slot's value, so
				// a key the slot lacks becomes null.
				SyncableDeveloperString syncString = whispersyncPlayerMap.getDeveloperString(key);
				if (useCloudVersion)
				{
					String val = null;
					if (syncString.inConflict())
					{
						val = syncString.getCloudValue();
						syncString.setValue(val);
						syncString.markAsResolved();
					}
					else
					{
						if (syncString.getCloudValue() == null)
						{
							val = null;
							syncString.setValue(null);
						}
						else if (syncString.getCloudValue() == null && syncString.getValue() != null)
						{
							val = null;
							syncString.setValue(null);
						}
						else
						{
							val = syncString.getCloudValue();
							syncString.setValue(syncString.getCloudValue());
						}
					}
					slot.mObjMap.put(key, val);
				}
				else
				{
					String val = null;
					if (syncString.inConflict())
					{
						val = syncString.getValue();
						syncString.setValue(val);
						syncString.markAsResolved();
					}
					else
					{
						if (syncString.getValue() == null && syncString.getCloudValue() != null)
						{
							val = null;
							syncString.setValue(null);
						}
						else
						{
							val = slot.mObjMap.get(key);
							syncString.setValue(val);
						}
					}
					slot.mObjMap.put(key, val);
				}
			}
		}

		if (GameActivity.IS_GAME_STARTED && useCloudVersion)
		{
			// Flushing first sends the resolved values to the cloud before the process restarts.
			flush();
			GameActivity.getInstance().restartApplication();
		}
		else
		{
			// Without a restart the pending flag is cleared here, and whispersyncDataLoaded goes
			// out only when sendEvent is true.
			GameActivity.getInstance().setKeyValue(INCOMING_CLOUD_DATA, false);
			if (sendEvent)
			{
				NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("whispersyncDataLoaded", null), 0);
			}
		}
	}


	private void showChooseDialog()
	{
		if (mDlg == null)
		{
			mDlg = new AlertDialog.Builder(mActivity);
			// Not cancelable, so the player must pick a button: global sets state to 1 and
			// resolves from the cloud, local sets state to 0 and keeps local values.
			mDlg.setCancelable(false);

			mDlg.setTitle("There is a difference between your local and global progress of the game.");

			mDlg.setPositiveButton("Use global progress", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					state = STATE_USE_GLOBAL_DATA;
					resolveConflicts(true, true);
					mDlg = null;
				}
			});

			mDlg.setNegativeButton("Use local progress", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					state = STATE_USE_LOCAL_DATA;
					resolveConflicts(false, true);
					mDlg = null;
				}
			});
			mDlg.show();
		}
	}


	public void flush()
	{
		// Skips flushing when no Whispersync client is available.
		if (AmazonGamesClient.getWhispersyncClient() != null)
		{
			AmazonGamesClient.getWhispersyncClient().flush();
		}
	}


	/**
	 * Holds one slot's strings; equality compares only the slot ids.
	 */
	private class Slot
	{
		private String              mSlotId;
		private Map<String, String> mObjMap;


		public Slot(String id)
		{
			mSlotId = id;
			mObjMap = new HashMap<String, String>();
		}


		public void clear()
		{
			mObjMap.clear();
		}


		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Slot)
			{
				return ((Slot)o).mSlotId.equals(mSlotId);
			}

			return false;
		}
	}


	public void updateAchievementProgress(String id)
	{
		// Always reports progress 100 for the given id; nothing is sent before onServiceReady, and
		// a failed update is only logged.
		if (mAmazonGamesClient != null)
		{
			Log.d(TAG, "ID: " + id);
	        AchievementsClient acClient = mAmazonGamesClient.getAchievementsClient();
			//Update the progress on this achievement. You should do this each time you wish to update the progress on this achievement.
			AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(id, 100f);
			//This callback will be executed when the update has been sent to GameCircle and succeeded/failed.
			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
				@Override
				public void onComplete(UpdateProgressResponse updateProgressResponse)
				{
					if (updateProgressResponse.isError()) {
						Log.d(TAG, "Error " + updateProgressResponse.getError().name());
					}
				}
			});
		}
	}


	public void showAchievementsOverlay()
	{
		if (mAmazonGamesClient != null)
		{
			AchievementsClient acClient = mAmazonGamesClient.getAchievementsClient();
			acClient.showAchievementsOverlay();
		}
		else
		{
			// Without a ready client, the notice is posted to mHandler's thread rather than shown
			// directly.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(mActivity,"GameCircle Client is not available. Achievements will not displayed.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
