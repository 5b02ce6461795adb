// Small stand-in for the MaterialDialog library (com.shreyaspatil.MaterialDialog): no registry
// serves that library in the form the code imports.
package com.shreyaspatil.MaterialDialog.interfaces;

/**
 * What a button's click listener receives: the dialog, which it can close.
 */
public interface DialogInterface {
    void dismiss();
}
