/*
 * Mutable bean for the chat login settings: server host, port and service name, the credentials,
 * and flags for auto-login, invisibility, remembering the password, first start and online state.
 * Every field has a plain getter and setter that accept any value without checks. Numbers default
 * to 0, flags to false and strings to null until set.
 */
package com.zh.im.model;

/**
 * 聊天服务器的登录配置（保存在"eim_login_set"中）
 */
public class LoginConfig {

	private String xmppHost;
	/**
	 * Stays 0 until setXmppPort is called; XmppConnectionManager.init passes it to
	 * ConnectionConfiguration as it is, together with the host.
	 */
	private int xmppPort;
	private String xmppServiceName;
	private String username;
	private String password;
	private boolean autoLogin;
	private boolean novisible;
	private boolean remember;
	private boolean firstStart;
	private boolean online;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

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

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isNovisible() {
		return novisible;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
