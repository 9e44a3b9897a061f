package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		GpsWebService.start();
	}

	@Test
	public void logsInAndOpensTheVehicleList() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.start)).setText("demo");
		((EditText) login.findViewById(R.id.end)).setText("123456");
		login.findViewById(R.id.button1).performClick();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(CarListView.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", Globle.UserTel);
		assertTrue(PushManager.getTags().contains("demo"));
	}
}
