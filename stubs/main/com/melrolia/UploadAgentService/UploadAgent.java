/*
 * Stand-in for the diagnostics-upload app's client, which no registry serves. The consent that the
 * wizard gives is kept in this device's settings and read back from there.
 */
package com.melrolia.UploadAgentService;

import android.content.Context;
import android.provider.Settings;

public class UploadAgent implements IUploadAgent {
    private static final String KEY_USER_AGREE_UPLOAD = "upload_agent_user_agree";
    private final Context mContext;

    private UploadAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static IUploadAgent getUploadAgent(Context context) {
        return new UploadAgent(context);
    }

    @Override
    public void updateUploadServiceStatus(boolean agree) {
        Settings.System.putInt(mContext.getContentResolver(), KEY_USER_AGREE_UPLOAD, agree ? 1 : 0);
    }

    @Override
    public boolean isUserAgreeUpload() {
        return Settings.System.getInt(mContext.getContentResolver(), KEY_USER_AGREE_UPLOAD, 0) == 1;
    }
}
