/*
 * Shows a message from the fragment arguments as plain text in an alert dialog with one OK button.
 * onCreateDialog inflates the layout, animates it, and fills its text view from the "message"
 * argument after stripping HTML.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class follow_up_message_dialog extends AppCompatDialogFragment {
    View view;
    TextView message;
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         view=getActivity().getLayoutInflater().inflate(R.layout.follow_up_message_dialog, null);

        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        view.setAnimation(myAnim);
        view.startAnimation(myAnim);

           //create dialog
        builder.setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        message= view.findViewById(R.id.follow_up_message_dialog_text);
        // Arguments must be set before the dialog is shown; if the "message" key is missing, the
        // text is empty.
        String text = getArguments().getString("message","");

        // toString drops the styling fromHtml builds, so "<b>Hi</b> &amp; bye" shows as "Hi &
        // bye".
        String res = Html.fromHtml(text).toString();
        message.setText(res);

        return builder.create();
    }
}
