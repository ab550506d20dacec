/*
 * Shows a factory-mode page with a barcode of the device identifier and a slide-to-finish bar, and
 * writes hardware facts into small text files under a "fac" directory on external storage.
 * Collection starts only when a UiccCard_STATE broadcast reports "ok": getValueRunnable draws the
 * barcode and saves each item, getFACValue works out each value, and the two
 * getValueAndSaveToInternalStorage overloads write the file and request a media scan. Bluetooth
 * and Wi-Fi addresses need the radio on, so their first request returns the placeholder "00" and
 * BTReceiver or WifiReceiver repeat the request once the radio is up. A shutdown alarm is re-armed
 * on user interaction while USB is unplugged and cancelled when USB connects or the slider
 * completes. Completing the slider writes boot flag "2" and finishes.
 */
package com.melrolia.setupwizard;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class FactoryPage extends BaseActivity {

    private static final String TAG = "SetupWizard";

    final boolean DBG = false;
    
    final String RO_BOOT_FC ="ro.boot.fac";
    /**
     * Read in genBarcodeImage: "0", "1" or an empty value selects a CODE_128 barcode, and any
     * other value selects a QR code.
     */
    final String RO_BARCODE_TYPE ="ro.boot.fac.barcode";
    /**
     * For this and the radio variant below, a value of "dsds" or "dsda" counts as multi-SIM in
     * getFACValue.
     */
    final String SIM_CONFIG = "persist.multisim.config";
    final String SIM_CONFIG_RADIO = "persist.radio.multisim.config";
    /**
     * Null until setShutdownAlarm first runs; it is then passed to CommFunc.cancelAlarm when USB
     * connects or the slider completes.
     */
    private PendingIntent pi;
    /**
     * Registered in onCreate for the shutdown action and unregistered in onDestroy.
     */
    private AlarmReceiver mAlarmReceiver = new AlarmReceiver();
    private CusSeekBar seekbar;
    final int WHITE = 0xFFFFFFFF;
    final int BLACK = 0xFF000000;
    final String RO_BOOT_FC_DEFAULT_VALUE = "0";
    final String FAC_DIRECTORY = "fac";
    final String FILENAME_SIM_STATUS = "sim_status";
    final String FILENAME_SIM2_STATUS = "sim2_status";
    final String FILENAME_IMEI = "imei";
    final String FILENAME_IMEI2 = "imei2";
    final String FILENAME_MEID = "meid";
    final String FILENAME_SKUID = "skuid";
    final String FILENAME_SDCARD_STATUS = "sdcard_status";
    final String FILENAME_PRODUDCTID = "productid";
    final String FILENAME_BT_MAC = "btmac";
    final String FILENAME_WIFI_MAC = "wifimac";
    final String FILENAME_BATTERY_CAPACITY = "capacity";
    final String FILENAME_SW_VERSION = "sw_version";
    final String FILENAME_BOOT_FLAG = "boot_flag";
    final String FILENAME_TPVERSION = "tpversion";
    final char END_CHAR = '\0';
    private Context mContext;
    /**
     * Scratch buffer shared by every readVirtualFile call, so at most 512 bytes of a file are ever
     * used.
     */
    byte[] mBuffer = new byte[512];
    final String REBOOT_BOOTLOADER_INTENT = "android.intent.action.REBOOT_BOOTLOADER";
    final String IMEI_PROPERTY = "persist.radio.imei";

    /**
     * Created while the activity is being constructed on the main thread, so getValueRunnable runs
     * there and may update views.
     */
    private Handler mHandler = new Handler();
    TelephonyManager telephonyManager;
    String barcode_data = "";
    
    final long timeout = 15000;

    private String AUTOBRIGHTNESS = "AUTO";
    /**
     * Last "connected" value from the USB state broadcast; while it is true, onUserInteraction
     * does not re-arm the shutdown alarm.
     */
    private boolean mPlugged = false;
    /**
     * Milliseconds before the shutdown alarm; the default 1200000 is 20 minutes, and onCreate
     * replaces it from the configured minutes.
     */
    private int countdownTime = 1200000;

    private final String strSWInfoPath = "/proc/fver";
    private final String BATTERY_CAPACITY_PATH = "/sys/class/power_supply/battery/capacity";

    /**
     * SeekBar that only starts tracking a touch when it lands on the thumb.
     */
    public class CusSeekBar extends SeekBar {
        /**
         * Kept so onTouchEvent can hit-test against the thumb's current bounds; it is set only
         * through the setThumb override below.
         */
        private Drawable mThumb;

        public CusSeekBar(Context context) {
            super(context);
        }

        /**
         * A down event outside the thumb's bounds returns false, so the view gets none of the rest
         * of that gesture and a tap on the track cannot move the progress. Down events on the
         * thumb and every later event go to SeekBar and return true.
         */
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((event.getX() >= mThumb.getBounds().left && event.getX() <= mThumb.getBounds().right)
                        && (event.getY() <= mThumb.getBounds().bottom && event.getY() >= mThumb.getBounds().top)) {
                    super.onTouchEvent(event);
                } else {
                    return false;
                }
            } else {
                super.onTouchEvent(event);
            }
            return true;
        }

        public void setThumb(Drawable thumb) {
            super.setThumb(thumb);
            mThumb = thumb;
        }
    }

    /**
     * Draws the barcode from the device id, then saves each item in a fixed order. SIM and IMEI
     * values are split out here and passed in, while the other items are computed inside the
     * one-argument save. boot_flag is written as "1" here and as "2" when the slider completes.
     */
    private final Runnable getValueRunnable = new Runnable() {
        public void run() {
            barcode_data = telephonyManager.getDeviceId();
            Log.i(TAG, "mWaitingModePoll barcode_data: " + barcode_data);
            genBarcodeImage(barcode_data);
            // Each processSIM_STATE and processIMEI call runs a full getFACValue lookup, so
            // telephony is queried five times in this block.
            getValueAndSaveToInternalStorage(FILENAME_SIM_STATUS, processSIM_STATE(0));
            getValueAndSaveToInternalStorage(FILENAME_SIM2_STATUS, processSIM_STATE(1));
            getValueAndSaveToInternalStorage(FILENAME_IMEI, processIMEI(0));
            getValueAndSaveToInternalStorage(FILENAME_IMEI2, processIMEI(1));
            getValueAndSaveToInternalStorage(FILENAME_MEID, processIMEI(2));
            getValueAndSaveToInternalStorage(FILENAME_SKUID);
            getValueAndSaveToInternalStorage(FILENAME_SDCARD_STATUS);
            getValueAndSaveToInternalStorage(FILENAME_PRODUDCTID);
            getValueAndSaveToInternalStorage(FILENAME_BT_MAC);
            getValueAndSaveToInternalStorage(FILENAME_WIFI_MAC);
            getValueAndSaveToInternalStorage(FILENAME_BATTERY_CAPACITY);
            getValueAndSaveToInternalStorage(FILENAME_SW_VERSION);
            getValueAndSaveToInternalStorage(FILENAME_BOOT_FLAG, "1");
            getValueAndSaveToInternalStorage(FILENAME_TPVERSION);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so these three actions are handled only
     * while the page is in the foreground.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            String action = intent.getAction();
            if (action != null
                    && action.equals(REBOOT_BOOTLOADER_INTENT)) {
                Log.i(TAG,"[FactoryPage]Receive action: " + action);
                reboot_bootloader(context);
            }else if(action != null && action.equals("android.hardware.usb.action.USB_STATE")){
            	// true keeps the screen on and cancels the alarm; false clears the flag and arms
            	// shutdown after countdownTime.
            	mPlugged = intent.getExtras().getBoolean("connected");
            	if(mPlugged){
            		Log.i(TAG, "[FactoryPage]mBroadcastReceiver connected");
            		keepScreenON(true);
            		CommFunc.cancelAlarm(context,pi);
            	}else{
            		Log.i(TAG, "[FactoryPage]mBroadcastReceiver disconnected");
            		keepScreenON(false);
            		setShutdownAlarm(context,countdownTime);
            	}
            }else if(action != null && action.equals("com.melrolia.InfocusSetupWizard.UiccCard_STATE")){
            	String strExtra =  intent.getStringExtra("state");
            	// Only "ok" starts collection; any other state leaves the barcode untouched and
            	// shows "Error" in the id text.
            	if(strExtra.equals("ok")){
            		mHandler.post(getValueRunnable);
            	}else
            	{
                	TextView tv_barcode_data = (TextView) findViewById(R.id.textview_imei);
            		tv_barcode_data.setText("Error");
            	}
            }
        }
    };

    /**
     * Each battery broadcast rewrites the capacity file until the receiver is unregistered, either
     * when the slider completes or in onDestroy. A level of -1 means the extra was missing; the
     * sysfs fallback yields 0 if that read also fails.
     */
    private final BroadcastReceiver mBatteryIntentChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action: " + action);
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                Log.i(TAG, " level: " + level);
                if(level == -1){
                    Log.e(TAG, "Can not get Battery Level!!");
                    level = getIntValueByFile(BATTERY_CAPACITY_PATH);
                }
                getValueAndSaveToInternalStorage(FILENAME_BATTERY_CAPACITY, Integer.toString(level));
            }
        }
    };
    
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state without waiting for a change.
     */
    private void registerBatteryChangeIntent(Context context) {
        Log.i(TAG, "registerBatteryChangeIntent");
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(mBatteryIntentChangeReceiver, batteryIntentFilter);
    }
    
    /**
     * Uses only the first line of /proc/fver and returns the text between the first comma and
     * ".mlf"; for example "a,B12.mlf" gives "B12". With no comma, indexOf gives -1 and the start
     * index becomes 0. A missing ".mlf" makes substring throw, and the catch returns null, as does
     * a missing file.
     */
    private String getSWVersion(){ 
        String strVersion = null;
        try {
            File fIn = new File(strSWInfoPath);
            if (fIn.isFile() && fIn.exists()) { 
                Log.i(TAG, "Find " + strSWInfoPath); 
                FileReader fReader  = new FileReader (strSWInfoPath);
                try (BufferedReader bReader = new BufferedReader (fReader)) {
                String  strLine= null;
                
                while ((strLine = bReader.readLine()) != null ) 
                { 
                    strVersion = strLine.substring(strLine.indexOf(",")+1, strLine.indexOf(".mlf")); 
                    break; 
                    } 
                }
                } else {
                    Log.i(TAG, "The fver file is not existed.");
                }
            }
            catch (Exception e) 
            { 
                    e.printStackTrace(); 
            } 
            return strVersion; 
        }

    /**
     * Parses the trimmed file text, for example "85\n" into 85. It returns 0 when the file cannot
     * be read or the text is not a whole number.
     */
    private int getIntValueByFile(String strFilePath){
    	String strValue = getStringValueByFile(strFilePath);
    	if(strValue == null) return 0;
    	try{
			return Integer.parseInt(strValue);
			} catch (NumberFormatException e) {
				Log.e(TAG, "[FactoryPage] NumberFormatException occurs , parse fail , " + strFilePath + " = 0");
				return 0;
			} catch (Exception e) {
				Log.e(TAG, "[FactoryPage] parse fail, " + strFilePath + " = 0");
				e.printStackTrace();
				return 0;
			}

    }

    /**
     * readFile ends every line with '\n', and the trim here removes it before callers parse the
     * value.
     */
    private String getStringValueByFile(String strFilePath){
    	if(strFilePath == null) return null;
    	try{
    		String strValue = readFile(new File(strFilePath)); 
    		if(strValue != null){
    			Log.i(TAG, "[FactoryPage] [" + strFilePath + " = " + strValue + "]");
	    		strValue = strValue.trim();
	    	}
		    else Log.i(TAG, "[FactoryPage] [" + strFilePath + " = null]");
	    	return strValue;
		} catch (Exception e) {
			e.printStackTrace();
	    	Log.e(TAG, "[FactoryPage] parse fail, " + strFilePath + " = null");
	    	return null;
			}
    }


    /**
     * Picks the value by item name. The battery item and any unhandled name return "". Values from
     * readFile keep their trailing newline, and readFile returns "" when the read fails.
     */
    private String getFACValue(String fileName) {
        String mValue = "";
        Log.i(TAG, "[FactoryPage]get item: " + fileName);
        if (fileName.equals(FILENAME_SIM_STATUS)) {
        	String SimConfig = CommFunc.getPropertyValue(SIM_CONFIG);
        	String SimConfig_Radio = CommFunc.getPropertyValue(SIM_CONFIG_RADIO);

        	// Multi-SIM counts when either property says "dsds" or "dsda", or when telephony
        	// reports a SIM count other than 1.
        	boolean isMultiSimEnabled = (SimConfig.equals("dsds") || SimConfig.equals("dsda")) ? true : false;
        	boolean isMultiSimEnabled_radio = (SimConfig_Radio.equals("dsds") || SimConfig_Radio.equals("dsda")) ? true : false;
        			
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            boolean isMultiSimFromTelephony =(tm.getSimCount()==1) ? false : true;

            boolean isMultiSim = (isMultiSimEnabled || isMultiSimEnabled_radio || isMultiSimFromTelephony) ? true : false;
            Log.d(TAG,"isMultiSimEnabled = " +isMultiSimEnabled);
            Log.d(TAG,"isMultiSimEnabled_radio = " +isMultiSimEnabled_radio);        	
            Log.d(TAG,"isMultiSimFromTelephony = " +isMultiSimFromTelephony+" <"+tm.getSimCount()+ ">");         
            Log.d(TAG,"isMultiSim = " +isMultiSim);

        	// Both slots are always checked; a card only in slot 0 gives "1:0", and cards in both
        	// slots give "1:1".
        	String SIM1 = "0";
        	if (!tm.hasIccCard(0)) {
                SIM1 = "0";
        	} else {
                SIM1 = "1";
        	}

        	if (!tm.hasIccCard(1)) {
        		mValue = SIM1 + ":" + "0";
        	} else {
        		mValue = SIM1 + ":" + "1";
        	}
        } else if (fileName.equals(FILENAME_IMEI)) {
			// Property values with "" defaults; the telephony branch below may overwrite them.
			String mIMEI = SystemProperties.get("persist.radio.imei", "");
			String mIMEI2 = SystemProperties.get("persist.radio.imei2", "");
			String mMEID = SystemProperties.get("persist.radio.meid", "");

            Log.w(TAG,"[FactoryPage] mIMEI = " + mIMEI);
            Log.w(TAG,"[FactoryPage] mIMEI2 = " + mIMEI2);
            Log.w(TAG,"[FactoryPage] mMEID = " + mMEID);
            String SimConfig = CommFunc.getPropertyValue(SIM_CONFIG);
        	String SimConfig_Radio = CommFunc.getPropertyValue(SIM_CONFIG_RADIO);

        	boolean isMultiSimEnabled = (SimConfig.equals("dsds") || SimConfig.equals("dsda")) ? true : false;
        	boolean isMultiSimEnabled_radio = (SimConfig_Radio.equals("dsds") || SimConfig_Radio.equals("dsda")) ? true : false;
        			
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            boolean isMultiSimFromTelephony =(tm.getSimCount()==1) ? false : true;

            boolean isMultiSim = (isMultiSimEnabled || isMultiSimEnabled_radio || isMultiSimFromTelephony) ? true : false;
            Log.d(TAG,"isMultiSimEnabled = " +isMultiSimEnabled);
            Log.d(TAG,"isMultiSimEnabled_radio = " +isMultiSimEnabled_radio);        	
            Log.d(TAG,"isMultiSimFromTelephony = " +isMultiSimFromTelephony+" <"+tm.getSimCount()+ ">");         
            Log.d(TAG,"isMultiSim = " +isMultiSim);

			// On CDMA only the MEID is taken from telephony, and only when its property is blank;
			// the IMEI fields keep their property values. Otherwise a multi-SIM device reads slots
			// 0 and 1, and a single-SIM device fills only the first IMEI, leaving IMEI2 as its
			// property value.
			if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA){
				if(mMEID != null){
					if(mMEID.equals("")){
						mMEID = tm.getDeviceId();
					}
				}else{			
					mMEID = tm.getDeviceId();
				}
			}else{
				if(isMultiSim){
					mIMEI = tm.getDeviceId(0);
					mIMEI2 = tm.getDeviceId(1);
				}else{
					mIMEI = tm.getDeviceId();
				}
			}

            // Blank or null segments become "0", so the result always has exactly two colons,
            // which processIMEI relies on; single-SIM GSM with empty properties gives "<id>:0:0".
            if(mIMEI != null){
                if(mIMEI.equals("")){
                    mIMEI = "0";
                }
            }else{
                mIMEI = "0";
            }
            
            if(mIMEI2 != null){
                if(mIMEI2.equals("")){
                    mIMEI2 = "0";
                }
            }else{
                mIMEI2 = "0";
            }
            
            if(mMEID != null){
                if(mMEID.equals("")){
                    mMEID = "0";
                }
            }else{
                mMEID = "0";
            }
            
            mValue = mIMEI+":"+mIMEI2+":"+mMEID;
        } else if (fileName.equals(FILENAME_SKUID)) {
            // Whole file text, trailing newline included.
            mValue = readFile(new File("/hidden/data/CDALog/ID_Final"));
        } else if (fileName.equals(FILENAME_SDCARD_STATUS)) {
            // null when the file is unreadable; the saving method then writes "0".
            mValue = readVirtualFile("/proc/AllHWList/sd_status", END_CHAR);
        } else if (fileName.equals(FILENAME_PRODUDCTID)) {
            mValue = readVirtualFile("/proc/productid", END_CHAR);
        } else if (fileName.equals(FILENAME_BT_MAC)) {
            // If Bluetooth is off, this returns "00", turns it on and waits for BTReceiver, which
            // repeats this request. On that second pass the adapter is on, so the address is read
            // and Bluetooth is turned off again.
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            if(!bta.isEnabled()){
            	mValue = "00";
                bta.enable();
                
                IntentFilter bt_filter = new IntentFilter();
                bt_filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(BTReceiver, bt_filter);
            }else{
                mValue = bta.getAddress();
                Log.i(TAG, "[FactoryPage]BT address is: " + mValue);
                bta.disable();
            }
        } else if (fileName.equals(FILENAME_WIFI_MAC)){
       	 // Same two-pass pattern as Bluetooth, using WifiReceiver and reading the address from the
       	 // wlan0 interface.
       	 WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
       	 if(!wm.isWifiEnabled()){
            	mValue = "00";
             wm.setWifiEnabled(true);
             IntentFilter wifi_filter = new IntentFilter();
             wifi_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
             registerReceiver(WifiReceiver, wifi_filter);
         }else{
                mValue = getWifiMacByNetworkInterface();
                wm.setWifiEnabled(false);
         }
        }else if(fileName.equals(FILENAME_BATTERY_CAPACITY)){
            // Returns "", so the one-argument save writes "0" first; the battery receiver then
            // writes the real level into the same file.
            registerBatteryChangeIntent(mContext);
        } else if(fileName.equals(FILENAME_SW_VERSION)){
            mValue = getSWVersion();
        } else if(fileName.equals(FILENAME_TPVERSION)){
            mValue = readFile(new File("/sys/devices/virtual/input/mtk-tpd/version"));
        }
        Log.i(TAG, "[FactoryPage]getFACValue mValue: " + mValue);
        return mValue;
    }

    /**
     * Only STATE_ON acts, and it repeats the Bluetooth item save. The address read here is only
     * logged. The receiver stays registered until onDestroy.
     */
    private BroadcastReceiver BTReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			String temp = "";
            switch (state) {
            case BluetoothAdapter.STATE_ON:
            	temp = BluetoothAdapter.getDefaultAdapter().getAddress();
                Log.i(TAG, "BT address is: " + temp);
                getValueAndSaveToInternalStorage(FILENAME_BT_MAC);
                break;
            }
        }
    };
    
    /**
     * Only WIFI_STATE_ENABLED acts, and it repeats the Wi-Fi item save, which then reads wlan0 and
     * turns Wi-Fi off.
     */
    private BroadcastReceiver WifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,-1);
			switch(wifiState) {
			 case WifiManager.WIFI_STATE_ENABLED:
				Log.i(TAG, "WifiManager.WIFI_STATE_ENABLED");
				getValueAndSaveToInternalStorage(FILENAME_WIFI_MAC);
				break;
             default:
                break;
			}
        }
    };

    /**
     * Splits the "imei:imei2:meid" string from getFACValue; for "111:222:333", index 0 gives
     * "111", 1 gives "222" and 2 gives "333". A blank string or any other index gives "0".
     */
    private String processIMEI(int which_one) {
        String IMEI = getFACValue(FILENAME_IMEI);
        
        if(IMEI == null || IMEI.equals("")) return "0";
        
        if(which_one == 0){
            IMEI = IMEI.substring(0, IMEI.indexOf(":"));
            return IMEI;
        }else if(which_one == 1){
            IMEI = IMEI.substring(IMEI.indexOf(":") + 1);
            IMEI = IMEI.substring(0, IMEI.indexOf(":"));
            return IMEI;
        }else if(which_one == 2){
            IMEI = IMEI.substring(IMEI.indexOf(":") + 1);
            IMEI = IMEI.substring(IMEI.indexOf(":") + 1);
            return IMEI;
        }else{
            return "0";
        }
    }

    /**
     * For "1:0", index 0 gives "1" and index 1 gives "0"; other indexes give "0".
     */
    private String processSIM_STATE(int which_one) {
        String SIM_STATE = getFACValue(FILENAME_SIM_STATUS);

        if(SIM_STATE == null || SIM_STATE.equals("")) return "0";
        
        if(which_one == 0){
            SIM_STATE = SIM_STATE.substring(0, SIM_STATE.indexOf(":"));
            return SIM_STATE;
        }else if(which_one == 1){
            SIM_STATE = SIM_STATE.substring(SIM_STATE.indexOf(":") + 1);            
            return SIM_STATE;
        }else{
            return "0";
        }
    }

    /**
     * A null or empty barcode-type property falls back to "0", which selects CODE_128; both
     * formats are requested at 600x300. Exceptions are only logged, and the text view is still set
     * to the raw data afterwards.
     */
    private void genBarcodeImage(String barcodeData) {
        ImageView iv = (ImageView) findViewById(R.id.imageview_barcode);
        Bitmap bitmap = null;

        try {
            String show1Dor2Dbarcode = CommFunc.getPropertyValue(RO_BARCODE_TYPE);
            Log.i(TAG, "[[FactoryPage]]show1Dor2Dbarcode: " + show1Dor2Dbarcode);
            
            if(show1Dor2Dbarcode != null){
                if(show1Dor2Dbarcode.equals("")){
                    Log.e(TAG, "show1Dor2Dbarcode is null, set value as default!!");
                    show1Dor2Dbarcode = RO_BOOT_FC_DEFAULT_VALUE;
                }
            }else{
                Log.e(TAG, "show1Dor2Dbarcode is null, set value as default!!");
                show1Dor2Dbarcode = RO_BOOT_FC_DEFAULT_VALUE;
            }
            if(show1Dor2Dbarcode.equals("1") || show1Dor2Dbarcode.equals("0")){
                bitmap = encodeAsBitmap(barcodeData, BarcodeFormat.CODE_128, 600, 300);
            }else{
                bitmap = encodeAsBitmap(barcodeData, BarcodeFormat.QR_CODE, 600, 300);
            }
            iv.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.i(TAG, "[FactoryPage]genBarcodeImage exception");
            e.printStackTrace();
        }
    	
    	TextView tv_barcode_data = (TextView) findViewById(R.id.textview_imei);
        tv_barcode_data.setText(barcodeData);
    }

    /**
     * Returns null for null contents or when the writer fails. The matrix size can differ from the
     * requested size, so the loop uses the matrix's own width and height. Each set module becomes
     * an opaque black pixel and every other one opaque white, with rows starting at y*width.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
		int desiredWidth, int desiredHeight) throws WriterException {
		final int WHITE = 0xFFFFFFFF;
		final int BLACK = 0xFF000000;

		if (contents == null) {
			return null;
		}

		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, desiredWidth,
					desiredHeight, hints);
		} catch (Exception iae) {
			iae.printStackTrace();
			return null;
		}

		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

    /**
     * Returns UTF-8 if any character is above 0xFF and null otherwise, so content within that
     * range is encoded with no character-set hint.
     */
    private String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
    
	/**
	 * Joins all lines, each followed by '\n'. On failure it returns whatever was read before the
	 * error, "" if nothing, and never null.
	 */
	private String readFile(File file) {
		StringBuilder sb = new StringBuilder();

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

    /**
     * Uses only the interface named wlan0, ignoring case, and formats its bytes as uppercase
     * two-digit hex joined by colons; for example {0x0A, 0xFF} gives "0A:FF". A null hardware
     * address gives "". No wlan0 or an exception leaves null, which the saving method turns into
     * "0".
     */
    private String getWifiMacByNetworkInterface() {
		String mValue = null;
		try {
			ArrayList<NetworkInterface> all = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				String name = nif.getName();
				if (!name.equalsIgnoreCase("wlan0")) {
					Log.i(TAG, "[FactoryPage]NetworkInterface name is: " + name);
					continue;
				}
				Log.d(TAG,"NetworkInterface name is"+name);
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					Log.i(TAG,"[FactoryPage]MAc = null string ");
					mValue = "";
				}
				StringBuilder res1 = new StringBuilder();
				if (macBytes != null) {
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}
				}
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				mValue = res1.toString();
			}
		} catch (Exception ignored) {
		}
		Log.i(TAG, "mValue = " + mValue);
		return mValue;
	}

    /**
     * Stores the current brightness in device-protected preferences and forces the configured
     * factory level.
     */
    private void setBacklight(Context context) {
    	try {
			SharedPreferences sharedPref = createDeviceProtectedStorageContext()
			.getSharedPreferences(
				"INFOCUS_SETUP_WIZARD", MODE_PRIVATE);
			SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
			Log.d("jdoe", "FactoryPage--setBacklight: need_restore="+sharedPref.getBoolean("BRIGHTNESS_NEED_RESTORE", false));
			// The saved level is written only while BRIGHTNESS_NEED_RESTORE is false, so later
			// visits do not replace it with the factory level. AUTO_BRIGHTNESS is always stored as
			// true, whatever the current mode.
			if(!sharedPref.getBoolean("BRIGHTNESS_NEED_RESTORE", false)){
				int brightness = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				sharedPrefEditor.putInt("BRIGHTNESS_LEVEL", brightness);//backup original brightness
				sharedPrefEditor.commit();
				sharedPrefEditor.putBoolean("AUTO_BRIGHTNESS", true);
				sharedPrefEditor.commit();
				sharedPrefEditor.putBoolean("BRIGHTNESS_NEED_RESTORE", true);
				sharedPrefEditor.commit();
			}
			// Switches automatic mode to manual before the level is written. Any failure in this
			// first block returns before the brightness is changed.
			if (Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE)
					== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }            
       } catch (Exception e) {
           e.printStackTrace();
           return;
       }

       int brightness_level;
       try {
           // The configured value is a percentage; a parse or read failure uses 30, which
           // CommFunc.PercentToGradient converts before it is written.
           brightness_level = Integer.parseInt(CommFunc.ReadExternalDefaultCfgFile(context, "/system/etc/EvenwellSetupWizardCfg.xml", "factory_brightness"));
           Log.i(TAG, "[FactoryPage]brightness_level from config is: " + brightness_level);
       } catch (Exception e) {
           Log.e(TAG, "[FactoryPage]brightness parser error, we'll use 30 percent as default level");
           brightness_level = 30;
           e.printStackTrace();
       }

       try {
       	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int)CommFunc.PercentToGradient(brightness_level));
       } catch (Exception e) {
           e.printStackTrace();
       }
    }
    
    /**
     * The request code and action are the same on every call, and FLAG_UPDATE_CURRENT returns the
     * matching existing PendingIntent, so pi refers to the same pending broadcast each time.
     */
    private void setShutdownAlarm(Context context,int milliseconds){
        pi = PendingIntent.getBroadcast(context, SetupWizardConst.PITYPE.PI_FACTORY_TYPE, new Intent("com.melrolia.InfocusSetupWizard.SHUTDOWN"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        CommFunc.setAlarm(context, pi, milliseconds);
    }

    /**
     * Builds the page: the layout, then a seek bar added at the bottom with a 37-pixel margin,
     * then the thumb. Value collection does not start here; it waits for the card-state broadcast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "FactoryPage onCreate!!");

        setContentView(R.layout.barcodepage);
        
        mContext = this;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.relativelayout_out);
        initBackgroudColor(this, rLayout);

        seekbar = new CusSeekBar(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
        RelativeLayout.LayoutParams seekbar_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekbar_params.bottomMargin = 37;
        seekbar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekbar.setLayoutParams(seekbar_params);
        rLayout.addView(seekbar);

        Drawable seekbar_drawable = getResources().getDrawable(R.drawable.crab);
        seekbar.setThumb(seekbar_drawable);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The default maximum is 100, so only a full slide completes; any shorter slide
                // snaps back to 0. Completion writes boot flag "2", calls
                // CommFunc.setDefaultLauncher and CommFunc.cancelAlarm, removes the battery
                // receiver and calls Finish_done.
                if (seekBar.getProgress() == 100) {
                	getValueAndSaveToInternalStorage(FILENAME_BOOT_FLAG, "2");
                	CommFunc.setDefaultLauncher(FactoryPage.this);
                	CommFunc.cancelAlarm(FactoryPage.this,pi);
                    try{
                        // Wrapped because the battery receiver is registered only after the
                        // battery item is requested, and unregistering one that is not registered
                        // throws.
                        if(mBatteryIntentChangeReceiver != null) unregisterReceiver(mBatteryIntentChangeReceiver);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Finish_done();
                } else {
                    seekBar.setProgress(0);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        try {
            String countdownTime_min = CommFunc.ReadExternalDefaultCfgFile(this, "/system/etc/EvenwellSetupWizardCfg.xml", "factory_autoshutdown_time");
            // The config gives minutes, so "5" becomes 300000 ms; a read or parse failure keeps
            // the 1200000 default.
            countdownTime = (Integer.parseInt(countdownTime_min) *60*1000);
            Log.i(TAG, "Countdown time from config is: " + countdownTime);
        } catch (Exception e) {
            Log.e(TAG, "shutdown time parser error, we'll use 20 as default time");
            e.printStackTrace();
        }
        
        setBacklight(this);
        // Registered once here and unregistered in onDestroy without a guard.
        registerReceiver(mAlarmReceiver, new IntentFilter("com.melrolia.InfocusSetupWizard.SHUTDOWN"));
    }

    /**
     * The battery, Bluetooth and Wi-Fi receivers may never have been registered, so each
     * unregister is wrapped. Setting the Bluetooth and Wi-Fi fields to null stops a second
     * attempt.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mAlarmReceiver);
        try{
            unregisterReceiver(mBatteryIntentChangeReceiver);
        }catch (Exception e){
            Log.i(TAG, "[[FactoryPage]]IllegalArgumentException: " + e);
        }
        try{
            if(BTReceiver != null){
                unregisterReceiver(BTReceiver);
                BTReceiver = null;
            }
        }catch (Exception e){
            Log.i(TAG, "[[FactoryPage]]IllegalArgumentException: " + e);
        }
        try{
            if(WifiReceiver != null){
                unregisterReceiver(WifiReceiver);
                WifiReceiver = null;
            }
        }catch (Exception e){
            Log.i(TAG, "[[FactoryPage]]IllegalArgumentException: " + e);
        }
    }

    /**
     * Pairs with the registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void reboot_bootloader(Context context) {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.reboot("bootloader");
    }

    private void initBackgroudColor(Context context, RelativeLayout rLayout) {
        rLayout.setBackgroundColor(Color.WHITE);
        TextView tv_imei = (TextView) findViewById(R.id.textview_imei);
        tv_imei.setTextColor(Color.BLUE);
    }

    private void keepScreenON(boolean keep) {
    	if(keep){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}else{
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }

    /**
     * Registers the page receiver and starts FactoryService on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(REBOOT_BOOTLOADER_INTENT);
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        intentFilter.addAction("com.melrolia.InfocusSetupWizard.UiccCard_STATE");
        // Only senders that may reboot the device themselves reach the bootloader reboot.
        registerReceiver(mBroadcastReceiver, intentFilter, "android.permission.REBOOT", null);
        Intent intent = new Intent(this, FactoryService.class);
        startService(intent);
    }

    /**
     * Each touch or key press re-arms the shutdown countdown through setShutdownAlarm while USB is
     * not connected.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(!mPlugged){
        	setShutdownAlarm(this,countdownTime);
        }
    }

    private boolean canReadFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.exists() && file.canRead()) {
			return true;
		}
		return false;
	}

    /**
     * Makes one read of up to 512 bytes into the shared buffer and cuts the result at the first
     * endChar; bytes '1','\0' give "1". Returns null when the file is unreadable, when the read
     * returns nothing, or on an exception. The bytes are decoded with the default charset.
     */
    public String readVirtualFile(String path, char endChar) {
		if (canReadFile(path) == false) {
			return null;
		}
		int sizeBuf = 0;
		FileInputStream mInputStream = null;
		try {
			mInputStream = new FileInputStream(path);
			sizeBuf = mInputStream.read(mBuffer);
			mInputStream.close();
			if (sizeBuf <= 0) {
				return null;
			}
			int ii = 0;
			for (ii = 0; ii < sizeBuf; ii++) {
				if (mBuffer[ii] == endChar) {
					break;
				}
			}
			return new String(mBuffer, 0, ii);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}

    /**
     * The saved path is the external storage root, then fac, then the item name, for example
     * "<root>/fac/imei". A failed mkdirs is only logged; opening the file then throws and the
     * catch logs it. A blank value is saved as "0". After a write, a media-scanner broadcast is
     * sent so the file gets indexed.
     */
    private void getValueAndSaveToInternalStorage(String item) {
        Log.i(TAG, "[FactoryPage]fileName: " + item);
        String fileName = Environment.getExternalStorageDirectory() + "/" + FAC_DIRECTORY + "/" + item;
        try {
            File file = new File(fileName);
            File parentDirectory = file.getParentFile();
            if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
				Log.e(TAG, "[FactoryPage] mkdirs for " + parentDirectory.getPath() + " failed!");
			}
	
			// The value is read first, so a failed read leaves the file as it was.
			String value = getFACValue(item);
			FileOutputStream fout = new FileOutputStream(file);
			if (value == null || value.equals("")) {
				value = "0";
			}
			// "00" means the value will be written later by a state-change receiver
			if(value.equals("00")){
				// The stream was already opened here, so the file is left empty and no scan is
				// requested until the receiver writes the real value.
				fout.close();
				return;
			}
			
			byte mByte[] = value.getBytes();
			fout.write(mByte);
			
			fout.close();
			Uri uri = Uri.fromFile(file);
			Intent notIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			notIntent.setData(uri);
			sendBroadcast(notIntent);
        } catch (Exception e) {
            Log.i(TAG, "[FactoryPage] getValueAndSaveToInternalStorage exception");
            e.printStackTrace();
        }
    }

    
    /**
     * Same write as the one-argument overload, but the caller supplies the value and there is no
     * "00" check, so a "00" would be written as it is. The SIM, IMEI and boot-flag items and the
     * battery receiver use this form.
     */
    private void getValueAndSaveToInternalStorage(String item, String value) {
        Log.i(TAG, "[FactoryPage]fileName: " + item + " value: " + value);
        String fileName = Environment.getExternalStorageDirectory() + "/" + FAC_DIRECTORY + "/" + item;

        if (value == null || value.equals("")) {
            value = "0";
        }

        try {
            File file = new File(fileName);
            File parentDirectory = file.getParentFile();
            if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
				Log.e(TAG, "[FactoryPage] mkdirs for " + parentDirectory.getPath() + " failed!");
			}

			FileOutputStream fout = new FileOutputStream(file);
			byte mByte[] = value.getBytes();
			fout.write(mByte);
			fout.close();
			Uri uri = Uri.fromFile(file);
			Intent notIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			notIntent.setData(uri);
			sendBroadcast(notIntent);
        } catch (Exception e) {
            Log.i(TAG, "[FactoryPage] getValueAndSaveToInternalStorage exception");
            e.printStackTrace();
        }
    }

}
