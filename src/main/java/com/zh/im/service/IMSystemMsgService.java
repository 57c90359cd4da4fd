package com.zh.im.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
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
 * 系统消息服务：收到通知类消息（headline、normal）时发通知
 */
public class IMSystemMsgService extends Service {

	private XMPPConnection connection;
	private int count;

	private PacketListener noticeListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message.getBody() == null) {
				return;
			}
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("notice", "系统消息", NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(IMSystemMsgService.this, "notice")
					.setSmallIcon(R.drawable.loading_1).setContentTitle(message.getFrom())
					.setContentText(message.getBody()).build();
			manager.notify("notice", ++count, notification);
		}
	};

	/** 每次登录后启动：监听当前的连接 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addPacketListener(noticeListener, new OrFilter(new MessageTypeFilter(Message.Type.headline),
				new MessageTypeFilter(Message.Type.normal)));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		connection.removePacketListener(noticeListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
