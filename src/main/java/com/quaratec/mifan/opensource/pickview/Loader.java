/*
 * Forces CENTER_CROP on the target before each load, so the cell is filled even if the view had
 * another scale type, then hands the path to Glide.
 */
package com.quaratec.mifan.opensource.pickview;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ImageShowPickerView 的图片加载：用Glide显示本地路径或网址的图片，裁剪铺满格子。
 */
public class Loader {

    public void displayImage(Context context, String path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(path).into(imageView);
    }
}
