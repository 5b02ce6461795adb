/*
 * Shows one read-only text in an AlertDialog with an OK button.
 */
package com.qualator.rochman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Shows a spec's details, passed as the argument "message".
 */
public class SpecsDetailsFragment extends AppCompatDialogFragment {

    /**
     * Kept as fields but used only while the dialog is being built.
     */
    View view;
    TextView txtDetails;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent; the AlertDialog supplies one when it sets the view.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_specs_details, null);

        builder.setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing to do; the dialog closes by default
                    }
                });

        txtDetails = view.findViewById(R.id.textSpecsDetails);
        // getArguments() must not be null. A missing "message" key shows an empty text instead of
        // failing.
        txtDetails.setText(getArguments().getString("message", ""));

        return builder.create();
    }
}
