package org.belbevio.WifiManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, on Robolectric: the access points of the file named by
 * -Daps=PATH fill the shadow WifiManager, WifiControlActivity is created, started, resumed and made
 * visible, the scan-results broadcast is sent, then the window is saved as target/screenshot.png
 * and the rows of the list are printed. Run: mvn -q test -Dtest=Launcher -Daps=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		// Without -Daps the sample file under src/test/resources is used.
		AccessPoints.load(System.getProperty("aps", "src/test/resources/aps.txt"));
		Activity activity = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Runs the broadcast's receiver, so the list is filled before it is drawn and read.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		// setup() has laid the window out, so the decor view's size is the window's. NATIVE
		// graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println(rowText(adapter.getView(i, null, list)));
		}
	}

	/** The visible texts of one row, joined by " | ". */
	static String rowText(View view) {
		// Hidden and gone views add nothing, so the result holds only what a user sees.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = rowText(group.getChildAt(i));
				// Empty texts are skipped so no separator is doubled. For example, children "A",
				// "" and "B" give "A | B".
				if (text.length() != 0) {
					sb.append(sb.length() == 0 ? "" : " | ").append(text);
				}
			}
		}
		return sb.toString();
	}
}
