/*
 * Screen that sends the user on from one of three tiles. Two tiles open GameActivity with a fixed
 * web address under the key "url". The third opens MyWebView only when a stored user name is
 * found, and otherwise goes to LoginActivity. initView must run first: it loads the layout, the
 * "userInfo" preferences and the views that listen() then wires. getLoginConfig separately builds
 * a LoginConfig from the "eim_login_set" preferences.
 */
package obderia.com.zh.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ymhx.journey.R;
import com.zh.im.model.LoginConfig;
import com.zh.journey.BaseActivity;
import com.zh.often.MyWebView;
import com.zh.user.LoginActivity;

public class ChooseTicketActivity extends BaseActivity {

	private LinearLayout llBack;
	private RelativeLayout  rlAllCar,rlCdCar,rlTrain;
	private String userName = "",password = "", plateNumber = "",
			token = "";
	
	/**
	 * Opened in initView from the private "userInfo" file and read again on each third-tile click,
	 * so a login finished after this screen opened is still seen.
	 */
	private SharedPreferences sp = null;
	private Context mContext = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_choose_ticket);
		mContext = this;
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		llBack = (LinearLayout) findViewById(R.id.movie_ll_back);
		rlAllCar = (RelativeLayout) findViewById(R.id.main_rl_content_location);
		rlCdCar = (RelativeLayout) findViewById(R.id.main_rl_content_navigation);
		rlTrain = (RelativeLayout) findViewById(R.id.main_rl_content_mail);
		// Runs only after every view field is assigned, since each listener is set on one of those
		// fields.
		listen();
	}

	private void listen(){
		
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseTicketActivity.this.finish();
			}
		});
		
		rlTrain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String gameUrl = "https://kuai.baidu.com/webapp/train/index.html?k_channel=3";
				Bundle bundle = new Bundle();
				bundle.putString("url", gameUrl);
				openActivity(GameActivity.class,bundle);
				
			}
		});
		
		rlAllCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String gameUrl = "https://kuai.baidu.com/webapp/bus/index.html?k_channel=1";
				Bundle bundle = new Bundle();
				bundle.putString("url", gameUrl);
				openActivity(GameActivity.class,bundle);
			}
		});
		
		rlCdCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Anything of one character or fewer counts as logged out: the "" default goes to
				// login, while "ab" opens MyWebView.
				userName = sp.getString("USER_NAME", "");
				if(userName.length()>1){
					openActivity(MyWebView.class);
				}else {
					disPlay("请先登录！");
					goLogin("MyWebView");
				}
			}
		});
	}
	
	/**
	 * Passes the wanted target under "handleWh", so the login screen receives which screen was
	 * asked for.
	 */
	private void goLogin(String handleWh){
		Bundle bundle = new Bundle();
		bundle.putString("handleWh", handleWh);
		openActivity(LoginActivity.class,bundle);
	}
	
	/**
	 * Keys that are absent fall back to resource values, except four: username and password become
	 * null, the service name becomes a fixed local conference name, and first start becomes true.
	 * Mode 0 is private access.
	 */
	public LoginConfig getLoginConfig() {
        SharedPreferences preferences = getSharedPreferences("eim_login_set",
                0);

        LoginConfig config = new LoginConfig();

        config.setXmppHost(preferences.getString("xmpp_host",
                getResources().getString(R.string.xmpp_host)));
        config.setXmppPort(preferences.getInt("xmpp_port",
                getResources().getInteger(R.integer.xmpp_port)));
        config.setUsername(preferences.getString("username", null));
        config.setPassword(preferences.getString("password", null));
        config.setXmppServiceName(preferences.getString("xmpp_service_name",
                "conference.127.0.0.1"));
        config.setAutoLogin(preferences.getBoolean("isAutoLogin", getResources()
                .getBoolean(R.bool.is_autologin)));
        config.setNovisible(preferences.getBoolean("isNovisible", getResources()
                .getBoolean(R.bool.is_novisible)));
        config.setRemember(preferences.getBoolean("isRemember", getResources()
                .getBoolean(R.bool.is_remember)));
        config.setFirstStart(preferences.getBoolean("isFirstStart", true));
        return config;
    }
}
