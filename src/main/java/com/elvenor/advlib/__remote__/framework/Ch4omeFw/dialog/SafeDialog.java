/*
 * Both overrides print and drop any exception from Dialog, so the caller carries on but cannot
 * tell whether the dialog actually appeared or closed.
 */
package com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose show and dismiss never throw, e.g. once its activity has gone.
 */
public class SafeDialog extends Dialog {

    public SafeDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
