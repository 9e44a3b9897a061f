/*
 * Drives the account screens through the UI against GpsWebService: binding and unbinding a vehicle
 * by SIM number and SMS code, and changing the password and nickname. Each test logs in as demo,
 * opens the car list and follows a menu entry from it. The list is kept in a field so later steps
 * can refresh it and check which plates appear.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

public class AccountTest extends AppTest {
	private CarListView list;

	private <T extends android.app.Activity> T fromMenu(int entry, Class<T> screen) throws Exception {
		logIn("demo", "123456");
		list = open(CarListView.class);
		return follow(list, entry, screen);
	}

	private void untilListHas(final String plate, final boolean has) throws Exception {
		// The adapter in place before the refresh is remembered, so the wait can't pass on the old
		// list. It needs a new adapter with rows, with the plate present or absent as asked.
		final Object shown = list.carListView.getAdapter();
		list.findViewById(R.id.RefreshImageView).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				boolean found = false;
				for (int i = 0; i < list.carListView.getCount(); i++)
					found |= plate.equals(((Map<?, ?>) list.carListView.getItemAtPosition(i)).get("carNO"));
				return list.carListView.getAdapter() != shown && list.carListView.getCount() > 0 && found == has;
			}
		});
	}

	@Test
	public void bindsWithTheSentCodeAndUnbinds() throws Exception {
		final CarBind bind = fromMenu(R.id.txtbind, CarBind.class);
		final String sim = "14700000021";
		((EditText) bind.findViewById(R.id.txtsimNO)).setText(sim);
		TextView ask = (TextView) bind.findViewById(R.id.txtyzm1);
		ask.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return GpsWebService.code(sim) != null;
			}
		});
		// A short pause lets the countdown on the code button start before its text and
		// clickability are checked.
		Thread.sleep(300);
		assertTrue(ask.getText().toString().endsWith("秒后重新获取验证码"));
		assertFalse(ask.isClickable());

		((EditText) bind.findViewById(R.id.txtyzm)).setText("000000".equals(GpsWebService.code(sim)) ? "111111" : "000000");
		bind.findViewById(R.id.txtbind).performClick();
		untilToast("验证码错误");
		((EditText) bind.findViewById(R.id.txtyzm)).setText(GpsWebService.code(sim));
		bind.findViewById(R.id.txtbind).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		untilListHas("闽C50001", true);

		// Advancing the main looper by 121 seconds runs the countdown out, after which the button
		// shows the sent message again and accepts clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("验证码已发送至" + sim + ",请注意查收", ask.getText().toString());
		assertTrue(ask.isClickable());

		CarBind unbind = follow(list, R.id.txtbind, CarBind.class);
		((EditText) unbind.findViewById(R.id.txtsimNO)).setText(sim);
		unbind.findViewById(R.id.txtunbind).performClick();
		untilListHas("闽C50001", false);
	}

	@Test
	public void bindsASimNumberWrittenWithItsCountryCode() throws Exception {
		final String sim = "+8614700000021";
		// Car 7 in the service's data is given the SIM with its +86 prefix, and the binding below
		// succeeds with the number written that way.
		GpsWebService.data().getJSONArray("cars").getJSONObject(7).put("simNO", sim);
		final CarBind bind = fromMenu(R.id.txtbind, CarBind.class);
		((EditText) bind.findViewById(R.id.txtsimNO)).setText(sim);
		bind.findViewById(R.id.txtyzm1).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return GpsWebService.code(sim) != null;
			}
		});
		Thread.sleep(300);
		((EditText) bind.findViewById(R.id.txtyzm)).setText(GpsWebService.code(sim));
		bind.findViewById(R.id.txtbind).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
	}

	private static void submit(CarEdnc ed, String current, String password, String again, String nickname) {
		((EditText) ed.findViewById(R.id.carednc_dqpassword)).setText(current);
		((EditText) ed.findViewById(R.id.carednc_password)).setText(password);
		((EditText) ed.findViewById(R.id.carednc_new_password)).setText(again);
		((EditText) ed.findViewById(R.id.carednc_nc)).setText(nickname);
		ed.findViewById(R.id.carednc_bt_xg).performClick();
	}

	@Test
	public void formRefusesWhatTheScreenChecks() throws Exception {
		CarEdnc ed = fromMenu(R.id.txtednc, CarEdnc.class);
		// Each row holds the current password, new password, repeat, nickname and the expected
		// toast. Each toast is read straight after the click, so the screen refuses these without
		// waiting for the service.
		String[][] cases = { { "", "", "", "", "未做修改!" }, { "", "1", "1", "", "当前密码不能为空！" },
				{ "123456", "", "", "", "新密码不能为空！" }, { "123456", "1", "2", "", "新密码密码不一致！" },
				{ "", "", "", "ab1", "昵称最小4位" }, { "", "", "", "abcdefghijklmnopq", "昵称最大16位" },
				{ "", "", "", "1234", "昵称必须包含英文,且不能使用其他符号" } };
		for (String[] c : cases) {
			submit(ed, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		submit(ed, "wrong", "654321", "654321", "");
		// A wrong current password passes the screen's own checks and is refused only by the
		// service, so this one has to be waited for.
		untilToast("当前密码错误");
	}

	@Test
	public void changesTheNicknameAloneThenThePasswordForTheNextLogin() throws Exception {
		CarEdnc ed = fromMenu(R.id.txtednc, CarEdnc.class);
		// Waits for the nickname loaded from the service before editing, so that the later load
		// can't overwrite what submit types in.
		untilText((TextView) ed.findViewById(R.id.carednc_nc), "demo01");
		submit(ed, "", "", "", "newnick1");
		untilToast("修改成功！");
		assertTrue(ed.isFinishing());
		assertEquals("newnick1", GpsWebService.data().getJSONArray("users").getJSONObject(0).getString("nc"));

		ed = follow(list, R.id.txtednc, CarEdnc.class);
		submit(ed, "123456", "654321", "654321", "newnick1");
		untilToast("修改成功！");
		untilListHas("闽A12345", true);
		// Logging in again must succeed with the new password, after which Globle keeps it as
		// UserPs.
		logIn("demo", "654321");
		assertEquals("654321", Globle.UserPs);
	}
}
