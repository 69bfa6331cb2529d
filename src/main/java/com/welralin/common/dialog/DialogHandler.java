/*
 * Shows a two-button alert that can't be cancelled and runs one of two supplied Runnables
 * depending on which button is pressed.
 */
package com.welralin.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHandler
{
    public Runnable ans_true = null;
    public Runnable ans_false = null;


    /**
     * Returns false and shows nothing when the activity is null or finishing, and true once the
     * dialog is shown; both Runnables must be non-null.
     */
    public boolean Confirm(Activity activity, String title, String message, String cancelButtonText, String confirmButtonText, Runnable ans_yes, Runnable ans_no)
    {
        if ((activity == null) || (activity.isFinishing()))
        {
            return false;
        }
        ans_true = ans_yes;
        ans_false = ans_no;
        AlertDialog alert = new AlertDialog.Builder(activity).create();
        alert.setTitle(title);
        alert.setMessage(message);
        // Back presses can't dismiss the dialog, so it closes only through one of the two buttons.
        alert.setCancelable(false);
        // The listeners read ans_true and ans_false at click time, so a second Confirm on this
        // handler before the user answers makes the earlier dialog run the newer callbacks.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, confirmButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ans_true.run();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ans_false.run();
            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.show();
        return true;
    }

}
