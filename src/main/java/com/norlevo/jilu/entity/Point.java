/*
 * Bean for a saved place. It holds owner and group ids, name and remark, coordinates and address
 * parts, images, flags and counts, and the owning User when the server includes it. The flags
 * isOften and openStatus are Integers read through judgeIsOften and judgeIsOpen, which treat null
 * and any value other than 1 as false. All fields are boxed or object types, so absent JSON fields
 * stay null.
 */
package com.norlevo.jilu.entity;

/**
 * A saved place; imageList is a JSON array string of relative names and coverImage an index into it.
 */
public class Point {

	private Long id;
	private Long userId;
	private Long groupId;
	private String name;
	private String remark;
	/**
	 * longitude and latitude are Doubles and may be null; check them before unboxing to build a
	 * map position.
	 */
	private Double longitude;
	private Double latitude;
	private String province;
	private String city;
	private String district;
	private String street;
	private String address;
	private String adcode;
	/**
	 * imageList stays a JSON array string; to find the cover, parse the array and index it with
	 * coverImage.
	 */
	private String imageList;
	/**
	 * coverImage is a String that holds an index, so it must be parsed to an int before use; for
	 * example, "0" selects the first name in imageList.
	 */
	private String coverImage;
	private Integer isOften;
	private Integer openStatus;
	private Integer openType;
	/**
	 * likeNum and commentNum are Integers and may be null; unboxing a null count throws.
	 */
	private Integer likeNum;
	private Integer commentNum;
	private Long orderVal;
	private String createTime;
	/**
	 * user may be null; it is set only when the response includes the owner.
	 */
	private User user;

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
	public Long getGroupId() {
		return groupId;
	}
	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAdcode() {
		return adcode;
	}
	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}
	public String getImageList() {
		return imageList;
	}
	public void setImageList(String imageList) {
		this.imageList = imageList;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public Integer getIsOften() {
		return isOften;
	}
	public void setIsOften(Integer isOften) {
		this.isOften = isOften;
	}
	public Integer getOpenStatus() {
		return openStatus;
	}
	public void setOpenStatus(Integer openStatus) {
		this.openStatus = openStatus;
	}
	public Integer getOpenType() {
		return openType;
	}
	public void setOpenType(Integer openType) {
		this.openType = openType;
	}
	public Integer getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(Integer likeNum) {
		this.likeNum = likeNum;
	}
	public Integer getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}
	public Long getOrderVal() {
		return orderVal;
	}
	public void setOrderVal(Long orderVal) {
		this.orderVal = orderVal;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The null check comes before the comparison, so a missing isOften gives false instead of a
	 * NullPointerException from unboxing. Only 1 gives true; 0 or 2, for example, give false.
	 */
	public boolean judgeIsOften() {
		return isOften != null && isOften == 1;
	}
	/**
	 * Same rule for openStatus: only 1 counts as open, and null or any other value gives false.
	 */
	public boolean judgeIsOpen() {
		return openStatus != null && openStatus == 1;
	}
}
