/*
 * Tests the login screen: a good login opens the list, fills Globle.UserTel, adds a push tag and
 * remembers the credentials; blank, wrong and unreachable cases give their toasts. When the stub
 * advertises a newer version an update dialog appears first; its later button continues to the
 * list and its update button ends at the signature check. The menu checks for updates and opens
 * the website.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class LoginTest extends AppTest {
	/**
	 * Fills the user and password fields, sets the remember box and presses login; returns the
	 * screen so next can read what it started.
	 */
	private Login typeAndLogIn(String user, String password, boolean remember) {
		Login login = open(Login.class);
		((EditText) login.findViewById(R.id.start)).setText(user);
		((EditText) login.findViewById(R.id.end)).setText(password);
		((CheckBox) login.findViewById(R.id.rememberpwd)).setChecked(remember);
		login.findViewById(R.id.button1).performClick();
		return login;
	}

	/** Waits for the update dialog (the login's progress dialog is an AlertDialog too). */
	private static void untilUpdateDialog() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains("发现新版本:3.0");
			}
		});
	}

	@Test
	public void logsInOpensTheListAndRemembersThePassword() throws Exception {
		assertOpens(CarListView.class, next(typeAndLogIn("demo", "123456", true)));
		assertEquals("13800000001", Globle.UserTel);
		assertTrue(PushManager.getTags().contains("demo"));

		Login again = open(Login.class);
		assertEquals("demo", ((EditText) again.findViewById(R.id.start)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.end)).getText().toString());
	}

	@Test
	public void refusesEmptyFieldsWrongPasswordsAndNoService() throws Exception {
		// A password of one space is refused as empty.
		typeAndLogIn("demo", " ", false);
		untilToast("用户名或密码不能为空");
		typeAndLogIn("demo", "wrong", false);
		untilToast("用户名或密码错误");
		// With the stub stopped the request cannot complete, which gives the network error toast.
		GpsWebService.stop();
		typeAndLogIn("demo", "123456", false);
		untilToast("网络异常");
	}

	@Test
	public void newVersionAsksToUpdateAndLaterOpensTheList() throws Exception {
		// appVer holds four &-separated parts: the package name, version 3.0 and two text parts.
		// The menu test below reports 2.0 as current, so 3.0 triggers the dialog.
		GpsWebService.data().put("appVer", "litiangps.apk&3.0&通知&内容");
		final Login login = typeAndLogIn("demo", "123456", false);
		untilUpdateDialog();
		// The later button skips the update and login carries on to the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertOpens(CarListView.class, next(login));
	}

	@Test
	public void updateRefusesAPackageSignedByAnother() throws Exception {
		GpsWebService.data().put("appVer", "litiangps.apk&3.0&通知&内容");
		// The external storage directory is created so the download can be saved and the flow
		// reaches the signature check, where the package is refused.
		Environment.getExternalStorageDirectory().mkdirs();
		typeAndLogIn("demo", "123456", false);
		untilUpdateDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast("更新包签名校验失败");
	}

	@Test
	public void menuChecksForUpdatesAndOpensTheWebSite() throws Exception {
		Login login = open(Login.class);
		shadowOf(login).clickMenuItem(R.id.m_up);
		untilToast("2.0已是最新版,无需更新!");
		shadowOf(login).clickMenuItem(R.id.m_web);
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web menu item starts an ACTION_VIEW intent on the site address.
		assertEquals("http://web.example", web.getDataString());
	}
}
