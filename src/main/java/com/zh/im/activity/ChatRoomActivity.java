/*
 * Shows a multi-user chat room on the shared XMPP connection and lets the user post to it.
 * initView builds the message list and joins the room described by ChatRoomMessage's static
 * fields, using the nickname from the "userName" extra; the join runs on a worker thread. Room
 * messages and join failures arrive off the UI thread and go through the Handler, which appends
 * "nickname：body" lines or shows a toast. onDestroy detaches the listener and leaves the room.
 */
package com.zh.im.activity;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ymhx.journey.R;
import com.zh.im.manager.XmppConnectionManager;
import com.zh.im.model.ChatRoomMessage;
import com.zh.journey.BaseActivity;

/**
 * 聊天室：进入房间，显示房间消息（昵称和内容），发送输入的文字，关闭时退出房间
 */
public class ChatRoomActivity extends BaseActivity implements OnClickListener {

	private ListView lvMessage;
	private EditText etContent;
	private Button btnSend;
	private ArrayAdapter<String> adapter;
	private MultiUserChat muc;
	private String userName;

	/**
	 * Codes the handler switches on: JOIN_FAILED comes from the join thread and NEW_MESSAGE from
	 * the packet listener.
	 */
	protected final static int JOIN_FAILED = 1;
	protected final static int NEW_MESSAGE = 2;

	@Override
	protected void initView() {
		setContentView(R.layout.chat_room);
		lvMessage = (ListView) findViewById(R.id.chat_room_lv_message);
		etContent = (EditText) findViewById(R.id.chat_room_et_content);
		btnSend = (Button) findViewById(R.id.chat_room_btn_send);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lvMessage.setAdapter(adapter);
		btnSend.setOnClickListener(this);
		userName = getIntent().getStringExtra("userName");
		joinRoom();
	}

	/** 进入聊天室 */
	private void joinRoom() {
		String room = ChatRoomMessage.ChatRoomName + "@" + ChatRoomMessage.ChatRoomService;
		muc = new MultiUserChat(XmppConnectionManager.getInstance().getConnection(), room);
		// The listener is registered before joining, so messages the room delivers during the join
		// are seen as well.
		muc.addMessageListener(messageListener);
		new Thread(new Runnable() {
			public void run() {
				try {
					// join blocks on network I/O, hence the separate thread; when it fails, only a
					// toast is shown and the activity stays open.
					muc.join(userName, ChatRoomMessage.ChatRoomPassword);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(JOIN_FAILED);
				}
			}
		}).start();
	}

	private PacketListener messageListener = new PacketListener() {
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			if (message.getBody() != null) {
				Message msg = handler.obtainMessage(NEW_MESSAGE);
				msg.obj = StringUtils.parseResource(message.getFrom()) + "：" + message.getBody();
				msg.sendToTarget();
			}
		}
	};

	/**
	 * The handler is created on the main thread, so handleMessage runs there and may change the
	 * adapter and show toasts.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JOIN_FAILED:
				disPlay("进入聊天室失败！");
				break;
			case NEW_MESSAGE:
				adapter.add(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_room_btn_send:
			String content = etContent.getText().toString();
			// Empty input sends nothing, and the field is cleared only after sendMessage returns
			// without error.
			if (TextUtils.isEmpty(content)) {
				break;
			}
			try {
				muc.sendMessage(content);
				etContent.setText("");
			} catch (Exception e) {
				e.printStackTrace();
				disPlay("发送失败！");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// muc is assigned in joinRoom during initView, so it is set here; the listener is removed
		// before leaving so that later packets no longer reach the handler.
		muc.removeMessageListener(messageListener);
		muc.leave();
		super.onDestroy();
	}
}
