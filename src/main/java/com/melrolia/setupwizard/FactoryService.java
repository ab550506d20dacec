/*
 * Polls once a second until the device ID and the needed SIM card objects are available, then
 * broadcasts a fixed action with a state extra of ok, or of error on timeout. onHandleIntent only
 * stamps the start time and posts mWaitingModePoll. The runnable reposts itself while its checks
 * fail and stops on success or timeout. The Handler is created along with the service, so it is
 * bound to the looper of the thread that built the instance rather than the intent worker thread.
 */
package com.melrolia.setupwizard;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.uicc.UiccCard;
import com.android.internal.telephony.uicc.UiccController;

public class FactoryService extends IntentService {
	private final String LOG_TAG = "SetupWizard";
	final long timeout = 60 * 1000;
	private Handler mHandler = new Handler();
	Intent broadcastIntent;
	final String DEVICE_ID_DEFAULT_VALUE = "00000000";
	/**
	 * Static, so failed polls keep counting across service instances in the same process. The
	 * timeout needs both this count and the elapsed time.
	 */
	private static int mWaitCounter = 0;
	private static final int mWaitStopCount = 60;
	private long mWaitStartTime = 0;

	public FactoryService() {
		super(FactoryService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		broadcastIntent = new Intent(
				"com.melrolia.InfocusSetupWizard.UiccCard_STATE");
		mWaitStartTime = System.currentTimeMillis();
		// onHandleIntent returns right away; polling continues on the handler's thread.
		mHandler.post(mWaitingModePoll);
	}

	private final Runnable mWaitingModePoll = new Runnable() {
		@Override
		public void run() {
			UiccCard mUiccCard = null;
			UiccCard mUiccCard2 = null;
			String barcode_data = "";
			boolean uicc0_missing = false;
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			barcode_data = mTelephonyManager.getDeviceId();
			String simConfig = CommFunc.getPropertyValue("persist.multisim.config");
			String simConfig_radio = CommFunc.getPropertyValue("persist.radio.multisim.config");
			Log.i(LOG_TAG, "[FactoryService] " + "mWaitingModePoll "
					+ "barcode_data: " + barcode_data + " phone type: "
					+ mTelephonyManager.getPhoneType() +" simConfig: "+simConfig+" simConfig_radio: "+simConfig_radio);
            boolean isMultiSimEnabled = simConfig.equals("dsds") || simConfig.equals("dsda");
			boolean isMultiSimEnabled_radio = simConfig_radio.equals("dsds") || simConfig_radio.equals("dsda");
            boolean isMultiSimFromTelephony = false;
            final TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            if (telephonyMgr.getSimCount() == 1) {
                isMultiSimFromTelephony = false;
            }else{
                isMultiSimFromTelephony = true;
            }
            // Multi-SIM if either property names a dual-SIM mode or telephony reports a SIM count
            // other than 1. In that case both slots must yield a card object.
            boolean isMultiSim = isMultiSimEnabled||isMultiSimEnabled_radio||isMultiSimFromTelephony;
			Log.d(LOG_TAG, "isMultiSimEnabled = " + isMultiSimEnabled);
			Log.d(LOG_TAG, "isMultiSimEnabled_radio = " + isMultiSimEnabled_radio );
			Log.d(LOG_TAG, "isMultiSimFromTelephony = " + isMultiSimFromTelephony+ " <"+telephonyMgr.getSimCount()+">");
			Log.d(LOG_TAG, "isMultiSim = " + isMultiSim);
			try {
				if (isMultiSim) {
					mUiccCard = UiccController.getInstance().getUiccCard(0);
					mUiccCard2 = UiccController.getInstance().getUiccCard(1);
				} else {
					mUiccCard = UiccController.getInstance().getUiccCard(0);
				}
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "[FactoryService] " + "UiccController.getInstance() RuntimeException");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(LOG_TAG, "[FactoryService] " + "UiccController.getInstance() Exception");
				e.printStackTrace();
			}

			long timePassWait = System.currentTimeMillis() - mWaitStartTime;
			Log.i(LOG_TAG, "[FactoryService]" + "mWaitStartTime: "
					+ mWaitStartTime + " System.currentTimeMillis() : "
					+ System.currentTimeMillis());
			Log.w(LOG_TAG, "[FactoryService] mWaitCounter = " + mWaitCounter);
			// Both conditions must hold. With one poll per second, about 60 failed polls bring the
			// counter to 60 and the elapsed time past 60000 ms; the error broadcast then ends
			// polling.
			if ((timePassWait >= timeout) && (mWaitCounter>=mWaitStopCount)) {
				Log.e(LOG_TAG, "[FactoryService] timeout-----");
				broadcastIntent.putExtra("state", "error");
				sendBroadcast(broadcastIntent);
				return;
			}

			if (isMultiSim) {
				uicc0_missing = ((mUiccCard == null ? true : false)
						|| (mUiccCard2 == null ? true : false));
			} else {
				uicc0_missing = (mUiccCard == null ? true : false);
			}

			// Success needs a device ID of exactly 15 characters plus the required card objects. A
			// null, empty or other-length ID triggers a retry after one second.
			if (barcode_data != null && !barcode_data.equals("")
					&& !uicc0_missing
					&& barcode_data.length() == 15) {
				Log
						.d(LOG_TAG, "[FactoryService] " + "normal flow");
				broadcastIntent.putExtra("state", "ok");
				sendBroadcast(broadcastIntent);
			} else {
				mWaitCounter++;
				mHandler.postDelayed(this, 1000);// 1sec.
			}
		}
	};
}
