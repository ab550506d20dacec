/*
 * Hands face setup to another activity through an implicit intent and turns its result into the
 * wizard's next or back step. onCreate starts that activity with FacePlusRequest, and
 * onActivityResult maps the returned code to a navigation call.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class FacePlusHandler extends BaseActivity {

    /**
     * -1 equals Activity.RESULT_OK and 0 equals Activity.RESULT_CANCELED, so a face setup page
     * closed without a result leads to a back step.
     */
    private static final int FACE_RESULT_OK = -1;
    private static final int FACE_RESULT_SKIP = 2;
    private static final int FACE_RESULT_BACK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handler_layout);

        // If no activity handles this action, the wizard goes on as if face setup were skipped.
        Intent FacePlus = new Intent("cust.settings.FACEPLUS_SETUP");
        try {
            startActivityForResult(FacePlus, FacePlusRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            executeNextActivity(FacePlusComponent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        if(requestCode == FacePlusRequest){
            switch (resultCode) {
                case FACE_RESULT_OK:
                case FACE_RESULT_SKIP:
                    //Go to next page.
                    executeNextActivity(FacePlusComponent);
                    break;
                case FACE_RESULT_BACK:
                    executeBackActivity(FacePlusComponent);
                    break;
                // Other result codes are only logged, which leaves this handler page open with no
                // navigation.
                default:
                    Log.d("SetupWizard","no matched resultCode");
            }
        }else{
            Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode.");
        }
    }
}
