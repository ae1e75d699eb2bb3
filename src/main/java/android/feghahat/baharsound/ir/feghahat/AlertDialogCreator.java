package android.feghahat.baharsound.ir.feghahat;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogCreator {

    /**
     * An alert with the message and one button, in the app's language, that closes it.
     */
    public static void showAlert(Context context, String message) {
        int ok = PersianCheck.getLangApp().equals("fa") ? R.string.ok : R.string.ok_ar;
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(ok, null).show();
    }
}
