/*
 * Shows a two-choice screen for the phone call app mode and reports the user's choice to the
 * caller as an activity result, without writing the setting itself. onCreate binds the views and
 * registers this activity as the one click listener for the two radios, their label text views and
 * the back and next buttons. It then checks one radio from the stored phone_call_app_mode value.
 * onClick keeps the radios exclusive and swaps which description and image are visible, and the
 * next button hands off to setPhoneMode, which finishes with a result code per radio.
 */
package com.melrolia.setupwizard;

import android.content.ContentResolver;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

public class PhoneModeSelection extends BaseActivity implements OnClickListener{

	/**
	 * The handler writes this same key after this screen returns; here it is only read, to choose
	 * the initially checked radio.
	 */
	private final String DB_KEY_PHONE_CALL_APP_MODE = "phone_call_app_mode" ;	
	
	private ContentResolver cr;	
	private	RadioButton radio_skt; 
	private RadioButton radio_oem;

	private Button mBackButton;
    private Button mSkipButton;
	private TextView mSKT_tv;
	private TextView mOEM_tv;

	private int mTextColor_disable;
	private int mTextColor_enable;
    private ColorStateList mTintColor_disable;
	private ColorStateList mTintColor_enable;
	private TextView mSKT_des;
	private TextView mOEM_des;
	private ImageView mSKTImage;
	private ImageView mTGImage;
	private ImageView mButtonRight;
	
	/**
	 * Maps the checked radio to a result code and finishes. SKT is tested first, so it wins if
	 * both were checked. With neither checked it only logs, and the screen stays open.
	 */
	private void setPhoneMode(){
		if(radio_skt.isChecked()){
			Log.i("SetupWizard","Phone mode select is SKT");
			setResult(SkipButtonPressed_SKT);
			finish();
		}else if(radio_oem.isChecked()){
			Log.i("SetupWizard","Phone mode select is OEM");
			setResult(SkipButtonPressed);
			finish();
		}else{
			Log.e("SetupWizard","No one select");
		}
	}
	
	@Override
	public void onClick(View v) {
		Log.d("SetupWizard", "onClick()");
		
		switch(v.getId()){
		// Tapping the label checks its radio and then runs the radio's own case, so label taps and
		// radio taps share one update path.
		case R.id.phone_mode_SKT:
			radio_skt.setChecked(true);
			// fall through to update the SKT selection
		case R.id.radio_skt:
			// Guarded by isChecked because a click can leave the radio in either state. Only when
			// it is checked does this clear the other radio, enable and restyle the next button,
			// and show the SKT description and image while hiding the OEM ones.
			if(radio_skt.isChecked()){
				radio_oem.setChecked(false);
		        mSkipButton.setEnabled(true);
		        mSkipButton.setTextColor(mTextColor_enable);
		        mSkipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setup_wizard_navbar_ic_next, 0);
				mSKT_des.setVisibility(View.VISIBLE);
				mSKTImage.setVisibility(View.VISIBLE);
				mOEM_des.setVisibility(View.GONE);
				mTGImage.setVisibility(View.GONE);
			}
			break;	
		case R.id.phone_mode_OEM:
			radio_oem.setChecked(true);
			// fall through to update the OEM selection
		case R.id.radio_oem:
			// Same steps as the SKT case, with the OEM views shown and the SKT views hidden.
			if(radio_oem.isChecked()){
				radio_skt.setChecked(false);
		        mSkipButton.setEnabled(true);
		        mSkipButton.setTextColor(mTextColor_enable);
		        mSkipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setup_wizard_navbar_ic_next, 0);
				mSKT_des.setVisibility(View.GONE);
				mSKTImage.setVisibility(View.GONE);
				mOEM_des.setVisibility(View.VISIBLE);
				mTGImage.setVisibility(View.VISIBLE);
			}
			break;	
		case R.id.back_btn:	
			setResult(BackButtonPressed);
			finish();
			break;
		case R.id.next_btn:
			setPhoneMode();
			break;

		default:
			Log.e("SetupWizard","Unknown resource id passed in onClick() !!");
		}	
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "PhoneModeSelection onCreate!!");

		setContentView(R.layout.phone_mode_selection);
		cr = getContentResolver();

		mTextColor_disable = Color.parseColor("#808080");
		mTextColor_enable = Color.parseColor("#4c4c4c");
		mTintColor_disable = ColorStateList.valueOf(mTextColor_disable);
		mTintColor_enable = ColorStateList.valueOf(mTextColor_enable);

        mBackButton=(Button)findViewById(R.id.back_btn);
		mBackButton.setOnClickListener(this);
        mSkipButton=(Button)findViewById(R.id.next_btn);
		mSkipButton.setOnClickListener(this);

        mSkipButton.setTypeface(mTypeface);
        mBackButton.setTypeface(mTypeface);

		radio_skt = (RadioButton) findViewById(R.id.radio_skt);
		radio_skt.setOnClickListener(this);
		radio_oem = (RadioButton) findViewById(R.id.radio_oem);
		radio_oem.setOnClickListener(this);

		mSKT_des = (TextView) findViewById(R.id.skt_textview);
		mOEM_des = (TextView) findViewById(R.id.tg_textview);
		mSKTImage = (ImageView) findViewById(R.id.skt_image);
		mTGImage = (ImageView) findViewById(R.id.tg_image);

		mOEM_tv = (TextView) findViewById(R.id.phone_mode_OEM);
		mOEM_tv.setOnClickListener(this);
		mOEM_tv.setClickable(true);

		mSKT_tv = (TextView) findViewById(R.id.phone_mode_SKT);
		mSKT_tv.setOnClickListener(this);
		mSKT_tv.setClickable(true);

		// A default of -1 marks an unset key and is handled like 0, so a fresh device starts with
		// SKT checked. A value of 1 checks OEM. Any other value leaves both radios unchecked, so
		// next does nothing until the user picks one.
		int currentPhoneValue = Settings.System.getInt(cr, DB_KEY_PHONE_CALL_APP_MODE,-1);
		Log.i("SetupWizard","currentPhoneValue: " + currentPhoneValue);

		switch(currentPhoneValue){
		case 0:
		case -1:
			radio_skt.setChecked(true);
			radio_oem.setChecked(false);
			mSKT_des.setVisibility(View.VISIBLE);
			mSKTImage.setVisibility(View.VISIBLE);
			break;
		case 1:
			radio_oem.setChecked(true);
			radio_skt.setChecked(false);
			mOEM_des.setVisibility(View.VISIBLE);
			mTGImage.setVisibility(View.VISIBLE);
			break;
		}	
	}
      

}
