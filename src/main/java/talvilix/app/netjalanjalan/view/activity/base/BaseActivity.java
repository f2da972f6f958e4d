/*
 * Gives activities a check that shows a dialog when there is no internet connection, and shortcuts
 * to the shared preferences and their editor through the PreferenceHelper singleton.
 */
package talvilix.app.netjalanjalan.view.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.interfaces.ConnectionCallbackListener;
import talvilix.app.netjalanjalan.utils.ConnectionDetector;

/**
 * Base Activity
 */

public class BaseActivity extends AppCompatActivity implements ConnectionCallbackListener {

    /**
     * Replaced with a new ConnectionDetector on each onCheckConnection call, built from that
     * call's context.
     */
    ConnectionDetector cd;


    /**
     * Builds the dialog from the no-connection layout. Its OK button is the only control here that
     * closes it.
     */
    private void showDialogNoConnection(Context context) {
        final AlertDialog.Builder alertDialog;
        Button btnOk;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_internet_connection, null);
        alertDialog = new AlertDialog.Builder(context);

        alertDialog.setView(view);

        // The dialog is created before the listener is attached, so the anonymous listener can
        // capture it as a final reference and dismiss it.
        final Dialog dialog = alertDialog.create();
        btnOk = (Button) view.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onCheckConnection(Context context) {
        cd = new ConnectionDetector(context);
        // When a connection is found, nothing happens. Each failed check opens one more dialog.
        if (!cd.isConnectingToInternet()) {
            showDialogNoConnection(context);
        }
    }

    /**
     * Changes made through this editor reach the preferences from getSharedPref only after they
     * are committed or applied.
     */
    public SharedPreferences.Editor getSharedPrefEditor() {
        return PreferenceHelper.getInstance().getEditor();
    }

    public SharedPreferences getSharedPref() {
        return PreferenceHelper.getInstance().getPreferences();
    }
}
