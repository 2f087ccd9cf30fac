/*
 * Lets a caller react to a load that succeeded or failed.
 */
package com.zentalia.amazonmusic_library.ui;

public interface ViewCallback {
    // 加载成功的指定操作

    void onSuccess();

    //加载失败的指定操作

    void onFailure();
    
}
