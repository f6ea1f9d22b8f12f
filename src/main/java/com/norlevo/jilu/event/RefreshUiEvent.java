/*
 * Event object whose public cmd field carries an int command; two codes are defined as constants.
 */
package com.norlevo.jilu.event;

public class RefreshUiEvent {

	public static final int REFRESH_POINT_LIST = 1;
	public static final int REFRESH_MY_POINT_NUM = 2;
	
	public int cmd;

	public RefreshUiEvent(int cmd) {
		this.cmd = cmd;
	}
}
