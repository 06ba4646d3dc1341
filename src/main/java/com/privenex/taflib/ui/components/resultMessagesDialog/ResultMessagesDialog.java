/*
 * Shows a titled dialog that lists ResultMessage entries and has a close button. The constructor
 * stores the title, the messages and a weak reference to the activity. show opens the dialog with
 * that activity's fragment manager. getView inflates the layout, sets the title and close button,
 * and fills the list through ResultMessagesAdapter.
 */
package com.privenex.taflib.ui.components.resultMessagesDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.privenex.taflib.R;
import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.ui.windows.TafDefaultDialog;

import java.lang.ref.WeakReference;

public class ResultMessagesDialog extends TafDefaultDialog {
    public static String TAG = ResultMessagesDialog.class.getSimpleName();

    private String mTitle;
    /**
     * Weak so the dialog does not keep the activity alive; get() returns null once the activity
     * has been collected.
     */
    private WeakReference mActivityPtr;
    ResultMessage[] mResultMessges;
// -----------------------------------------------------------------------

    public ResultMessagesDialog(Activity activity, String title, ResultMessage[] resultMessages) {
        // The superclass receives the application context, not the activity.
        super(activity.getApplicationContext());

        mActivityPtr = new WeakReference(activity);
        mResultMessges = resultMessages;
        mTitle = title;
    }

// -----------------------------------------------------------------------

    public void show(){
        // Requires the activity to still be reachable; if the reference has been cleared, get()
        // returns null and the cast call throws a NullPointerException.
        super.show(((Activity)mActivityPtr.get()).getFragmentManager());
    }

// -----------------------------------------------------------------------
    @Override
    public View getView(final Dialog dialog) {
        Context context = dialog.getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.result_messages_dialog, null);

        setTitle(mTitle);

        setPositiveButton(ResHelper.getResString(context, R.string.verb_close) ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses the dialog and does nothing else.
                dialog.dismiss();
            }
        });

        Activity activity = (Activity) mActivityPtr.get();
        // If the activity is gone or there are no messages, the list stays empty but the dialog
        // view is still returned.
        if ( activity != null && mResultMessges != null) {

            ListView lvResultMessages = (ListView) view.findViewById(R.id.lvResultMessages);
            lvResultMessages.setAdapter(new ResultMessagesAdapter(activity, mResultMessges));
        }

        return view;
    }
}
