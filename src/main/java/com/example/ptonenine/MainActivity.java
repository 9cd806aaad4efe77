/*
 * Hosts the game page in a WebView and exposes this activity to its JavaScript as the object
 * "Android". Each bridge method first checks fromGameSite, which compares the scheme and authority
 * of the current page URL with GAME_URL. The methods then pass role, login and payment data to
 * MiYuGame. Login and logout results return to the page through javascript:centerSDK calls.
 * Activity lifecycle events are forwarded to MiYuGame, and onCreate also starts GeoLocator.
 */
package com.example.ptonenine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.yjy.game.MiYuGame;
import com.brinetec.android.plugin.location.GeoLocator;
import com.telnolin.h5android.miyugame.R;
import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.callback.MiYuGameLogoutListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
	private static final String GAME_URL = "http://h5.gamesite.example/android-sdk/game/1216/index.html";
	/** 当前页面地址：只有游戏站点的页面可以调用 JS 接口 */
	private volatile String pageUrl = GAME_URL;
	private WebView mainWebView;
	private Map<String,String> roleMap=new HashMap<String,String>();
	private Context context;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main1);		
		this.context=this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 // Remote WebView debugging is turned on only for debuggable builds on API 19 and up.
			 if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) { 
				 WebView.setWebContentsDebuggingEnabled(true);
			 }
		 }
		
		// 初始化webview
		mainWebView = findViewById(R.id.main_webview);
		// Every public @JavascriptInterface method becomes callable from page script as
		// Android.methodName(...).
		mainWebView.addJavascriptInterface(this, "Android");
		// This client is replaced by the one set in setupWebViewSetting.
		mainWebView.setWebViewClient(new WebViewClient());
		setupWebViewSetting();			
		// 启动定位插件
		new GeoLocator(this).startLocating();
	}
	
	/**
	 * 初始化webview
	 */
	
	private void setupWebViewSetting(){
		WebSettings setting = mainWebView.getSettings();
		setting.setSupportZoom(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDefaultTextEncodingName("utf-8");
		setting.setLoadsImagesAutomatically(true);
		setting.setRenderPriority(RenderPriority.HIGH);
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		// 支持js window.open()
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAllowFileAccess(true);
		setting.setDatabaseEnabled(true);
		setting.setDomStorageEnabled(true);	
		mainWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated on every page start, so fromGameSite reflects the latest navigation.
				pageUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On any SSL error the load is cancelled.
				handler.cancel();
			}
		});
		// The splash is shown before the game URL starts loading.
		MiYuGame.splash(this,false);
		mainWebView.loadUrl(GAME_URL);
	}

	/** 当前页面是否来自游戏站点（协议与主机相同） */
	private boolean fromGameSite() {
		Uri page = Uri.parse(pageUrl), game = Uri.parse(GAME_URL);
		return game.getScheme().equals(page.getScheme()) && game.getAuthority().equals(page.getAuthority());
	}
	
	@JavascriptInterface
	public void initClientSdk(){
		// Calls from other sites return silently, with no error sent back to the page.
		if (!fromGameSite()) return;
		MiYuGame.onCreate(context, new MiYuGameLogoutListener() {
			
			@Override
			public void onLogoutSuccess() {
				try {
					mainWebView.loadUrl("javascript:centerSDK.logout()");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**创建角色方法
	 * @param roleString 角色信息
	 * @param action 角色为哪种行为 createRole：2 enterServer：3 levelUp：4 exitGame：5
	 */
	private void roleInfo(String roleString,int action){
		if (!fromGameSite()) return;
		try {
			JSONObject jb=new JSONObject(roleString);
			String uid=jb.optString("uid");	
			String serverId =jb.optString("serverId");		
			String serverName=jb.optString("serverName");		
			String roleName=jb.optString("roleName");
			String roleId=jb.optString("roleId");
			String level=jb.optString("level");
			String partyName=jb.optString("partyName");
			String gameName=jb.optString("gameName");
			String roleType=jb.optString("roleType");
			String vip=jb.optString("vip");
			String gameMoney=jb.optString("gameMoney");
			long roleCTime=jb.optLong("roleCTime");		
			long roleChangeTime=jb.optLong("roleChangeTime");
			// otherData is always sent as empty.
			String otherData="";
			MiYuGame.createRole(context, uid, serverId, serverName, roleId, roleName, level, partyName, gameName, roleType, vip, gameMoney, otherData,
					action,roleCTime,roleChangeTime);			
		} catch (Exception e) {
			e.printStackTrace();	
			Toast.makeText(context, "json读取异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * These four wrappers differ only in the action code they pass: 3 for enter, 2 for create, 4
	 * for level up and 5 for exit.
	 */
	@JavascriptInterface	
	public void enterGameSdk(String roleString){
		roleInfo(roleString,3);
	}
	@JavascriptInterface
	public void createRoleSdk(String roleString){
					
		roleInfo(roleString,2);
	}
	@JavascriptInterface	
	public void levelChangeSdk(String roleString){
		roleInfo(roleString,4);
	}
	@JavascriptInterface	
	public void exitGameSdk(String roleString){
		roleInfo(roleString,5);
	}
	@JavascriptInterface	
	public void loginClientSdk() {
		if (!fromGameSite()) return;
		Log.d("登录", "登录前");
		// A single result object is shared by the three callbacks; each one sets result and data
		// before the object is handed to centerSDK.getUser.
		final JSONObject jb = new JSONObject();
		MiYuGame.login(context, new MiYuGameCallback() {
			@Override
			public void onMiYuGameSucess(String object) {
				// 登录成功
				try {
					JSONObject loginJb = new JSONObject(object);
					// Only a result of 1 counts as success; any other value, including a missing
					// key (read as 0), is reported as result 0 with empty data.
					if (loginJb.optInt("result") == 1) {
						ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),  
					            PackageManager.GET_META_DATA);
						// Read from the manifest's application meta-data; getInt returns 0 if the
						// key is absent.
						int channelId = ai.metaData.getInt("tz_channelid");	
						String channelType=ai.metaData.getString("tz_channeltype");
						String userid = loginJb.optString("userid");				
						String sessionid = loginJb.optString("sessionid");
						jb.put("result", 1);
						JSONObject resultJb = new JSONObject();
						resultJb.put("channelId", channelId);
						resultJb.put("channelType", channelType);
						resultJb.put("userId", userid);
						resultJb.put("sessionId", sessionid);					
						jb.put("data", resultJb);
						Log.d("登录", "登录成功前");
						// The JSON is inlined as a JavaScript object literal, for example
						// centerSDK.getUser({"result":1,"data":{...}}).
						mainWebView.loadUrl("javascript:centerSDK.getUser(" + jb.toString() + ")");
						Log.d("登录", "登录成功后");
					} else {
						// 渠道登录错误
						jb.put("result", 0);
						jb.put("data", new JSONObject());
						mainWebView.loadUrl("javascript:centerSDK.getUser(" + jb.toString() + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "登录成功异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMiYuGameFailure() {
				// 登录失败
				try {
					jb.put("result", 0);
					jb.put("data", new JSONObject());
					mainWebView.loadUrl("javascript:centerSDK.getUser(" + jb.toString() + ")");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "登录失败异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMiYuGameCancel() {
				// 登录取消
				try {
					jb.put("result", 0);
					jb.put("data", new JSONObject());
					mainWebView.loadUrl("javascript:centerSDK.getUser(" + jb.toString() + ")");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "登录取消异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Logged once MiYuGame.login returns, which may be before any callback runs.
		Log.d("登录", "登录后");
	}
	@JavascriptInterface
	public void paySdk(String jsonString){
		if (!fromGameSite()) return;
		try {
			JSONObject jb = new JSONObject(jsonString);
			String userId = jb.optString("uid");
			String orderId = jb.optString("orderId");
			// A non-numeric or missing amount becomes 0.
			int amount = jb.optInt("amount");
			String productId = jb.optString("productId");
			String productName = jb.optString("productName");
			String productDesc = jb.optString("productDesc");
			String yuanbao = jb.optString("yuanbao");
			String vip = jb.optString("vip");
			int level = jb.optInt("level");
			String partyName = jb.optString("partyName");
			String roleId = jb.optString("roleId");
			String roleName = jb.optString("roleName");
			String serverId = jb.optString("serverId");
			String serverName = jb.optString("serverName");
			String content = jb.optString("content");
			String balance = jb.optString("balance");
			String gameName = jb.optString("gameName");
			// productDesc is passed before productName here, so the argument order does not match
			// the order in which they were read.
			MiYuGame.pay(context, userId, orderId, amount, productId, productDesc, productName, yuanbao, vip, level,
					partyName, roleId, roleName, serverId, serverName, content, balance,gameName,
					new MiYuGameCallback() {
						@Override
						public void onMiYuGameSucess(String object) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onMiYuGameFailure() {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onMiYuGameCancel() {
							Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "支付异常,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and starts the exit flow, so for key presses it does not
		// go through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 最终退出的方法
	 */
	protected void doExit() {
		MiYuGame.exitGame(MainActivity.this, new MiYuGameExitCallback() {
			@Override
			public void exitGame() {
				// After finish, System.exit(0) ends the whole process, which also stops any
				// locating threads.
				mainWebView.goBack();
				MainActivity.this.finish();
				System.exit(0);
			}

		});
	}

	@Override
	protected void onPause() {
		// Lifecycle events are forwarded to MiYuGame before super. onBackPressed and
		// onActivityResult call super first.
		MiYuGame.onPause(MainActivity.this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MiYuGame.onResume(MainActivity.this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		MiYuGame.onStart(MainActivity.this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		MiYuGame.onStop(MainActivity.this);
		super.onStop();		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MiYuGame.onNewIntent(intent, MainActivity.this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		MiYuGame.onRestart(MainActivity.this);
		super.onRestart();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MiYuGame.onBackPressed(MainActivity.this);
	}

	@Override
	protected void onDestroy() {
		MiYuGame.onDestroy(MainActivity.this);		
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MiYuGame.onActivityResult(MainActivity.this, requestCode, resultCode, data);
	}
}
