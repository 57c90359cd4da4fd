/*
 * Posts a system notification for each incoming message that has a body and passes filter, titled
 * with the sender's address and showing the text. onStartCommand attaches the listener to the
 * connection XmppConnectionManager currently holds, and onDestroy detaches it from the one last
 * attached. channel, channelName and filter are protected fields, so a subclass can change both
 * the notification channel and the message types heard, as IMSystemMsgService does.
 */
package com.zh.im.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ymhx.journey.R;
import com.zh.im.manager.XmppConnectionManager;

/**
 * 聊天消息服务：收到单聊消息时发通知（发送人和内容）
 */
public class IMChatService extends Service {

	private XMPPConnection connection;
	/**
	 * Incremented before each notify, so notification ids run 1, 2, 3 and every message gets its
	 * own entry instead of replacing the previous one.
	 */
	private int count;
	/** 通知渠道和所听的消息类型 */
	protected String channel = "chat", channelName = "聊天消息";
	protected PacketFilter filter = new MessageTypeFilter(Message.Type.chat);

	private PacketListener chatListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message.getBody() == null) {
				return;
			}
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel that already exists only updates its name, so this may run for
			// every message; NotificationChannel requires API level 26.
			manager.createNotificationChannel(new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(IMChatService.this, channel)
					.setSmallIcon(R.drawable.loading_1).setContentTitle(message.getFrom())
					.setContentText(message.getBody()).build();
			manager.notify(channel, ++count, notification);
		}
	};

	/** 每次登录后启动：监听当前的连接 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addPacketListener(chatListener, filter);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		connection.removePacketListener(chatListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so there is no binder.
		return null;
	}
}
