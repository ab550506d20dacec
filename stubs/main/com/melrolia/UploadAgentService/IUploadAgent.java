/*
 * Stand-in for the diagnostics-upload app's client interface, which no registry serves: it keeps
 * the user's consent to upload diagnostics.
 */
package com.melrolia.UploadAgentService;

public interface IUploadAgent {
    void updateUploadServiceStatus(boolean agree);

    boolean isUserAgreeUpload();
}
