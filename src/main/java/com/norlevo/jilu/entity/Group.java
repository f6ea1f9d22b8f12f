/*
 * Bean for a user's named group. The ids and orderVal are boxed, so missing values stay null.
 */
package com.norlevo.jilu.entity;

/**
 * A user's group of points, listed by orderVal.
 */
public class Group {

	private Long id;
	private Long userId;
	private String name;
	/**
	 * orderVal is a Long; any sorting by it must handle null values.
	 */
	private Long orderVal;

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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getOrderVal() {
		return orderVal;
	}
	public void setOrderVal(Long orderVal) {
		this.orderVal = orderVal;
	}
}
