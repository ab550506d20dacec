/*
 * Shows the navigation bar modes as a list of radio rows and stores the chosen mode in the system
 * setting softkey_display_mode. The mode values and icons come from two parallel resource arrays,
 * and the current choice is kept in the static field navigationSelected, which static methods
 * share. The lifecycle order matters: onAttach sets mContext, and onCreate then picks the style
 * from system features and sets the layouts and default. onActivityCreated loads the current
 * choice and builds the adapter, and onResume refreshes the radio buttons. The public static
 * setNavigation writes the pending choice and broadcasts it; in the TG style a row tap calls it at
 * once.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evenwell.SetupWizard.R;

import java.util.ArrayList;
import java.util.List;

public class FihNavigationSettings extends PreferenceFragment implements View.OnClickListener{
    private static final String TAG = "FihNavigationSettings";
    static final boolean DEBUG = false;
    
    private NavigationBarAdapter mAdapter;
    /**
     * Static, so the static helpers can reach it without an instance; it stays null until the
     * first onAttach.
     */
    private static Context mContext;
    /**
     * Pending mode value, not yet persisted; it is set by onActivityCreated and by
     * setCurrentValue, and read by setNavigation and by each entry's selection flag.
     */
    private static int navigationSelected;
    //layout style
    private static int mStyle;
    private final int STYLE_FIH = 0;
    private final int STYLE_TG  = 1;
    /**
     * The three flags below are set only by initConfigForStyle and depend on the style chosen
     * there.
     */
    private static boolean mhasComfirmBtn;
    private static boolean mSetWhenPressRadio;
    private static int mDefaultSelected;
    
    public static final String SOFTKEY_DISPLAY_MODE = "softkey_display_mode";
    /**
     * Parallel resources: entry i pairs the icon at index i with the mode value at index i.
     */
    private int mIconArray = R.array.fih_navigation_setting_icons;
    private int mValueArray = R.array.fih_navigation_setting_values;
    
    /**
     * Falls back to mDefaultSelected when the key was never written, so initConfigForStyle must
     * run first.
     */
    private static int getCurrentSetting() {
    	return Settings.System.getInt(mContext.getContentResolver(), 
    			SOFTKEY_DISPLAY_MODE, mDefaultSelected);
    }
    
    private static int getCurrentValue() {
    	return navigationSelected;
    }
    
    private void initConfigForStyle(int style) {
    	// Any style other than STYLE_TG takes the FIH branch; both branches use the same icon
    	// array.
    	switch(style) {
		case STYLE_TG:
			mLayout = R.layout.fih_navigation_tg_settings;
			mRawLayout = R.layout.fih_navigation_select_raw_settings;
			
			mIconArray = R.array.fih_navigation_setting_icons;
			mhasComfirmBtn = false;
			mSetWhenPressRadio = true;			
			mDefaultSelected = mContext.getResources().getInteger
					(R.integer.fih_navigation_setting_default_tg_values);
			break;
		case STYLE_FIH:
		default:
			mLayout = R.layout.fih_navigation_settings;
			mRawLayout = R.layout.fih_navigation_select_raw_evenwell_settings;
			
			mIconArray = R.array.fih_navigation_setting_icons;
			mhasComfirmBtn = true;
			mSetWhenPressRadio = false;			
			mDefaultSelected = mContext.getResources().getInteger
					(R.integer.fih_navigation_setting_default_values);
			break;
		}
    }
    
    private void setCurrentValue(int value) {
    	navigationSelected = value;
    }
    
    /**
     * Persists the pending value and then announces it; for example, a selection of 1 writes 1 to
     * the setting and sends the broadcast with select_idx=1.
     */
    public static void setNavigation() {
    	int navigation_type = getCurrentValue();
		ContentResolver cr = mContext.getContentResolver();
		Log.i(TAG, "navigation_type is: "+navigation_type);
		Settings.System.putInt(cr, SOFTKEY_DISPLAY_MODE,
				navigation_type);
        Intent intent = new Intent("com.android.NAVIGATION_BAR_CHANGED_ACTION");
        intent.putExtra("select_idx", navigation_type);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * The infocus feature is checked first, so a device with both features, or with neither, gets
     * STYLE_FIH.
     */
    private void setStyle(Context context) {
    	mStyle = STYLE_FIH;
    	if (context.getPackageManager().hasSystemFeature("com.melrolia.navigation.feature.style.infocus")) {
    		mStyle = STYLE_FIH;
    	} else if (context.getPackageManager().hasSystemFeature("com.melrolia.navigation.feature.style.tg")) {
    		mStyle = STYLE_TG;
    	}
    }
    
    /**
     * Both layout ids stay zero until initConfigForStyle runs in onCreate, which the fragment
     * lifecycle calls before onCreateView.
     */
    private int mLayout;
    private int mRawLayout;

    public FihNavigationSettings() {
            }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	            Bundle savedInstanceState) {
        return inflater.inflate(mLayout, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps an unsaved choice across recreation, because the setting itself is written only by
        // setNavigation.
        outState.putInt(SOFTKEY_DISPLAY_MODE, navigationSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// A fresh start reads the persisted setting; a restore uses the saved pending value, which
		// getInt returns as 0 if the key is missing.
		if (savedInstanceState == null) {
			navigationSelected = getCurrentSetting();
			Log.i(TAG, "navigationSelected is: "+navigationSelected);
		} else {
			navigationSelected = savedInstanceState.getInt(SOFTKEY_DISPLAY_MODE);
		}

        ListView listView = getListView();
        // The adapter must be built after navigationSelected is set, because each entry computes
        // its selected flag from it in its constructor.
        mAdapter= new NavigationBarAdapter(getActivity());
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onCreate, because setStyle and initConfigForStyle use mContext. The
        // application context, as the static field outlives this activity.
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adapter class listing the available navigation bar modes with a radio
     * button for each.
     */
    private final class NavigationBarAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<NavigationBars> mList;

        public NavigationBarAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            int[] array = getActivity().getResources().getIntArray(mValueArray);
            TypedArray ta = getActivity().getResources().obtainTypedArray(mIconArray);
            mList = new ArrayList<NavigationBars>();
            
            // One entry per mode value, each paired with the icon at the same index.
            for(int i = 0; i < array.length; i++) {
            	mList.add(new NavigationBars(ta.getResourceId(i, 0), array[i]));
            }
			Log.i(TAG, "NavigationBarAdapter current selected is " + navigationSelected);
            notifyDataSetChanged();

			// The typed array is recycled only after every icon id has been read from it.
			ta.recycle();
        }

        /**
         * Tapping the entry that is already selected does nothing; otherwise the new value is
         * stored and every flag is recomputed.
         */
        private void activate(NavigationBars navBars) {
            if (navBars.equals(getCurrentSelection())) {
                return;
            }
            setCurrentValue(navBars.modeValue);
            updateRadioButton();
        }

        private View createNavigationBarsRow(ViewGroup parent) {
            final View row = mInflater.inflate(mRawLayout, parent, false);
            row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setPressed(true);
					// The tag is the entry bound most recently in getView, so a recycled row
					// reports its current entry.
					NavigationBars bars = (NavigationBars)row.getTag();
	                activate(bars);
	                // Only the TG style writes the setting on a tap.
	                if (mSetWhenPressRadio) {
	        			setNavigation();	                	
	                }
				}
            });
            return row;
        }

        /**
         * Returns the first flagged entry, or null if none is flagged, in which case activate
         * always goes on.
         */
        private NavigationBars getCurrentSelection() {
            for (int i = 0, N = mList.size(); i < N; i++) {
            	NavigationBars info = mList.get(i);
                if (info.isSelected) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Flags each entry whose value equals the pending one; for values {0,1} and a pending
         * value of 1, only the second entry is checked.
         */
        private void updateRadioButton() {
		   int curValue = getCurrentValue();
		   for (int i = 0, N = mList.size(); i < N; i++) {
			    NavigationBars info = mList.get(i);
			    info.isSelected = info.modeValue == curValue;
		   }
           notifyDataSetChanged();        
        }

        @Override
        public int getCount() {
            if (mList == null) return 0;
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final View row;
            if (convertView != null) {
                row = convertView;
            } else {
                row = createNavigationBarsRow(parent);
            }
        	NavigationBars info = mList.get(position);
            // The tag is reset on every bind, because convertView may have shown another position
            // before.
            row.setTag(info);
            RadioButton radioButton = (RadioButton) row.findViewById(android.R.id.button1);
            ImageView icon = (ImageView)row.findViewById(android.R.id.icon);
            icon.setImageResource(info.displayImg);
            // Touch forwarding is set only on new rows; a recycled row keeps it.
            if (convertView == null) {
                // forward touches on the radio button to the row so the row handles the click
                radioButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						row.onTouchEvent(event);
						// Returning false lets the radio button go on with its own handling of the
						// event.
						return false;
					}
                });
            }
            radioButton.setChecked(info.isSelected);
            return row;
        }
    }

    /**
     * A navigation bar mode entry: its icon, its setting value and whether
     * it is currently selected.
     */
    private final class NavigationBars {
       	int displayImg;
        boolean isSelected;
        int modeValue;

        NavigationBars(int displayImg, int modeValue) {
            this.displayImg = displayImg;
            this.modeValue = modeValue;
            // The initial flag depends on navigationSelected at the moment the entry is built.
            isSelected = this.modeValue == getCurrentValue();
        }
    };

	@Override
	public void onClick(View v) {
		if(v != null && mhasComfirmBtn) {
			// The switch has only a default branch, so any view id is logged as unknown.
			switch (v.getId()) {
			default:
				Log.e(TAG, "Unknown resource id passed in onClick() !!");
			}
		} else {
			Log.e(TAG, "onClick() null==view");
		}
	}

    
    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the flags with the static navigationSelected, which may have changed while the
        // fragment was paused.
        mAdapter.updateRadioButton();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the context from onAttach; the style must be known before initConfigForStyle reads
		// it.
		setStyle(mContext);
		initConfigForStyle(mStyle);
	}	
}
