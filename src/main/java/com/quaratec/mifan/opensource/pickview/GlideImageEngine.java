package com.quaratec.mifan.opensource.pickview;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse 的图片加载引擎。选图由系统选择器完成并自行显示，Matisse 不调用任何加载方法。
 */
public class GlideImageEngine implements ImageEngine {
}
