/*
 * Plain data holder for one user's level record: an id and owning user id, paired current and next
 * level and experience values, current and maximum space, five share-time strings and a maximum
 * point number. Each field has a matching getter and setter with no checks, so every value starts
 * null and can be set to anything, including null.
 */
package com.norlevo.jilu.entity;

public class UserLevel {
	
	private Long id;
	private Long userId;

	/**
	 * Level and experience are kept as separate current/next pairs; nothing here keeps current
	 * below next or keeps the pairs in step, so callers must set both values themselves.
	 */
	private Integer currentLevel;
	private Integer nextLevel;

	private Integer currentExp;
	private Integer nextExp;

	/**
	 * Space values are Long while levels are Integer; no setter compares currentSpace with
	 * maxSpace.
	 */
	private Long currentSpace;
	private Long maxSpace;
	
	/**
	 * Share times are plain strings in whatever format the caller supplies; this class never
	 * parses them.
	 */
	private String weixinShareTime;
	private String wxpyqShareTime;
	private String qqShareTime;
	private String qzoneShareTime;
	private String weiboShareTime;
	private Integer maxPointNum;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Integer getCurrentLevel() {
		return currentLevel;
	}
	public void setCurrentLevel(Integer currentLevel) {
		this.currentLevel = currentLevel;
	}
	public Integer getNextLevel() {
		return nextLevel;
	}
	public void setNextLevel(Integer nextLevel) {
		this.nextLevel = nextLevel;
	}
	public Integer getCurrentExp() {
		return currentExp;
	}
	public void setCurrentExp(Integer currentExp) {
		this.currentExp = currentExp;
	}
	public Integer getNextExp() {
		return nextExp;
	}
	public void setNextExp(Integer nextExp) {
		this.nextExp = nextExp;
	}
	public Long getCurrentSpace() {
		return currentSpace;
	}
	public void setCurrentSpace(Long currentSpace) {
		this.currentSpace = currentSpace;
	}
	public Long getMaxSpace() {
		return maxSpace;
	}
	public void setMaxSpace(Long maxSpace) {
		this.maxSpace = maxSpace;
	}
	public String getWeixinShareTime() {
		return weixinShareTime;
	}
	public void setWeixinShareTime(String weixinShareTime) {
		this.weixinShareTime = weixinShareTime;
	}
	public String getWxpyqShareTime() {
		return wxpyqShareTime;
	}
	public void setWxpyqShareTime(String wxpyqShareTime) {
		this.wxpyqShareTime = wxpyqShareTime;
	}
	public String getQqShareTime() {
		return qqShareTime;
	}
	public void setQqShareTime(String qqShareTime) {
		this.qqShareTime = qqShareTime;
	}
	public String getQzoneShareTime() {
		return qzoneShareTime;
	}
	public void setQzoneShareTime(String qzoneShareTime) {
		this.qzoneShareTime = qzoneShareTime;
	}
	public String getWeiboShareTime() {
		return weiboShareTime;
	}
	public void setWeiboShareTime(String weiboShareTime) {
		this.weiboShareTime = weiboShareTime;
	}
	public Integer getMaxPointNum() {
		return maxPointNum;
	}
	public void setMaxPointNum(Integer maxPointNum) {
		this.maxPointNum = maxPointNum;
	}
}
