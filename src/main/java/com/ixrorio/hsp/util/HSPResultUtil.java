/*
 * Turns an HSPResult into an OK-only alert after closing any progress dialog; message "x" with
 * code 7 shows as "x (7)".
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;

public class HSPResultUtil {
	/** The error alert takes the place of the progress dialog. */
	public static void showErrorAlertDialog(HSPResult result) {
		DialogManager.closeProgressDialog();
		DialogManager.showAlertDialogWithOkButton(
				result.getMessage() + " (" + result.getCode() + ")", null);
	}
}
