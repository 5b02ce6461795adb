// Small stand-in for the MaterialDialog library (com.shreyaspatil.MaterialDialog): no registry
// serves that library in the form the code imports.
package com.shreyaspatil.MaterialDialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet with a title, a message and a positive button, built by Builder. A tap on the
 * button calls its listener with this dialog and BUTTON_POSITIVE; the listener decides whether
 * the sheet closes.
 */
public class BottomSheetMaterialDialog extends AbstractDialog {

    /**
     * The sheet is built from plain views: a bold title, a message and one positive button, with
     * no animation or library styling. The library's own layout and its negative button are not
     * reproduced, and neither is any Builder setter beyond the four shown.
     */
    private BottomSheetMaterialDialog(Activity activity, String title, String message, boolean cancelable,
                                      String positiveName, final OnClickListener positiveListener) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, pad / 2);
            root.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setPadding(0, 0, 0, pad);
            root.addView(messageView);
        }
        if (positiveName != null) {
            Button positive = new Button(activity);
            positive.setText(positiveName);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(BottomSheetMaterialDialog.this, android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            root.addView(positive, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        mDialog = dialog;
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private boolean isCancelable = true;
        private String positiveButtonName;
        private OnClickListener positiveListener;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        @NonNull
        public Builder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        @NonNull
        public Builder setPositiveButton(@NonNull String name, @NonNull OnClickListener onClickListener) {
            this.positiveButtonName = name;
            this.positiveListener = onClickListener;
            return this;
        }

        @NonNull
        public BottomSheetMaterialDialog build() {
            return new BottomSheetMaterialDialog(activity, title, message, isCancelable, positiveButtonName, positiveListener);
        }
    }
}
