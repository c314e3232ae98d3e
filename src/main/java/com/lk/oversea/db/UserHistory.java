/*
 * Plain data holder for one saved login record, read and written through getters and setters with
 * no validation or logic of its own.
 */
package com.lk.oversea.db;

/**
 * user_history 表的一行
 */
public class UserHistory {

	private String username;
	private String password;
	// 是否随机密码
	private int isRandomPassword;
	private long lastLoginTime;
	private int status;
	// 1是游客，2是已绑定的游客，0是正常用户
	private int vistor;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getIsRandomPassword() {
		return isRandomPassword;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the raw code with no range check, so a value outside 0, 1 and 2 reaches callers
	 * unchanged.
	 */
	public int getVistor() {
		return vistor;
	}

	public void setVistor(int vistor) {
		this.vistor = vistor;
	}
}
