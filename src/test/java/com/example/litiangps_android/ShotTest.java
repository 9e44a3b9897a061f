package com.example.litiangps_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest extends AppTest {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/shot_" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		logIn("demo", "123456");
		final CarListView list = open(CarListView.class);
		until(new Callable<Boolean>() { public Boolean call() { return list.carListView.getAdapter() != null; } });
		shot(list, "list");
		list.findViewById(com.example.litiangpsw_android.R.id.clist_main_ib_back).performClick();
		shot(list, "listmenu");
		list.carListView.performItemClick(null, 0, 0);
		final CarWz wz = open(CarWz.class);
		until(new Callable<Boolean>() { public Boolean call() { return wz.txtaddress.getText().length() > 0; } });
		shot(wz, "map");
		shot(open(CarSet.class), "set");
		shot(open(Carkqtz.class), "kqtz");
	}
}
