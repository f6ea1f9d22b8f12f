/*
 * Event object with one public int, addMaxPointNum, which is zero until set.
 */
package com.norlevo.jilu.event;

public class TaskFinishEvent {

	public int addMaxPointNum;
}
