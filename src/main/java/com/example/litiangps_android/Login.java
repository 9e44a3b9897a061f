/*
 * Login screen that prefills remembered credentials, sends a SOAP login request on a pool thread
 * and handles the reply on the main thread through MyHandler. The shared fields method and rpc
 * choose both what MyRunnable sends and which branch of MyHandler runs, so every request sets them
 * before the runnable starts. A successful login stores user data in Globle, saves news text to
 * preferences, registers push tags, then either opens CarListView or offers an update when the
 * server's version differs. The update path downloads the package to external storage, compares
 * its signatures with the installed app and only then launches the installer.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.example.litiangpsw_android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Login extends Activity {
	private EditText username, userpass;
	private Button btn_login;
	/**
	 * Hold the raw field text read at click time; they are sent as the Uid and Ups properties of
	 * the login request.
	 */
	private String UserId, UserPs;
	/**
	 * rpc and method are shared with MyRunnable and MyHandler: the runnable sends rpc under method
	 * and the handler branches on method, so a second request started before the first reply
	 * arrives overwrites both.
	 */
	private SoapObject rpc;
	private String method;
	private CheckBox rememberPwd;
	private static final String PREFS_NAME = "MyUserInfo";
	private Handler myHandler;
	private ProgressDialog progressDialog;
	private ProgressDialog pBar;
	/**
	 * Set to true only by the menu upgrade item and never reset; MyHandler uses it to decide
	 * whether an up-to-date appVer reply shows a toast.
	 */
	boolean def=false;
    /**
     * Created on the main thread with the activity, so down() can post UI work to it from the
     * download thread.
     */
    private Handler handlerUP=new Handler();
    RadioGroup groupsex;
	/**
	 * Called when the activity is first created.
	 */
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);		
		username = (EditText) findViewById(R.id.start);
		userpass = (EditText) findViewById(R.id.end);
		btn_login = (Button) findViewById(R.id.button1);
		rememberPwd = (CheckBox) findViewById(R.id.rememberpwd);
		groupsex =(RadioGroup) findViewById(R.id.groupsex);		 				
		Globle.verName = Config.getVerName(this);
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// isSave defaults to true when never written, so on first launch the stored name and
		// password, both defaulting to empty, are loaded.
		boolean bChecked = sp.getBoolean("isSave", true);
		if (bChecked) {
			String name = sp.getString("name", "");
			String userpassword = sp.getString("password", "");
			if(!"".equals(username)&&!"".equals(userpassword)){
				// Restoring the values and ticking the box means the next login saves them again.
				username.setText(name);
				userpass.setText(userpassword);
				rememberPwd.setChecked(true);
			}
		}
		}
		
	    /**
	     * Both radio choices assign the same service address, so the selection does not change the
	     * endpoint.
	     */
	    public void onMyButtonClick(View view){
	        RadioButton ltgpsw =(RadioButton)groupsex.findViewById(R.id.ltgpsw);
	        if(ltgpsw.isChecked()){
	        	Globle.apiURL="http://gps.example/WebService.asmx";
	        }else{
	        	Globle.apiURL="http://gps.example/WebService.asmx";
	        }
			username = (EditText) findViewById(R.id.start);
			userpass = (EditText) findViewById(R.id.end);
			rememberPwd = (CheckBox) findViewById(R.id.rememberpwd);
			UserId = username.getText().toString();
			UserPs = userpass.getText().toString();
			// trim is used only for the emptiness test; the untrimmed values are what get saved
			// and sent, so " abc" goes out with its leading space.
			if (UserId.trim().equals("") || UserPs.trim().equals("")) {
				Globle.showLongToast(Login.this, "用户名或密码不能为空");
			} else {
				SharedPreferences usersp = getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor userspEd = usersp.edit();
				// Unticking the box also blanks any earlier saved name and password and sets
				// isSave false.
				if (rememberPwd.isChecked()) {
					userspEd.putBoolean("isSave", true);
					userspEd.putString("name", username.getText().toString());
					userspEd.putString("password", userpass.getText()
							.toString());
				} else {
					userspEd.putBoolean("isSave", false);
					userspEd.putString("name", "");
					userspEd.putString("password", "");
				}
				// commit writes synchronously, so the preferences are stored before the request
				// starts.
				userspEd.commit();
				/** 初始化调用登入WS */
				Globle.verName = Config.getVerName(this);
				method = "login2015";
				// method must already hold login2015 here because MyRunnable reads it on the pool
				// thread and MyHandler checks it when the reply arrives.
				rpc = new SoapObject(Globle.namespace, method);
				rpc.addProperty("Uid", UserId);
				rpc.addProperty("Ups", UserPs);
				rpc.addProperty("Type", "Android");
				// Dismissed only by MyHandler, in the login branch of 101 or in 200.
				progressDialog = ProgressDialog.show(this, "请稍等...", "正在登陆中...",
						true);
				// Created on the main thread so its dispatchMessage runs on the UI thread.
				myHandler = new MyHandler();
				ThreadPoolUtils.execute(new MyRunnable());

			}		
		}
	/** 查询最新版本 */
	private void UpdateCheck() {
		// Reuses the rpc, method and MyRunnable path with method appVer, so the reply lands in the
		// appVer branch of MyHandler; no progress dialog is shown, which is why that branch
		// null-checks it.
		method = "appVer";
		rpc = new SoapObject(Globle.namespace, method);
		rpc.addProperty("Type", "Android");
		myHandler = new MyHandler();
		ThreadPoolUtils.execute(new MyRunnable());
	}

	/**
	 * 发现新版本提示对话框
	 */
	private void doNewVersionUpdate(String newverName) {
		// Confirming downloads Globle.GpsApiUrlUp plus Globle.PackageName, which a login or appVer
		// reply must have set; declining opens CarListView and finishes this screen.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(Globle.verName);
		sb.append(", 发现新版本:");
		sb.append(newverName);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Created here but only shown by downFile, which cancels it on failure or
						// leaves it for down() to cancel.
						pBar = new ProgressDialog(Login.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downFile(Globle.GpsApiUrlUp + Globle.PackageName);
					}
				})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 不更新，直接进入车辆列表
								Intent intent = new Intent();
								intent.setClass(Login.this,CarListView.class);
								Login.this.startActivity(intent);
								Login.this.finish();
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

    /**
     * Runs the HTTP GET on a new plain thread and streams the body to external storage under
     * Globle.PackageName in 1024-byte chunks; on success down() takes over, and on a
     * ClientProtocolException or IOException the spinner is cancelled and a network-error toast is
     * shown.
     */
    void downFile(final String url){    
        pBar.show();    
        new Thread(){    
            public void run(){    
            HttpClient client = new DefaultHttpClient();    
            HttpGet get = new HttpGet(url);    
            HttpResponse response;    
            try {    
               response = client.execute(get);    
               HttpEntity entity = response.getEntity();    
               long length = entity.getContentLength();    
               InputStream is = entity.getContent();    
               FileOutputStream fileOutputStream = null;    
                if (is != null) {    
                	File dir = Environment.getExternalStorageDirectory();
                	File file = new File(    
                         dir,Globle.PackageName);           	
                	// Rejects a server-supplied name that resolves outside the storage root, for
                	// example one containing "../", before anything is written; the IOException
                	// lands in the catch below.
                	if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                		throw new IOException("Invalid package name: " + Globle.PackageName);
                	}
                	 fileOutputStream = new FileOutputStream(file);    
       
                    byte[] buf = new byte[1024];    
                    int ch = -1;    
                    int count = 0;    
                    // read returns -1 at end of stream, and each chunk writes only the ch bytes
                    // actually read.
                    while ((ch = is.read(buf)) != -1) {    
                       fileOutputStream.write(buf, 0, ch);    
                       count += ch;    
                    }                         
                  }    
                fileOutputStream.flush();    
                if(fileOutputStream!=null){ 
                	fileOutputStream.close();    
                }               
                down();    
            } catch (ClientProtocolException e) {    
               e.printStackTrace();    
               pBar.cancel();
               Globle.showLongToast(Login.this, "网络异常");
            } catch (IOException e) {    
               e.printStackTrace();    
               pBar.cancel();
               Globle.showLongToast(Login.this, "网络异常");
            }    
            }    
        }.start();    
     }    
    
     /**
      * Posts to handlerUP so the dialog and installer launch run on the main thread; the installer
      * starts only when hasSameSignature accepts the file, otherwise a toast is shown and the file
      * stays on storage.
      */
     void down() {    
	   	 handlerUP.post(new Runnable() {    
	   		 public void run() {    
	           pBar.cancel();
	           File apk = new File(    
	                   Environment.getExternalStorageDirectory(),    
	                   Globle.PackageName);
	           if (!hasSameSignature(apk)) {
	        	   Globle.showLongToast(Login.this, "更新包签名校验失败");
	        	   return;
	           }
	           Intent intent = new Intent(Intent.ACTION_VIEW);
	        	   intent.setDataAndType(Uri.fromFile(apk),    
	                   "application/vnd.android.package-archive");    
            Login.this.startActivity(intent);    
	           }    
	      });    
	 } 

	/**
	 * Reads signatures from the archive without installing it and compares them in order with the
	 * installed app's through Arrays.equals; an unreadable archive, one with no signatures or a
	 * missing own package all give false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/** 菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cargjhf_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		// def is set before UpdateCheck so an up-to-date reply reports itself with a toast.
		case R.id.m_up:
			def=true;
			UpdateCheck();
			Toast.makeText(this, "在线升级", Toast.LENGTH_SHORT).show();
			break;
		case R.id.m_quit:
			System.exit(0);
			break;
        case R.id.m_web:
            Uri uri = Uri.parse("http://web.example");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);							
            break;
		}
		// Every branch falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(menu);
	}

	/** 多线程处理 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Concatenation turns a null result into the text "null", which then fails JSON
				// parsing and reaches the JSONException branch.
				String LoginJG = "" + msg.obj;
				if (method == "login2015") {
					progressDialog.dismiss();
					try {
						// The reply must be a JSON array whose first object holds uid, pwd, tel,
						// nc and appVer; appVer is an ampersand list such as "a.apk&1.2&T&M",
						// giving PackageName a.apk, version 1.2, news title T and news message M.
						JSONArray jso = new JSONArray(LoginJG);
						JSONObject json = jso.getJSONObject(0);
						Globle.jsonString = LoginJG;
						Globle.UserId = json.getString("uid");
						Globle.UserPs = json.getString("pwd");
						Globle.UserTel = json.getString("tel");
						Globle.UserNc = json.getString("nc");
						String[]  AppVerInfo=json.getString("appVer").split("&");
						Globle.PackageName=AppVerInfo[0];
						String  NewVerName=AppVerInfo[1];
						/** 存放最新系统消息 */
						SharedPreferences sp=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor spEd=sp.edit();
						spEd.putString("newstitle", AppVerInfo[2]);
						spEd.putString("newsmsg", AppVerInfo[3]);
						spEd.commit();																			
						// Any difference from the trimmed server version, older or newer, offers
						// the update instead of going straight to CarListView.
						if (!NewVerName.trim().equals(Globle.verName)) {
							doNewVersionUpdate(NewVerName);							
						}else{
						Intent intent = new Intent();
						intent.setClass(Login.this,CarListView.class);
						Login.this.startActivity(intent);
						Login.this.finish();
						}						
					} catch (JSONException e) {						
						// A reply that is not JSON, such as an error text from the service, is
						// shown as a toast and the user stays on this screen.
						Globle.showLongToast(getApplicationContext(),
								LoginJG);
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// Push registration and the user-id tag sit after the try block, so they run
					// even when parsing failed, using whatever Globle.UserId holds then.
					PushManager.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(Login.this, "com.baidu.lbsapi.API_KEY"));
					List<String> list = new ArrayList<String>();
					list.add(Globle.UserId);
					PushManager.setTags(getApplicationContext(), list);
				}
				if(method =="appVer"){
					// 菜单升级时可能尚未显示登录进度框
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
						// The appVer reply is a bare ampersand list; only the package name and
						// version name are used here.
						String[] VERINFO=LoginJG.split("&");
					     Globle.PackageName=VERINFO[0];
					     String  NewVerName=VERINFO[1];
					     if(NewVerName.trim().equals(Globle.verName)){
					    	 if(def){
					    		 Globle.showLongToast(getApplicationContext(),Config.getVerName(getApplicationContext())+"已是最新版,无需更新!");
					    	 }
					    	 
					     }else{
					     doNewVersionUpdate(NewVerName);					    	 
					     }
				}
				break;
			case 200:
				// The null check covers a failed appVer request made from the menu before any
				// login dialog existed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Globle
						.showLongToast(getApplicationContext(), "网络异常");
				break;
			default:
				break;
			}
		}
	}

	/** 请求服务 */
	private class MyRunnable implements Runnable {
		public void run() {
			try {
				// Any exception from the remote call is reported as 200; otherwise 101 is sent
				// with the result even when it is null.
				String result = Globle.getRemoteInfo(rpc, method);
				Message msg = myHandler.obtainMessage();
				msg.what = 101;
				msg.obj = result;
				myHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(200);
			}
		}
	}
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
