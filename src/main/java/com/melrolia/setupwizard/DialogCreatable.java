/*
 * Lets an object build a Dialog for a given integer id on request.
 */
package com.melrolia.setupwizard;

import android.app.Dialog;

public interface DialogCreatable {
	public Dialog onCreateDialog(int id);
}
