/*
 * Shows a navigation introduction screen whose layout is chosen by a brand style string resource.
 * Back finishes with BackButtonPressed. Next disables itself, calls
 * FihNavigationSettings.setNavigation(), then finishes with SkipButtonPressed. The calling step
 * acts on these result codes.
 */
package com.melrolia.setupwizard;

import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

public class NavigationSelect extends BaseActivity implements OnClickListener {
    private Button mBackButton;
    private Button mSkipButton;
    private TextView mTitle_content;
    private ContentResolver cr;

    @Override
    public void onClick(View v) {
        Log.d("SetupWizard", "onClick()");
        // Once Next has disabled itself, all later taps on either button are dropped, so
        // setNavigation and finish run at most once per screen.
        if(!mBackButton.isEnabled() || !mSkipButton.isEnabled()) return;

        switch (v.getId()) {
            case R.id.back_btn:
                setResult(BackButtonPressed);
                finish();
                break;
            case R.id.next_btn:
                mSkipButton.setEnabled(false);
                FihNavigationSettings.setNavigation();
                setResult(SkipButtonPressed);
                finish();
                break;
            default:
                Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "NavigationSelect onCreate!!");
        // Pick the navigation intro layout by brand UI style
        String mBrandUIStyle = getResources().getString(R.string.BrandUIStyle);
        Log.d("SetupWizard","mBrandUIStyle : " + mBrandUIStyle );
        // Style values "1", "3" and "6" pick the alternate layout; anything else, including an
        // empty string, uses the default. Both layouts must define back_btn, next_btn and
        // title_content, or the setup calls below fail.
        switch (mBrandUIStyle) {
            case "1":
            case "3":
            case "6":
                setContentView(R.layout.navigation_selection_evenwell);
                break;
            default:
                setContentView(R.layout.navigation_selection);
                break;
        }

        cr = getContentResolver();
        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);
        mSkipButton = (Button) findViewById(R.id.next_btn);
        mSkipButton.setOnClickListener(this);
        mSkipButton.setTypeface(mTypeface);
        mBackButton.setTypeface(mTypeface);
        mTitle_content = (TextView) findViewById(R.id.title_content);
        // Selecting the title lets it scroll as a marquee if its layout sets that ellipsize mode.
        mTitle_content.setSelected(true);
    }
}
