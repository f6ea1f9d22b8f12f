/*
 * Single hook that the callback and subscribers implement so that cancelling the progress dialog
 * stops their request.
 */
package com.belrovio.net.progress;

/**
 * 描述: 进度框取消监听
 */

public interface ProgressCancelListener {
    void onCancelProgress();
}
