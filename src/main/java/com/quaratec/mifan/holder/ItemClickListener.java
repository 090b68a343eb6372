/*
 * Base click callback; onClickListener does nothing unless a subclass overrides it.
 */
package com.quaratec.mifan.holder;

import android.view.View;

public class ItemClickListener {
    public void onClickListener(View v) {

    }
}
