/*
 * Checks the car list against the stub service's four demo cars: the tab counts and filters, plate
 * search and its clear button, a refresh after the service data changes, a refused refresh,
 * opening a car, the side menu and exit. Every test begins logged in with all four rows loaded.
 * List contents are read from the adapter's row maps rather than from the row views, so the checks
 * do not depend on row layout.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CarListViewTest extends AppTest {
	/**
	 * The list screen, opened afresh before each test by openList.
	 */
	private CarListView list;

	@Before
	public void openList() throws Exception {
		logIn("demo", "123456");
		list = open(CarListView.class);
		// Waiting for all four rows here lets every test read the adapter straight away.
		untilPlates("闽A12345", "闽A67890", "闽B11111", "闽B22222");
	}

	/**
	 * Collects the carNO of every adapter row in order. A null adapter gives an empty list instead
	 * of failing, so this can be polled before the first load ends.
	 */
	private List<String> plates() {
		List<String> plates = new ArrayList<String>();
		ListAdapter adapter = list.carListView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			plates.add(((Map<?, ?>) adapter.getItem(i)).get("carNO").toString());
		return plates;
	}

	private void untilPlates(String... plates) throws Exception {
		// Both sides are compared as list strings, so order and count must match exactly; for
		// example plates "A" and "B" become "[A, B]" on each side.
		final String expected = java.util.Arrays.asList(plates).toString();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return plates().toString().equals(expected);
			}
		});
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTabsSearchesClearsAndRefreshes() throws Exception {
		Map<?, ?> first = (Map<?, ?>) list.carListView.getAdapter().getItem(0);
		assertEquals("10001", first.get("carID"));
		assertEquals(R.drawable.caricon_green, first.get("carico"));
		assertEquals("送货车", first.get("Memo"));
		assertEquals("泉州市丰泽区", first.get("Address"));
		assertEquals("2030-12-31", first.get("overServiceTime"));
		// Only this count is awaited; once it is filled, the other two counts are read directly.
		untilText((TextView) list.findViewById(R.id.AllDateDevNum), "(2)");
		assertEquals("(4)", text(R.id.AllDevNum));
		assertEquals("(1)", text(R.id.AllRunDevNum));

		list.findViewById(R.id.AllRunDev).performClick();
		untilPlates("闽A12345");
		// The chosen tab is marked by having a background, and the tab left behind loses its
		// background.
		assertNotNull(list.findViewById(R.id.AllRunDev).getBackground());
		assertNull(list.findViewById(R.id.AllDev).getBackground());

		// Search runs inside the active tab: with the expired tab showing two cars, "22222" leaves
		// only one of them.
		list.findViewById(R.id.AllDateDev).performClick();
		untilPlates("闽B11111", "闽B22222");
		((TextView) list.findViewById(R.id.searchEditText)).setText("22222");
		list.findViewById(R.id.tvSearch).performClick();
		untilPlates("闽B22222");

		// The clear button empties the field and also returns to all four cars, not only to the
		// expired tab that was active.
		list.findViewById(R.id.voicesearch_cannal).performClick();
		untilPlates("闽A12345", "闽A67890", "闽B11111", "闽B22222");
		assertEquals("", text(R.id.searchEditText));

		// The second car's plate is changed only in the stub data, so the new plate can appear
		// only if the refresh asks the service again.
		GpsWebService.data().getJSONArray("cars").getJSONObject(1).put("carNO", "闽A00000");
		list.findViewById(R.id.RefreshImageView).performClick();
		untilPlates("闽A12345", "闽A00000", "闽B11111", "闽B22222");
	}

	@Test
	public void aRefusedRefreshClosesTheDialogAndShowsTheReply() throws Exception {
		// After the stored password changes, the list's next request is refused with the login
		// error, and the same refusal is then checked for a tab click.
		GpsWebService.data().getJSONArray("users").getJSONObject(0).put("pwd", "654321");
		list.findViewById(R.id.RefreshImageView).performClick();
		untilToast("用户名或密码错误");
		// The progress dialog must be closed on a refused reply as well as on success; the check
		// is repeated after the tab click.
		assertFalse(list.progressDialog.isShowing());
		list.findViewById(R.id.AllRunDev).performClick();
		untilToast("用户名或密码错误");
		assertFalse(list.progressDialog.isShowing());
	}

	@Test
	public void opensAVehicleUnlessItsServiceExpiredAndItIsNotUsable() throws Exception {
		// Position 1 is the second row, car 10002; the click fills Globle with its id, plate,
		// machine number and serlx before CarWz starts.
		list.carListView.performItemClick(null, 1, 1);
		assertOpens(CarWz.class, next(list));
		assertEquals("10002", Globle.CarId);
		assertEquals("闽A67890", Globle.CarNo);
		assertEquals("38000002", Globle.machineNO);
		assertEquals("2", Globle.serlx);

		// Rows 2 and 3 both warn that service has expired, but only row 2 still goes on to open
		// its car map.
		list.carListView.performItemClick(null, 2, 2);
		assertEquals("服务费到期", ShadowToast.getTextOfLatestToast());
		assertOpens(CarWz.class, next(list));

		// Clearing toasts first ensures the next check sees a toast raised by this click, not the
		// one left by row 2.
		ShadowToast.reset();
		list.carListView.performItemClick(null, 3, 3);
		assertEquals("服务费到期", ShadowToast.getTextOfLatestToast());
		// No screen is started for row 3, so the expiry warning is the only result of its click.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void sideMenuOpensEachEntryAndBackAsksBeforeClosing() throws Exception {
		list.findViewById(R.id.clist_main_ib_back).performClick();
		assertTrue(list.slidingMenu.isMenuShowing());
		list.findViewById(R.id.txtmsg).performClick();
		assertOpens(MsgList.class, next(list));
		list.findViewById(R.id.txtbind).performClick();
		assertOpens(CarBind.class, next(list));
		list.findViewById(R.id.txtednc).performClick();
		assertOpens(CarEdnc.class, next(list));

		// Back does not finish at once: the confirm dialog's negative button keeps the list and
		// its positive button finishes it. Idling the main looper lets each button's handler run
		// before isFinishing is read.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void exitClosesEveryOpenScreen() throws Exception {
		// CarSet is opened with a car id placed in Globle directly. The exit entry must then
		// finish it as well as the list, showing exit reaches screens other than its own.
		Globle.CarId = "10001";
		CarSet set = open(CarSet.class);
		list.findViewById(R.id.txttcxt).performClick();
		assertTrue(list.isFinishing());
		assertTrue(set.isFinishing());
	}
}
