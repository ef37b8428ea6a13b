/*
 * Static helpers that keep no state of their own. isOnline reads the active network from
 * ConnectivityManager, and the two toast methods show a short toast with the message. ExitDialog
 * passes the activity's finish to MsgDialog, so both confirmations share the dialog_msg layout and
 * its Yes and No wiring. DoConsentProcess stores the user's ads answer as two FastSave booleans.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Shared helpers of the screens: network check, toasts, the exit dialog and the ads consent
 * question.
 */
public class eu_consent_Class {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which the check turns into false.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Both toast methods show the same short toast; they differ only in name.
     */
    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks before leaving; Yes finishes the given activity, No only closes the dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        // The method reference is bound to the activity argument, so Yes finishes that activity
        // even when context is a different object.
        MsgDialog(context, "Are you sure want to Exit ?", activity::finish);
    }

    /**
     * The dialog_msg confirm: Yes runs on_yes and closes the dialog, No only closes it.
     */
    static void MsgDialog(Context context, String message, final Runnable on_yes) {
        final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
        // The window background is cleared so that only the dialog_msg layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_msg);

        TextView tv_dialog = dialog.findViewById(R.id.tv_dialog);
        RelativeLayout rltv_btn_yes = dialog.findViewById(R.id.rltv_btn_yes);
        RelativeLayout rltv_btn_no = dialog.findViewById(R.id.rltv_btn_no);

        tv_dialog.setText(message);

        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Yes action runs inside the click, before the dialog is dismissed.
                on_yes.run();
                dialog.dismiss();
            }
        });
        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // show returns at once, so code after a MsgDialog call runs before the user answers.
        dialog.show();
    }

    /**
     * Asks for personalised or non-personalised ads and stores the answer; either answer marks
     * the consent as set.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ads");
        builder.setMessage("Can we use your data to show you personalised ads?");
        builder.setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                // Only this flag differs between the two answers: false here, true for
                // Non-personalised.
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Non-personalised", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                dialog.dismiss();
            }
        });
        // Leaving the dialog with back or an outside tap cancels it, and then neither flag is
        // written.
        builder.show();
    }
}
