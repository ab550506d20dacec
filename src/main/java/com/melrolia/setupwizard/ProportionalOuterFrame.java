/*
 * A RelativeLayout that resets its own padding from the space offered each time it is measured: 5%
 * of the width on each side, none on top and 4% of the height at the bottom. It then lets
 * RelativeLayout measure the children inside that padding.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evenwell.SetupWizard.R;

public class ProportionalOuterFrame extends RelativeLayout {

	public ProportionalOuterFrame(Context context) {
		super(context);
	}
	
	public ProportionalOuterFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ProportionalOuterFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		//Set X-Axis Padding to 5%
		int xPadding = (int) (measuredWidth * 0.05);
		//Set Y-Axis Top Padding to 0
		int yTopPadding = 0;
		//Set Y-Axis Bottom Padding to 4%
		int yBottomPadding = (int) (measuredHeight * 0.04);

		this.setPadding(xPadding, yTopPadding, xPadding, yBottomPadding);

		/* Set the minimum height of the branded view to 15% of the screen height */
		View actionBar = this.findViewById(R.string.BrandUIStyle);
		// The minimum height is set only when that child is found. It is based on the display
		// height rather than the measure spec, so a 1920 px display gives 288 px.
		if (actionBar != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			int ActionBarHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.15);
			actionBar.setMinimumHeight(ActionBarHeight);
		}	

		// Padding is applied first so that this measure pass subtracts it from the children's
		// room.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
