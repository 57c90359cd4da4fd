/*
 * Holds the one XMPPConnection that the app shares, through an eagerly created singleton. init
 * disconnects any previous connection and builds a new one without TLS and without automatic
 * reconnection. It does not connect, so callers must connect and log in afterwards. getConnection
 * returns the current connection, or null before the first init.
 */
package com.zh.im.manager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

import com.zh.im.model.LoginConfig;

/**
 * 聊天服务器连接：整个程序共用的一个XMPPConnection
 */
public class XmppConnectionManager {

	private static XmppConnectionManager instance = new XmppConnectionManager();
	private XMPPConnection connection;

	public static XmppConnectionManager getInstance() {
		return instance;
	}

	/** 按配置建立新连接（不加密，重连由ReConnectService负责），旧连接断开 */
	public void init(LoginConfig loginConfig) {
		if (connection != null) {
			connection.disconnect();
		}
		ConnectionConfiguration config = new ConnectionConfiguration(loginConfig.getXmppHost(), loginConfig.getXmppPort());
		config.setSecurityMode(SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config) {
			// 密码错误时SASL失败只带文字、没有错误码，这里转成401，登录处才能提示"用户名或密码错误"
			@Override
			public synchronized void login(String username, String password, String resource) throws XMPPException {
				try {
					super.login(username, password, resource);
				} catch (XMPPException e) {
					// String.valueOf guards against a null message; every other XMPPException is
					// rethrown unchanged.
					if (e.getXMPPError() == null && String.valueOf(e.getMessage()).startsWith("SASL authentication")) {
						throw new XMPPException(new XMPPError(401));
					}
					throw e;
				}
			}
		};
	}

	public XMPPConnection getConnection() {
		return connection;
	}
}
