/*
 * Shows a legal agreement page with four sections, each with agree and disagree radio buttons. The
 * wizard can move on only when the software license, privacy and third-party sections are agreed
 * and either diagnostic option is chosen. onCreate wires the views and calls getValueFromDB to
 * restore earlier answers from system settings and the upload agent, then styles Next from those
 * answers. Every radio click goes through onClick, which checks the same rule again and updates
 * isNextEnable through setNextEnable. Pressing Next with the rule met runs saveValue, which writes
 * the answers back before the page hands over to the next step.
 */
package com.melrolia.setupwizard;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evenwell.SetupWizard.R;
import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;

/**
 * One click listener serves both navigation buttons and all eight radio buttons; the view id picks
 * the branch in onClick.
 */
public class EndUserLA extends BaseActivity implements OnClickListener
{

    /*Define object name*/
    private static boolean isNextEnable = false;
    private Button mNextButton;
    private Button mBackButton;
    private ScrollView scroll_sw;
    private ScrollView scroll_diagnostic;
    private ScrollView scroll_pricacy;
    private ScrollView scroll_thirdparty;
    private ScrollView scroll_main;
    private RadioButton rb_sw_agree;
    private RadioButton rb_sw_disagree;
    private RadioButton rb_diagnostic_agree;
    private RadioButton rb_diagnostic_disagree;
    private RadioButton rb_privacy_agree;
    private RadioButton rb_privacy_disagree;
    private RadioButton rb_thirdparty_agree;
    private RadioButton rb_thirdparty_disagree;
    /**
     * Toast text shown when a disagree option is clicked or when Next is pressed while the rule is
     * unmet; it is loaded in onCreate before any click can arrive.
     */
    private String dialog_text = "";
    /**
     * Next button text colors for the disabled and enabled look, parsed in onCreate and applied by
     * onClick and by the final check in onCreate.
     */
    private int mTextColor_disable;
    private int mTextColor_enable;
    private ContentResolver cr;
    /**
     * Obtained in onCreate. getValueFromDB reads the diagnostic choice from it, and saveValue
     * reports the choice to it and fetches it again if it is null.
     */
    private IUploadAgent uploadAgent;

    /**
     * Preference key that saveValue sets to true. While it is false or absent, getValueFromDB
     * leaves both diagnostic buttons unchecked, so the user must pick one before Next can be
     * enabled.
     */
    private final String UPLOADAGENT_USER_SETUP = "UPLOADAGENT_USER_SETUP";

