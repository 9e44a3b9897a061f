/*
 * Drives the screen opened from the car map's txtydcz entry: each press of button1 must show the
 * accepted reply and leave the chosen command as the car's lastCommand in the stub service's data.
 * The second test covers the refusals, for a car that cannot take the command and for an account
 * with no safety phone.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CarDyddTest extends AppTest {
	private static final String ACCEPTED = "命令申请成功,请在数秒后接听安全电话,确认操作后才可成功执行";

	@Test
	public void cutsThenRestoresFuelAndPower() throws Exception {
		// The index passed to openCar is the same position read back from the stub's cars array
		// below, so 0 here is the car whose lastCommand is checked.
		CarDydd dy = follow(openCar("demo", "123456", 0), R.id.txtydcz, CarDydd.class);
		assertEquals("10001", ((TextView) dy.findViewById(R.id.txtcarID)).getText().toString());
		assertEquals("闽A12345", ((TextView) dy.findViewById(R.id.txtcarNO)).getText().toString());
		assertEquals("13800000001", dy.tel_text.getText().toString());
		dy.button1.performClick();
		untilText(dy.result_text, ACCEPTED);
		assertEquals("断油断电", GpsWebService.data().getJSONArray("cars").getJSONObject(0).getString("lastCommand"));

		dy.spinner03.setSelection(1);
		// The first reply is still on screen, so it is cleared here; otherwise untilText would
		// match the old text before the second reply arrives.
		dy.result_text.setText("");
		dy.button1.performClick();
		untilText(dy.result_text, ACCEPTED);
		assertEquals("恢复油电", GpsWebService.data().getJSONArray("cars").getJSONObject(0).getString("lastCommand"));
	}

	@Test
	public void refusesAVehicleThatCannotTakeItAndAMissingSafetyPhone() throws Exception {
		CarDydd dy = follow(openCar("demo", "123456", 1), R.id.txtydcz, CarDydd.class);
		dy.button1.performClick();
		untilText(dy.result_text, "该设备不支持断油断电");

		dy = follow(openCar("fleet", "888888", 0), R.id.txtydcz, CarDydd.class);
		dy.button1.performClick();
		// Read at once with no wait, because the empty safety phone is refused by a toast on the
		// click itself.
		assertEquals("安全电话不能为空", ShadowToast.getTextOfLatestToast());
	}
}
