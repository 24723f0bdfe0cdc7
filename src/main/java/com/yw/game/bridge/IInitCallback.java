/*
 * Reports through one boolean callback whether initialization finished successfully.
 */
package com.yw.game.bridge;

/**
 * 初始化完成回调
 */
public interface IInitCallback {

    void initCompleted(boolean success);

}
