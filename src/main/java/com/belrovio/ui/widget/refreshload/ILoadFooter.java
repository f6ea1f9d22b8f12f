package com.belrovio.ui.widget.refreshload;

/**
 * 上拉加载控件继承自该接口
 */
public interface ILoadFooter{

	// 正常状态
	public void change2Init();

	// 加载中状态
	public void change2Loading();
    //无更多数据
	public void change2NoMoreData();

	
}
