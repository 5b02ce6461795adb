// Small stand-in for the MaterialDialog library (com.shreyaspatil.MaterialDialog): no registry
// serves that library in the form the code imports.
package com.shreyaspatil.MaterialDialog;

import android.app.Dialog;

import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * Wraps the platform dialog that a concrete dialog builds; show and dismiss act on it.
 */
public abstract class AbstractDialog implements DialogInterface {

    protected Dialog mDialog;

    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    public interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int which);
    }
}
