/*
 * Shows a progress screen while it polls once a second for usable SIM information, then moves the
 * wizard to the next step. onCreate decides between single- and multi-SIM from two system
 * properties and the telephony SIM count, and stores the result in static flags. It then records a
 * start time and posts the poll runnable. Each poll calls waitIsRequired, which refreshes the
 * cached SIM states through simStateUnknown and checks the MCC and MNC. Polling stops and the
 * wizard advances once waiting is no longer required or 60 seconds have passed. onDestroy removes
 * any pending poll.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

public class DeviceChecking extends BaseActivity {
	/**
	 * Delay in milliseconds passed to postDelayed, both for the first poll and for each repost.
	 */
	private final int WAITING_MODE_PERIOD = 1000; // 1000 milliseconds
	/**
	 * 60,000,000,000 ns equals 60 s, and it is compared with System.nanoTime values.
	 */
	private final long WAITING_MODE_TIMEOUT_NANOS = 60000000000L;// 60 seconds
	
	private long mWaitStartTime;
	/**
	 * Cleared before executeNextActivity, so the wizard advances once and the runnable stops
	 * reposting itself.
	 */
	private boolean mWaiting;
	private Handler mHandler = new Handler();
	private ProgressBar mCheckingBar;
	private TextView mTitleView;
	private TelephonyManager mTelephonyManager;
	
	private String mSIM1_MCCMNC, mSIM2_MCCMNC;
	/**
	 * Written by simStateUnknown as a side effect; waitIsRequired reads them right after calling
	 * it.
	 */
	private int mSIMState, mSIMState1, mSIMState2;
	
	//dual sim
	private static final String simConfig = SystemProperties.get("persist.multisim.config");
	private static final String simConfig_radio = SystemProperties.get("persist.radio.multisim.config");
	/**
	 * Set in onCreate; isMultiSim picks the branch taken in both waitIsRequired and
	 * simStateUnknown.
	 */
	protected static boolean  isMultiSimEnabled = false, isMultiSimEnabled_radio = false;
	protected static boolean isMultiSimFromTelephony = false;
	protected static boolean isMultiSim = false;
	
	private final Runnable mWaitingModePoll = new Runnable() {
		public void run() {
			if (mWaiting) {
				// If polling starts at time T, the timeout is reached on the first poll where
				// nanoTime exceeds T plus 60 s, which is about the sixtieth poll.
				if (!waitIsRequired() || System.nanoTime() > mWaitStartTime + WAITING_MODE_TIMEOUT_NANOS){
					mWaiting = false;
					mHandler.removeCallbacks(mWaitingModePoll);
					executeNextActivity(DeviceCheckingComponent);
					Log.d("SetupWizard", "1. waitIsRequired : " + waitIsRequired() );
					Log.d("SetupWizard", "2. mWaiting : " + mWaiting );
				}
			}
			// The runnable reposts itself only while mWaiting is still true, so the chain ends
			// once the wizard advances.
			if (mWaiting) {
				Log.d("SetupWizard", "waitIsRequired : " + waitIsRequired() );
				mHandler.postDelayed(mWaitingModePoll, WAITING_MODE_PERIOD);
			}

		}
	};
	
	/**
	 * Takes the first three characters as the MCC, so "310260" gives 310; a null or empty string
	 * gives 0, which the callers treat as not ready.
	 */
	private int getmcc(String mccmnc) {
		if(mccmnc==null || "".equals(mccmnc))
			return 0;
		return (Integer.valueOf(mccmnc.substring(0, 3)));
	}

	/**
	 * Takes everything after the third character as the MNC, so "310260" gives 260 and "31026"
	 * gives 26.
	 */
	private int getmnc(String mccmnc) {
		if(mccmnc==null || "".equals(mccmnc))
			return 0;
		return (Integer.valueOf(mccmnc.substring(3)));
	}
	
	/**
	 * waitRequired starts as true, and the service null check sets it to true again, so only the
	 * SIM checks below can return false.
	 */
	private boolean waitIsRequired(){
		boolean waitRequired = true;
		
		if (this.getSystemService(Context.CONNECTIVITY_SERVICE) == null
				|| this.getSystemService(Context.TELEPHONY_SERVICE) == null) {
			waitRequired = true;
		}
		
		Resources resources = getResources();
		// No more waiting once a SIM reports a valid MCC/MNC, or the SIM slots are absent (state 1)
		if(isMultiSim) {
			this.mSIM1_MCCMNC = mTelephonyManager.getSimOperator(0);
			this.mSIM2_MCCMNC = mTelephonyManager.getSimOperator(1);
			Log.d("SetupWizard", "mSIM1_MCCMNC : " + mSIM1_MCCMNC);
			Log.d("SetupWizard", "mSIM2_MCCMNC : " + mSIM2_MCCMNC);
	
			// The first operand always calls simStateUnknown, which refreshes mSIMState1 and
			// mSIMState2 before the absent test reads them. Waiting ends when at least one slot
			// has a known state with a nonzero MCC and MNC, or when both slots report
			// SIM_STATE_ABSENT.
			if(!((simStateUnknown() ||(getmcc(mSIM1_MCCMNC) == 0) || (getmnc(mSIM1_MCCMNC) == 0)) &&
				        (simStateUnknown() ||(getmcc(mSIM2_MCCMNC) == 0) || (getmnc(mSIM2_MCCMNC) == 0)))
				        || (mSIMState1 == TelephonyManager.SIM_STATE_ABSENT && mSIMState2 == TelephonyManager.SIM_STATE_ABSENT)){
				waitRequired = false;
				Log.d("SetupWizard", "mSIMState1 : " + mSIMState1 );
				Log.d("SetupWizard", "mSIMState2 : " + mSIMState2 );
				Log.d("SetupWizard","mSIM1_MCC : " + getmcc(mSIM1_MCCMNC) + ",mSIM1_MNC: "+getmnc(mSIM1_MCCMNC));
				Log.d("SetupWizard","mSIM2_MCC : " + getmcc(mSIM2_MCCMNC) + ",mSIM2_MNC: "+getmnc(mSIM2_MCCMNC));
				
			}
		} else {
			// With a single SIM, the MCC and MNC come from the resource Configuration instead of
			// getSimOperator; waiting ends when the state is known and both are nonzero, or when
			// the SIM is absent.
			if(!(simStateUnknown() ||(resources.getConfiguration().mnc == 0) || (resources.getConfiguration().mcc == 0)) || (mSIMState == TelephonyManager.SIM_STATE_ABSENT)){
				waitRequired = false;
				Log.d("SetupWizard", "mSIMState : " + mSIMState );
			} 
		}	
		
		Log.d("SetupWizard", "TelephonyManager.getConfiguration().mnc : " + resources.getConfiguration().mnc);
		Log.d("SetupWizard", "TelephonyManager.getConfiguration().mcc : " + resources.getConfiguration().mcc);
		return waitRequired;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_checking_progress);
		Log.d("SetupWizard", "DeviceChecking OnCreate  !! ");

		mTitleView = (TextView)findViewById(R.id.device_checking_title);
		mCheckingBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		//check mode
		Log.i("SetupWizard", "simConfig = " + simConfig);
		isMultiSimEnabled = simConfig.equals("dsds") || simConfig.equals("dsda");
		isMultiSimEnabled_radio = simConfig_radio.equals("dsds") || simConfig_radio.equals("dsda");
		
		mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM count other than 1, including 0, counts as multi-SIM.
		isMultiSimFromTelephony = !(mTelephonyManager.getSimCount() == 1);
		
		isMultiSim = isMultiSimEnabled || isMultiSimEnabled_radio || isMultiSimFromTelephony;
		
		Log.d("SetupWizard", "isMultiSimEnabled = "+isMultiSimEnabled);
		Log.d("SetupWizard", "isMultiSimEnabled_radio = "+isMultiSimEnabled_radio);
		Log.d("SetupWizard", "isMultiSimFromTelephony = "+isMultiSimFromTelephony + " <"+mTelephonyManager.getSimCount()+">");
		Log.d("SetupWizard", "isMultiSim = "+isMultiSim);

		// The start time and flag are set before the first post, so the first check runs one
		// second after onCreate.
		mWaitStartTime = System.nanoTime();
        mWaiting = true;
        mHandler.postDelayed(mWaitingModePoll, WAITING_MODE_PERIOD);
	}
	
	@Override
	protected void onDestroy() {
		Log.d("SetupWizard", "DeviceChecking onDestroy!!");
		// Removing the callback keeps a queued poll from calling executeNextActivity after the
		// activity is destroyed.
		mHandler.removeCallbacks(mWaitingModePoll);
		super.onDestroy();
	}
	
	/**
	 * Returns true when there is no telephony manager or when the state is unknown; in multi-SIM
	 * mode both slots must be unknown. It also stores the latest states in mSIMState or mSIMState1
	 * and mSIMState2.
	 */
	protected boolean simStateUnknown(){
		if(isMultiSim) {
			if(this.mTelephonyManager == null){
				Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual : null");
				return true;
			}else{
				Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual getSIM1 state : " + this.mTelephonyManager.getSimState(0));
				Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual getSIM2 state : " + this.mTelephonyManager.getSimState(1));
				if(this.mTelephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_UNKNOWN && this.mTelephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_UNKNOWN) {
					mSIMState1 = mSIMState2 = TelephonyManager.SIM_STATE_UNKNOWN;
					return true;
				} else {
					mSIMState1 = this.mTelephonyManager.getSimState(0);
					mSIMState2 = this.mTelephonyManager.getSimState(1);
				}
			}
			return false;
		} else {
			if(this.mTelephonyManager == null){
				Log.d("SetupWizard", "TelephonyManager : null");
				return true;
			}else{
				Log.d("SetupWizard", "TelephonyManager.getSimState() : " + this.mTelephonyManager.getSimState());
					if(this.mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN){
						mSIMState = TelephonyManager.SIM_STATE_UNKNOWN;
						return true;
				}
				mSIMState = this.mTelephonyManager.getSimState();
				return false;
			}
		}

	}
}
