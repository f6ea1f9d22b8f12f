/*
 * Bean for one message delivered to user msgToId. It carries the sender's name and headportrait, a
 * flag, the content, and the time as a string. The ids and number fields are boxed, so any of them
 * can be null.
 */
package com.norlevo.jilu.entity;

/**
 * A message for a user; msgStatus 1 unread, 2 read.
 */
public class Msg {

	private Long msgId;
	private Long msgToId;
	/**
	 * msgType is an Integer with no meanings defined here; compare it only after a null check.
	 */
	private Integer msgType;
	/**
	 * msgStatus is an Integer: comparing it with == 1 while it is null throws on unboxing. Check
	 * for null first, as Point's judge methods do.
	 */
	private Integer msgStatus;
	private String msgElement;
	private String msgFromName;
	private String msgFromHeadportrait;
	private String msgFlag;
	private String msgContent;
	/**
	 * msgTime is a string. When it follows "yyyy-MM-dd HH:mm:ss",
	 * DateUtils.formatDateDistStrSimple can show it as relative time; otherwise it comes back
	 * unchanged.
	 */
	private String msgTime;

	public Long getMsgId() {
		return msgId;
	}
	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}
	public Long getMsgToId() {
		return msgToId;
	}
	public void setMsgToId(Long msgToId) {
		this.msgToId = msgToId;
	}
	public Integer getMsgType() {
		return msgType;
	}
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
	public Integer getMsgStatus() {
		return msgStatus;
	}
	public void setMsgStatus(Integer msgStatus) {
		this.msgStatus = msgStatus;
	}
	public String getMsgElement() {
		return msgElement;
	}
	public void setMsgElement(String msgElement) {
		this.msgElement = msgElement;
	}
	public String getMsgFromName() {
		return msgFromName;
	}
	public void setMsgFromName(String msgFromName) {
		this.msgFromName = msgFromName;
	}
	public String getMsgFromHeadportrait() {
		return msgFromHeadportrait;
	}
	public void setMsgFromHeadportrait(String msgFromHeadportrait) {
		this.msgFromHeadportrait = msgFromHeadportrait;
	}
	public String getMsgFlag() {
		return msgFlag;
	}
	public void setMsgFlag(String msgFlag) {
		this.msgFlag = msgFlag;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
