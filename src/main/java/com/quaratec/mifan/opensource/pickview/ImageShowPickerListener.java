package com.quaratec.mifan.opensource.pickview;

import java.util.List;

/**
 * ImageShowPickerView 的点击回调
 */
public interface ImageShowPickerListener {

    /**
     * 点了添加按钮
     *
     * @param remainNum 这次之外还能再加几张：最多张数 - 已有张数 - 1，所以这次最多可选 remainNum + 1 张
     */
    void addOnClickListener(int remainNum);

    /**
     * 点了某张图片
     *
     * @param imgList   当前全部图片
     * @param position  点的是第几张
     * @param remainNum 还能再加几张：最多张数 - 已有张数
     */
    void picOnClickListener(List<ImageShowPickerBean> imgList, int position, int remainNum);

    /**
     * 删掉了某张图片（回调时已经删除）
     *
     * @param position  删掉的是第几张
     * @param remainNum 删除后还能再加几张：最多张数 - 已有张数
     */
    void delOnClickListener(int position, int remainNum);
}