    /**
     * getValueFromDB: Get value form database
     */
    public void getValueFromDB() {
        /*Get DB value, if it is 1 means agree , 0 means disagree*/
        int swLicenseValue = android.provider.Settings.System.getInt(cr, "sw_license_doc", -1);
        Log.i("SetupWizard", "SW license value in DB is: " + swLicenseValue);
        // Settings.System.getInt returns the default -1 when the setting was never written. In
        // that case neither button is checked and only the error log runs.
        if (swLicenseValue == 1) {
            rb_sw_agree.setChecked(true);
        } else if (swLicenseValue == 0) {
            rb_sw_disagree.setChecked(true);
        } else {
            Log.i("SetupWizard", "Error!!!");
        }
        boolean agreeEndUserANR = false;
        try {
            // isSetupComplete is used as SharedPreferences here; any failure while reading it is
            // caught and treated as false, which skips the diagnostic restore.
            agreeEndUserANR = isSetupComplete.getBoolean(UPLOADAGENT_USER_SETUP,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (agreeEndUserANR) {
            try {
                // The diagnostic answer is not kept in system settings but read back from the
                // upload agent. A null agent or a failing call is caught, and both buttons stay
                // unchecked.
                if (uploadAgent.isUserAgreeUpload()) {
                    rb_diagnostic_agree.setChecked(true);
                } else {
                    rb_diagnostic_disagree.setChecked(true);
                }
            } catch (Exception e) {
                Log.i("SetupWizard", "uploadAgent error");
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                Log.i("SetupWizard", "uploadAgent error");
                e.printStackTrace();
            }
        }
        /*Get DB value, if it is 1 means agree , 0 means disagree*/
        int privacyValue = android.provider.Settings.System.getInt(cr,
                "privacy_statement_doc", -1);
        Log.i("SetupWizard", "Privacy statement value in DB is: " + privacyValue);
        // Same mapping as the license value: 1 checks agree, 0 checks disagree, and -1 (never
        // written) checks neither.
        if (privacyValue == 1) {
            rb_privacy_agree.setChecked(true);
        } else if (privacyValue == 0) {
            rb_privacy_disagree.setChecked(true);
        } else {
            Log.i("SetupWizard", "Error!!!");
        }
        /*Get DB value, if it is 1 means agree , 0 means disagree*/
        int thirdPartyValue = android.provider.Settings.System.getInt(cr,
                "thrid_party_agreement", -1);
        Log.i("SetupWizard", "Third party information value in DB is: " + thirdPartyValue);
        if (thirdPartyValue == 1) {
            rb_thirdparty_agree.setChecked(true);
        } else if (thirdPartyValue == 0) {
            rb_thirdparty_disagree.setChecked(true);
        } else {
            Log.i("SetupWizard", "Error!!!");
        }
    }

    /**
     * Handles the navigation buttons and the agreement radio buttons.
     */
    @Override
    public void onClick(View view) {
        Log.d("SetupWizard", "onClick()");
        switch (view.getId()) {
            case R.id.next_btn:
                // isNextEnable decides whether Next proceeds; otherwise the tap only shows the
                // disagree toast and stays on this page.
                if (isNextEnable == true) {
                    // saveValue must run before leaving, so that the answers and the setup flag
                    // are stored for later visits to this page.
                    saveValue();
                    executeNextActivity(EndUserLegalAgreement);
                } else {
                    /*Displays a messege when next_button is disabled*/
                    Toast.makeText(this,
                            dialog_text,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case R.id.back_btn:
                /*execute back activity when back button is pressed*/
                executeBackActivity(EndUserLegalAgreement);
                break;
            // Agree clicks and diagnostic_disagree check the rule again without a toast, because
            // either diagnostic option is acceptable.
            case R.id.sw_agree:
            case R.id.diagnostic_agree:
            case R.id.diagnostic_disagree:
            case R.id.privacy_agree:
            case R.id.thirdparty_agree:
                // Rule: license, privacy and third-party agree are checked, plus either diagnostic
                // button. Example: all three agreed with diagnostic disagree enables Next, while
                // license disagree with everything else agreed does not.
                if (rb_sw_agree.isChecked()
                        && (rb_diagnostic_agree.isChecked() || rb_diagnostic_disagree
                                .isChecked()) && rb_privacy_agree.isChecked()
                        && rb_thirdparty_agree.isChecked()) {
                    mNextButton.setEnabled(true);
                    // setNextEnable stores the flag and sets the button background; the text color
                    // and icon are set on the lines around it.
                    setNextEnable(true);
                    mNextButton.setTextColor(mTextColor_enable);
                    /*Set enable icon*/
                    mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.setup_wizard_navbar_ic_next, 0);
                } else {
                    setNextEnable(false);
                    mNextButton.setTextColor(mTextColor_disable);
                    /*Set disenable icon*/
                    mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.setup_wizard_navbar_ic_next_disable, 0);
                }
                break;
            // Disagree clicks apply the same rule and then always show the toast, whether or not
            // Next ended up enabled.
            case R.id.sw_disagree:
            case R.id.privacy_disagree:
            case R.id.thirdparty_disagree:
                if (rb_sw_agree.isChecked()
                        && (rb_diagnostic_agree.isChecked() || rb_diagnostic_disagree
                                .isChecked()) && rb_privacy_agree.isChecked()
                        && rb_thirdparty_agree.isChecked()) {
                    mNextButton.setEnabled(true);
                    setNextEnable(true);
                    mNextButton.setTextColor(mTextColor_enable);
                    mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.setup_wizard_navbar_ic_next, 0);
                } else {
                    setNextEnable(false);
                    mNextButton.setTextColor(mTextColor_disable);
                    /*Set disenable icon*/
                    mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.setup_wizard_navbar_ic_next_disable, 0);
                }
                /*Displays a messege when disagree button is checked*/
                Toast.makeText(this,
                        dialog_text,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sets up the views, restores the stored agreement values and the state
     * of the next button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "PhoneModeSKT term of use onCreate!!");
        // Fetched before the radio buttons are restored, because getValueFromDB asks the agent for
        // the diagnostic answer.
        uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
        /*Set the layout*/
        setContentView(R.layout.enduserlegalagreement);
        cr = getContentResolver();
        dialog_text = getResources().getString(R.string.eula_toast_disagree);
        // Text colors of the disabled and enabled next button
        mTextColor_disable = Color.parseColor("#808080");
        mTextColor_enable = Color.parseColor("#4c4c4c");

        // Outer scroll view plus four section scroll views, whose nested touch handling is wired
        // below.
        scroll_main = (ScrollView) findViewById(R.id.text_scrollview);
        scroll_sw = (ScrollView) findViewById(R.id.text_scrollview1);
        scroll_diagnostic = (ScrollView) findViewById(R.id.text_scrollview2);
        scroll_pricacy = (ScrollView) findViewById(R.id.text_scrollview3);
        scroll_thirdparty = (ScrollView) findViewById(R.id.text_scrollview4);

        // Each radio button gets this activity as its listener, so every click reaches onClick and
        // the Next rule is checked again.
        rb_sw_agree = (RadioButton) findViewById(R.id.sw_agree);
        rb_sw_agree.setOnClickListener(this);
        rb_sw_disagree = (RadioButton) findViewById(R.id.sw_disagree);
        rb_sw_disagree.setOnClickListener(this);
        rb_diagnostic_agree = (RadioButton) findViewById(R.id.diagnostic_agree);
        rb_diagnostic_agree.setOnClickListener(this);
        rb_diagnostic_disagree = (RadioButton) findViewById(R.id.diagnostic_disagree);
        rb_diagnostic_disagree.setOnClickListener(this);
        rb_privacy_agree = (RadioButton) findViewById(R.id.privacy_agree);
        rb_privacy_agree.setOnClickListener(this);
        rb_privacy_disagree = (RadioButton) findViewById(R.id.privacy_disagree);
        rb_privacy_disagree.setOnClickListener(this);
        rb_thirdparty_agree = (RadioButton) findViewById(R.id.thirdparty_agree);
        rb_thirdparty_agree.setOnClickListener(this);
        rb_thirdparty_disagree = (RadioButton) findViewById(R.id.thirdparty_disagree);
        rb_thirdparty_disagree.setOnClickListener(this);

        // Runs after all eight radio buttons are found, since it checks them. It does not touch
        // the Next button, which is looked up afterwards.
        getValueFromDB();

        /*Initialize and create a Button back object*/
        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);
        mBackButton.setTypeface(mTypeface);

        /*Initialize and create a Button next object*/
        mNextButton = (Button) findViewById(R.id.next_btn);
        mNextButton.setOnClickListener(this);
        mNextButton.setTypeface(mTypeface);

        // Touching the outer scroll view lets each inner view's parent intercept touches again, so
        // the whole page scrolls. Returning false leaves the event to normal ScrollView handling.
        scroll_main.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.text_scrollview1).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                findViewById(R.id.text_scrollview2).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                findViewById(R.id.text_scrollview3).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                findViewById(R.id.text_scrollview4).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        scroll_sw.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching an inner section stops its parent from intercepting the gesture, so the
                // section text scrolls instead of the whole page. The same handler is repeated for
                // the other three sections.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        scroll_diagnostic.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        scroll_pricacy.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        scroll_thirdparty.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Must come after mNextButton is found, because setNextEnable and the color and icon calls
        // use it. It applies the rule to the restored answers. When the rule is met, only the
        // background is set here, and the text color and icon stay as the layout defines them.
        if (rb_sw_agree.isChecked()
                && (rb_diagnostic_agree.isChecked() || rb_diagnostic_disagree
                        .isChecked()) && rb_privacy_agree.isChecked()
                && rb_thirdparty_agree.isChecked()) {
            setNextEnable(true);
        } else {
            setNextEnable(false);
            mNextButton.setTextColor(mTextColor_disable);
            /*Set disenable icon*/
            mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setup_wizard_navbar_ic_next_disable, 0);
        }
    }

    /**
     * This function is where you place the logic you need to be run every time
     * the page is shown.
     */
    @Override
    protected void onResume() {
        Log.d("SetupWizard", "PhoneModeSKT term of use onResume!!");
        super.onResume();
    }

    /**
     * Setting the value in DB after Clicking the Next button
     */
    public void saveValue() {
        // Each section writes 1 for agree and 0 for disagree. A section with neither button
        // checked keeps its earlier stored value.
        if (rb_sw_agree.isChecked()) {
            android.provider.Settings.System.putInt(cr, "sw_license_doc", 1);
        }
        if (rb_sw_disagree.isChecked()) {
            android.provider.Settings.System.putInt(cr, "sw_license_doc", 0);
        }
        if (rb_privacy_agree.isChecked()) {
            android.provider.Settings.System.putInt(cr,
                    "privacy_statement_doc", 1);
        }
        if (rb_privacy_disagree.isChecked()) {
            android.provider.Settings.System.putInt(cr,
                    "privacy_statement_doc", 0);
        }
        if (rb_thirdparty_agree.isChecked()) {
            android.provider.Settings.System.putInt(cr,
                    "thrid_party_agreement", 1);
        }
        if (rb_thirdparty_disagree.isChecked()) {
            android.provider.Settings.System.putInt(cr,
                    "thrid_party_agreement", 0);
        }
        // commit writes synchronously, so the flag is stored before the next page starts. Later
        // runs of getValueFromDB then restore the diagnostic choice from the agent.
        SharedPreferences.Editor editor = isSetupComplete.edit();
        editor.putBoolean(UPLOADAGENT_USER_SETUP, true);
        editor.commit();
        // Only the agree button counts; a disagree choice sends false to the upload agent.
        boolean agreeEndUser = rb_diagnostic_agree.isChecked();
        try {
            // The agent is fetched again if onCreate left it null. Any exception or missing method
            // is only logged, and the caller still moves to the next page.
            if (uploadAgent == null)
            {
                uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
                uploadAgent.updateUploadServiceStatus(agreeEndUser);
            }
            else
            {
                uploadAgent.updateUploadServiceStatus(agreeEndUser);
            }
        } catch (Exception e) {
            Log.i("SetupWizard", "uploadAgent error");
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            Log.i("SetupWizard", "uploadAgent error");
            e.printStackTrace();
        }
    }

    /**
     * setNextEnable: Function for indicating when next button becomes active and
     * disabled by default
     */
    public void setNextEnable(boolean nextValue) {
        // isNextEnable is static, so the flag is shared by every instance of this activity. A
        // background drawable marks the enabled state and is removed otherwise.
        isNextEnable = nextValue;
        if (isNextEnable) {
            mNextButton.setBackgroundResource(R.drawable.zzz_status_bar_recent_button_bg);
        } else {
            mNextButton.setBackground(null);
        }
    }
}
