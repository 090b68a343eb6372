/*
 * AlertDialog.Builder base that installs a given view as the dialog content under a theme, keeps
 * it as mRootView, and lets subclasses fill it with data of type T.
 */
package com.quaratec.mifan.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public abstract class DialogHandler<T> extends AlertDialog.Builder {

    View mRootView;

    protected DialogHandler(Context context, View view, int themResId) {
        super(context, themResId);
        setView(view);
        mRootView = view;
    }

    public abstract void setData(View view, T data);
}
