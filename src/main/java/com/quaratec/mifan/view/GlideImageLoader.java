/*
 * Puts an image into a Banner page using Glide, which accepts URLs, paths or ids; CENTER_CROP
 * makes it cover the page and crops any overflow.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner的图片加载器：用Glide把图片（网址、文件路径或资源id）铺满整页显示。
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(path).into(imageView);
    }
}
