/*
 * Builds a two-button confirmation dialog on the caller's context and shows it at once. The
 * callback is held by the OK listener alone, so it runs only when the user presses OK.
 */
package net.rentatec.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.rentatec.common.utils.Callable;

public class UiUtils {
    /**
     * OK calls the callback with null. Cancel only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         final Callable<Void, Void> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.call(null);
            }
        });
        // A null listener still lets the dialog close without calling anything.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
