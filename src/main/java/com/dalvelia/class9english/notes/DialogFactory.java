package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog 0, the About dialog that the common menu opens.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	public static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Sets the message each time the dialog is shown.
	 */
	public static void prepareDialog(Dialog dialog) {
		((AlertDialog) dialog).setMessage(dialog.getContext().getString(R.string.about_text));
	}
}
