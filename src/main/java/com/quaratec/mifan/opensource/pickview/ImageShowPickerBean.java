package com.quaratec.mifan.opensource.pickview;

/**
 * ImageShowPickerView 显示的一张图片。
 */
public abstract class ImageShowPickerBean {

    /** 图片地址：本地文件路径或网址，交给 Loader 显示 */
    public abstract String getImageShowPickerUrl();
}
