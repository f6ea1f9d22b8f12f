/*
 * Holds one user's profile, plus a nested settings object and a level object, as plain fields
 * behind getters and setters. Nothing here validates, defaults or derives a value. Callers fill
 * the object and read it back as a whole.
 */
package com.norlevo.jilu.entity;

/**
 * The login user with its settings and level.
 */
public class User {

	private Long id;
	private String nickname;
	private String headPortrait;
	private String sex;
	private Integer age;
	/**
	 * Birthday is kept as free text with no format enforced, and age is stored separately rather
	 * than computed from it, so the two values can disagree.
	 */
	private String birthday;
	/**
	 * Either reference may be null; JiluMainActivity.onShareSuccess reads getUserLevel().getId()
	 * directly, so the level must be set before a share completes.
	 */
	private UserConfig userConfig;
	private UserLevel userLevel;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadPortrait() {
		return headPortrait;
	}
	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public Integer getAge() {
		return age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public UserConfig getUserConfig() {
		return userConfig;
	}
	public void setUserConfig(UserConfig userConfig) {
		this.userConfig = userConfig;
	}
	public UserLevel getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * Declared static so an instance can be built or deserialized without an enclosing User.
	 */
	public static class UserConfig {

		private Long id;
		private String role;
		private String mapType;
		private String naviType;
		private String trafficType;
		/**
		 * Boxed Long, so an unset group stays null rather than 0.
		 */
		private Long shakeGroupId;

		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public String getRole() {
			return role;
		}
		public void setRole(String role) {
			this.role = role;
		}
		public String getMapType() {
			return mapType;
		}
		public void setMapType(String mapType) {
			this.mapType = mapType;
		}
		public String getNaviType() {
			return naviType;
		}
		public void setNaviType(String naviType) {
			this.naviType = naviType;
		}
		public String getTrafficType() {
			return trafficType;
		}
		public void setTrafficType(String trafficType) {
			this.trafficType = trafficType;
		}
		public Long getShakeGroupId() {
			return shakeGroupId;
		}
		public void setShakeGroupId(Long shakeGroupId) {
			this.shakeGroupId = shakeGroupId;
		}
	}
}
