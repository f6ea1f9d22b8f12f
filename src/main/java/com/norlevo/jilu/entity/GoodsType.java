/*
 * Bean for one category name and its list of Goods; goodsList is null when the server sends none.
 */
package com.norlevo.jilu.entity;

import java.util.List;

/**
 * A goods category with its goods.
 */
public class GoodsType {

	private String name;
	private List<Goods> goodsList;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Goods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
