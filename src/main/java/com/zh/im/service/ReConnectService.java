/*
 * Keeps the shared XMPP session alive after errors. onStartCommand attaches a listener to the
 * current connection. When that connection closes on error, a new thread runs reConnect, which
 * reconnects and logs in again with the username and password saved in "eim_login_set". Attempts
 * repeat every 5 seconds until one succeeds, the thread is interrupted, or onDestroy sets stopped.
 */
package com.zh.im.service;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zh.im.manager.XmppConnectionManager;

/**
 * 重连服务：连接因错误断开时，每隔几秒重连并用保存的账号重新登录，直到成功或服务停止
 */
public class ReConnectService extends Service {

	private XMPPConnection connection;
	/**
	 * volatile because onDestroy writes it on the main thread while the retry thread reads it on
	 * every pass.
	 */
	private volatile boolean stopped;

	private ConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			new Thread(new Runnable() {
				public void run() {
					reConnect();
				}
			}).start();
		}
	};

	private void reConnect() {
		SharedPreferences preferences = getSharedPreferences("eim_login_set", 0);
		String username = preferences.getString("username", null);
		String password = preferences.getString("password", null);
		while (!stopped) {
			try {
				// Connection and login are checked separately, so after a pass that connected but
				// failed to log in, the next pass retries only the login.
				if (!connection.isConnected()) {
					connection.connect();
				}
				if (!connection.isAuthenticated()) {
					connection.login(username, password);
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The wait happens only after a failed attempt, and an interrupt ends the
				// retrying.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 每次登录后启动：监听当前的连接 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addConnectionListener(connectionListener);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		connection.removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
