/*
 * Bean for one comment as the server returns it. The from fields describe who wrote it, and toId
 * and toNickname the user it answers. It also holds the text, the time and a like count. A
 * top-level comment carries its replies in childList, each reply itself a CommonComment. All
 * fields are boxed or object types, so any may be null when absent from the response.
 */
package com.norlevo.jilu.entity;

import java.util.List;

/**
 * A comment on an element such as "point<id>"; replies hang in the top-level comment's childList.
 */
public class CommonComment {

	private Long id;
	private Long parentId;
	private String elementId;
	private Long fromId;
	private String fromNickname;
	private String fromHeadportrait;
	private String fromSex;
	/**
	 * fromAge is an Integer; unboxing it while null throws NullPointerException.
	 */
	private Integer fromAge;
	private String fromBirthday;
	private Long toId;
	private String toNickname;
	private String content;
	/**
	 * createTime is kept as the server's string, not parsed into a Date.
	 */
	private String createTime;
	/**
	 * likeNum is an Integer, so reading it into an int while it is null throws
	 * NullPointerException; check for null first.
	 */
	private Integer likeNum;
	/**
	 * childList is null, not empty, when the server sends no replies; nothing here replaces it
	 * with an empty list.
	 */
	private List<CommonComment> childList;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getParentId() {
		return parentId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	public String getElementId() {
		return elementId;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	public Long getFromId() {
		return fromId;
	}
	public void setFromId(Long fromId) {
		this.fromId = fromId;
	}
	public String getFromNickname() {
		return fromNickname;
	}
	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}
	public String getFromHeadportrait() {
		return fromHeadportrait;
	}
	public void setFromHeadportrait(String fromHeadportrait) {
		this.fromHeadportrait = fromHeadportrait;
	}
	public String getFromSex() {
		return fromSex;
	}
	public void setFromSex(String fromSex) {
		this.fromSex = fromSex;
	}
	public Integer getFromAge() {
		return fromAge;
	}
	public void setFromAge(Integer fromAge) {
		this.fromAge = fromAge;
	}
	public String getFromBirthday() {
		return fromBirthday;
	}
	public void setFromBirthday(String fromBirthday) {
		this.fromBirthday = fromBirthday;
	}
	public Long getToId() {
		return toId;
	}
	public void setToId(Long toId) {
		this.toId = toId;
	}
	public String getToNickname() {
		return toNickname;
	}
	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public Integer getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(Integer likeNum) {
		this.likeNum = likeNum;
	}
	public List<CommonComment> getChildList() {
		return childList;
	}
	public void setChildList(List<CommonComment> childList) {
		this.childList = childList;
	}
}
