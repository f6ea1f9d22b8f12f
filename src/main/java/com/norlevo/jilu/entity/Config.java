package com.norlevo.jilu.entity;

/**
 * A config row: value v under key k.
 */
public class Config {

	/**
	 * Both key and value are strings; a numeric or boolean value has to be parsed by the reader.
	 */
	private String k;
	private String v;

	public String getK() {
		return k;
	}
	public void setK(String k) {
		this.k = k;
	}
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
}
