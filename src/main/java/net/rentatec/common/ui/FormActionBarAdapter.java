/*
 * Replaces an action bar's contents with the inflated form_actions layout and routes its OK and
 * Cancel buttons to listeners set later.
 */
package net.rentatec.common.ui;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;

import net.rentatec.common.R;

public class FormActionBarAdapter {
    private Button mCancelButton;
    private Button mOkButton;

    public FormActionBarAdapter(Activity activity, ActionBar actionBar) {
        View actions = activity.getLayoutInflater().inflate(R.layout.form_actions, null, false);
        mOkButton = (Button)actions.findViewById(R.id.actions_ok);
        mCancelButton = (Button)actions.findViewById(R.id.actions_cancel);
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display options, so the title and home
        // items are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view fills the whole bar.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actions, layout);
    }

    public void setOnOkListener(View.OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }
}
