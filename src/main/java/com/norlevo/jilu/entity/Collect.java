package com.norlevo.jilu.entity;

/**
 * A user's collect of a point; point is the full point when read.
 */
public class Collect {

	/**
	 * The ids are boxed Longs, so they can be null and need a check before unboxing.
	 */
	private Long collectId;
	private Long userId;
	private Long pointId;
	private Point point;

	public Long getCollectId() {
		return collectId;
	}
	public void setCollectId(Long collectId) {
		this.collectId = collectId;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Long getPointId() {
		return pointId;
	}
	public void setPointId(Long pointId) {
		this.pointId = pointId;
	}
	public Point getPoint() {
		return point;
	}
	public void setPoint(Point point) {
		this.point = point;
	}
}
