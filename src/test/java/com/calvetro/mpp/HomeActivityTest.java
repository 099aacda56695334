/*
 * Starts the home screen under Robolectric with native graphics against the stub content server.
 * It waits for the list to fill and the ad view to show, saves a PNG of the screen, then taps the
 * first row and checks the intent that opens the story. TestSupport.start runs before the activity
 * is built, because it resets the caches and points the server setting at the stub.
 */
package com.calvetro.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.calvetro.mpp.data.BaseItem;
import com.halifaxmediagroup.NewsHerald.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	@Test
	public void startListsTopBookmarkAndTapOpensStory() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.list);
		// The list fills off the main thread, so await keeps idling the main looper until the
		// three stories arrive.
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("home lists: " + ((BaseItem) list.getAdapter().getItem(i)).getTitle());
		}
		TestSupport.await(() -> home.findViewById(R.id.ad).getVisibility() == View.VISIBLE);
		// setup has already laid the screen out, so the decor view has a real size to draw into
		// the PNG under target.
		saveScreen(home.getWindow().getDecorView(), "target/home.png");

		// performItemClick with a null view fires the list's item-click listener for row 0, just
		// as a tap on the first row would.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ItemViewerActivity.class.getName(), next.getComponent().getClassName());
		// The first listed story is n3, and the intent also carries the bookmark it came from.
		assertEquals("n3", next.getStringExtra("STORY_ID"));
		assertTrue(next.getStringExtra("BOOKMARKID").equals("NEWS"));
		System.out.println("a tap opens: " + ((BaseItem) list.getAdapter().getItem(0)).getTitle());
	}

	private static void saveScreen(View view, String path) throws Exception {
		// The bitmap takes the view's laid-out size, and PNG output is lossless, so the quality of
		// 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
