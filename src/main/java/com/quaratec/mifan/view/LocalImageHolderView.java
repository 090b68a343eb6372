/*
 * Holds an ImageView and, in updateUI, sets the given drawable resource ID on it.
 */
package com.quaratec.mifan.view;

import android.view.View;
import android.widget.ImageView;

public class LocalImageHolderView {
    private ImageView imageView;

    public LocalImageHolderView(View itemView) {
    }

    protected void initView(View itemView) {

    }

    public void updateUI(Integer data) {
        imageView.setImageResource(data);
    }
}
