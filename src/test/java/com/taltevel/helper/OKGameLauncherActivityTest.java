/*
 * Checks the launcher activity's two entry paths by reading the next activity it starts from the
 * application's Robolectric shadow. A normal launcher start shows a splash and starts the game
 * only after time passes on the main looper. A relaunch with a push extra skips the splash and
 * starts the game at once. Both paths leave the launcher finishing.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.taltevel.helper.test.MainActivity;
import com.taltevel.helper.utils.SplashView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OKGameLauncherActivityTest {

	private static Intent startedGame() {
		// getNextStartedActivity consumes the intent, so each call sees a new one; its target must
		// be the demo MainActivity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theLauncherShowsTheSplashThenStartsTheGame() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), OKGameLauncherActivity.class.getName());
		ActivityController<OKGameLauncherActivity> splash = Robolectric.buildActivity(OKGameLauncherActivity.class, launcher).setup();
		OKGameLauncherActivity activity = splash.get();
		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SplashView);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// peek does not consume, and null shows that the game has not started while the splash is
		// up.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// Two seconds of main-looper time let the splash's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent game = startedGame();
		// The game intent does not carry over the MAIN action of the launcher intent.
		assertNull(game.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNotificationRelaunchGoesStraightToTheGame() {
		Intent relaunch = new Intent().setClassName(RuntimeEnvironment.getApplication(), OKGameLauncherActivity.class.getName())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("push", "1");
		OKGameLauncherActivity activity = Robolectric.buildActivity(OKGameLauncherActivity.class, relaunch).setup().get();
		Intent game = startedGame();
		assertEquals("1", game.getStringExtra("push"));
		// The flags are exactly REORDER_TO_FRONT, so an existing game activity is brought forward
		// rather than started again on top.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags());
		assertTrue(activity.isFinishing());
	}
}
