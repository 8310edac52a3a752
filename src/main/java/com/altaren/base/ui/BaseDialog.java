/*
 * A base class whose constructor applies the named dialog style and shows the dialog, so
 * subclasses set up their content afterwards.
 */
package com.altaren.base.ui;

import android.app.Dialog;
import android.content.Context;

import com.altaren.base.utils.Helper;

/**
 * The dialogs' base: themed as Loading is, and shown as it is built.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, Helper.getResID(context, "style", "altarenDialogScheme"));
        show();
    }
}
