package com.zhihu.matisse.engine;

/**
 * Stand-in for Matisse's ImageEngine: how Matisse's own grid loads pictures. The system picker
 * that Matisse stands on here draws its own, so nothing calls it and it has no members.
 */
public interface ImageEngine {
}
