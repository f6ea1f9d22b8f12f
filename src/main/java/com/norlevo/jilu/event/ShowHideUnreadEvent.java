/*
 * Event object carrying one public boolean, isShow, set in its constructor.
 */
package com.norlevo.jilu.event;

public class ShowHideUnreadEvent {

	public boolean isShow;

	public ShowHideUnreadEvent(boolean isShow) {
		this.isShow = isShow;
	}
}
