/*
 * Runs the privacy-consent step for the upload service, then closes. onCreate first tries an
 * activity that answers the privacy-policy action. If none resolves, launchUploadAgentSetting
 * picks among the upload service's privacy activities, and if none of them exists it opens the
 * app's own UploadAgentIntro screen. Every path uses the UploadAgentIntro request code, and
 * whatever result comes back, the handler finishes without setting a result of its own.
 */
package com.melrolia.setupwizard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class AddUploadAgentHandler extends BaseActivity {
    /**
     * Shared by all three launch paths, so the result case cannot tell which screen answered.
     */
    protected final int UploadAgentIntro = 2006;

    /**
     * Holds this activity; it is assigned in onCreate before the first method that reads it runs.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");
        setContentView(R.layout.handler_layout);
        mContext = this;
        // The availability check means the action intent is started only when something resolves
        // it; otherwise the component checks below take over.
        if ((CommFunc.isIntentAvailable(mContext, "com.evenwell.intent.action.privacypolicy"))) {
            Intent i = new Intent("com.evenwell.intent.action.privacypolicy");
            try
            {
                Log.d("SetupWizard", "startActivityForResult UploadAgentIntro");
                startActivityForResult(i, UploadAgentIntro);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("SetupWizard", "launchUploadAgentSetting");
            launchUploadAgentSetting();
        }
    }

    /**
     * Checks four component names and launches the first found, in the order the branches below
     * give. If none exists, it hands off to launchUploadAgentUI and returns before the shared
     * launch.
     */
    private void launchUploadAgentSetting() {
        Log.d("SetupWizard", "Call UploadAgent Privacy activity!!");
        boolean exist = CommFunc.isPackageExist(mContext, "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity");
        boolean exist1 = CommFunc.isPackageExist(mContext, "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity");
        boolean exist2 = CommFunc.isPackageExist(mContext, "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity");
        boolean exist3 = CommFunc.isPackageExist(mContext, "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity");
        ComponentName cn;
        Intent intent = new Intent();
        // The dialog variants are preferred over the full activities, and evenwell packages over
        // melrolia ones.
        if (exist3) {
            cn = ComponentName.unflattenFromString("com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity");
            intent.setClassName(cn.getPackageName(), cn.getClassName());
        } else if (exist2) {
            cn = ComponentName.unflattenFromString("com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity");
            intent.setClassName(cn.getPackageName(), cn.getClassName());
        } else if (exist1) {
            cn = ComponentName.unflattenFromString("com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity");
            intent.setClassName(cn.getPackageName(), cn.getClassName());
        } else if (exist) {
            cn = ComponentName.unflattenFromString("com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity");
            intent.setClassName(cn.getPackageName(), cn.getClassName());
        } else {
            Log.e("SetupWizard", "Upload Agent Privacy Activity doesn't exist");
            // Without the upload service's page, the app's own consent page asks instead.
            launchUploadAgentUI();
            return;
        }
           // If this launch throws, the exception is only printed. The activity then stays open,
           // because finish() is called only when a result arrives.
           try {
             startActivityForResult(intent, UploadAgentIntro);
          } catch (Exception e) {
              e.printStackTrace();
          }

    };

    protected void launchUploadAgentUI() {
        Log.d("SetupWizard", "start Upload Agent !!");
        Intent i = new Intent();
        i.setClassName("com.evenwell.SetupWizard",
                "com.melrolia.setupwizard.UploadAgentIntro");
        try {
            startActivityForResult(i, UploadAgentIntro);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            // The resultCode is ignored, and because finish() is called without setResult, the
            // caller receives the default RESULT_CANCELED.
            case UploadAgentIntro:
                finish();
                break;
            default:
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: "
                        + requestCode + " resultCode: " + resultCode + " data: " + data,
                        new RuntimeException());
                break;
        }

    }

}
