/*
 * Constructing the dialog shows it at once as a 140dp square that outside touches cannot dismiss,
 * with a loading image in its layout. The image's frame animation is started from the window-focus
 * callback rather than during setup.
 */
package com.quaratec.base.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quaratec.base.R;
import com.quaratec.base.utils.DensityUtil;

public class LoadingDialog extends AlertDialog {
    ImageView img;
    public LoadingDialog(Context context) {
        super(context);
        showDialog(context);
    }

    public void showDialog(Context context){
        // show() runs before setContentView so that the dialog has already built its own layout;
        // content set earlier would be replaced when the dialog creates itself.
        show();
        setContentView(R.layout.loading_dialog_view);
        img = (ImageView) findViewById(R.id.loading_img);
        img.setImageResource(R.drawable.loading);
        setCanceledOnTouchOutside(false);
        // The window size is applied after show(), once the window attributes for the shown dialog
        // are in place.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width =  DensityUtil.dp2px(context,140);
        params.height =  DensityUtil.dp2px(context,140);
        getWindow().setAttributes(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // The callback fires on focus gain and loss alike, so start() may run more than once.
            // A drawable that is not an AnimationDrawable makes the cast throw, and the exception
            // is only printed.
            AnimationDrawable animationDrawable  = (AnimationDrawable) img.getDrawable();
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
