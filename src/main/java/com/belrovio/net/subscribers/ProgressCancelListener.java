package com.belrovio.net.subscribers;

/**
 * 描述: 进度框取消监听
 */

public interface ProgressCancelListener {
    void onCancelProgress();
}
