/*
 * Adapts a plain image path to ImageShowPickerBean, so the picker grid can show a locally chosen
 * file.
 */
package com.quaratec.mifan.opensource.pickview;

/**
 * 选中的一张本地图片
 */
public class ImageBean extends ImageShowPickerBean {

    private String imageUrl;

    /**
     * @param imageUrl 图片的文件路径
     */
    public ImageBean(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getImageShowPickerUrl() {
        return imageUrl;
    }
}
