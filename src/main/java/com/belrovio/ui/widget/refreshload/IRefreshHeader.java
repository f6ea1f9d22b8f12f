package com.belrovio.ui.widget.refreshload;

/**
 * 下拉刷新控件继承自该接口
 */
public interface IRefreshHeader {
	/**
	 * 获取触发刷新的下拉距离
	 */
     float getRefreshDist();

    /**
     * 手指下拉时调用
     */
    void onPullDown(float dist);

	// 正常状态
	public void change2Init();

	// 下拉释放刷新状态
	public void change2ReleaseToRefresh();

	// 刷新中状态
	public void change2Refreshing();

	//刷新完成状态
 	public void change2Done();

 	//刷新失败
 	void onRefreshFail();

 	//刷新成功
 	void onRefreshSuccess();
	
}
