/*
 * Serializable bean for a goods item, so it can be passed in intents. Prices are boxed Doubles and
 * may be null.
 */
package com.norlevo.jilu.entity;

import java.io.Serializable;

/**
 * A goods item; imageList is a JSON array string of relative names, video a relative name.
 */
public class Goods implements Serializable {

	private String name;
	private String flag;
	private String url;
	private String video;
	/**
	 * imageList stays a raw JSON array string, so callers must parse it before using the names.
	 */
	private String imageList;
	/**
	 * Double prices carry binary rounding, so format them for display rather than comparing exact
	 * values.
	 */
	private Double price;
	private Double ticketPrice;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getImageList() {
		return imageList;
	}
	public void setImageList(String imageList) {
		this.imageList = imageList;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getTicketPrice() {
		return ticketPrice;
	}
	public void setTicketPrice(Double ticketPrice) {
		this.ticketPrice = ticketPrice;
	}
}
