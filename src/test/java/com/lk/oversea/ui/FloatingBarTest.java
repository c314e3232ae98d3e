/*
 * Drives the floating bar through the Device rule. Each test starts the game, ticks both terms
 * boxes and logs in as a visitor, so the bar is up. Helpers read the icon's drawable level and the
 * toolbar's order beside the icon, and send raw touch sequences to the icon. The tests then check
 * tapping, dragging to an edge, the toolbar's buttons, and what pausing, resuming and hiding do to
 * the bar.
 */
package com.lk.oversea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lk.oversea.Device;
import com.taltevel.helper.test.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating bar that PlatformState puts up after a login. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBarTest {

	@Rule
	public final Device device = new Device();
	private MainActivity game;

	/**
	 * Each click settles the device, so the visitor login and whatever it starts have finished
	 * when this returns.
	 */
	@Before
	public void start() throws Exception {
		game = device.startGame();
		device.click("login");
		device.click("private_item_checkbox");
		device.click("service_item_checkbox");
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
	}

	private boolean shown(String name) throws Exception {
		try {
			device.find(name);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/**
	 * The icon's image level is how these tests read the bar's state: 2 while the toolbar is open,
	 * 1 after closing it, and 3 after a tap at the right edge.
	 */
	private int level() throws Exception {
		return ((ImageButton) device.find("lk_sdk_floating_toggle_button")).getDrawable().getLevel();
	}

	/** Whether the toolbar sits after the icon in the bar (it opens to the icon's right). */
	private boolean toolbarAfterIcon() throws Exception {
		ViewGroup bar = (ViewGroup) device.find("lk_sdk_floating_toggle_button").getParent();
		// The hide button sits two levels down, so its grandparent is the toolbar, a direct child
		// of the bar like the icon.
		View toolbar = (View) ((View) device.find("lk_sdk_floating_hide_btn").getParent()).getParent();
		return bar.indexOfChild(toolbar) > bar.indexOfChild(device.find("lk_sdk_floating_toggle_button"));
	}

	/**
	 * Sends down, one move and up at height y, then settles. An equal fromX and toX makes a tap at
	 * that spot rather than a drag.
	 */
	private void finger(float fromX, float toX, float y) throws Exception {
		View icon = device.find("lk_sdk_floating_toggle_button");
		Device.touch(icon, MotionEvent.ACTION_DOWN, fromX, y);
		Device.touch(icon, MotionEvent.ACTION_MOVE, toX, y);
		Device.touch(icon, MotionEvent.ACTION_UP, toX, y);
		device.settle();
	}

	@Test
	public void tapOpensTheToolbarToTheSideOfTheIcon() throws Exception {
		assertFalse(shown("lk_sdk_floating_hide_btn"));
		device.click("lk_sdk_floating_toggle_button");
		assertEquals(2, level());
		assertTrue(toolbarAfterIcon());
		device.click("lk_sdk_floating_toggle_button");
		assertEquals(1, level());
		assertFalse(shown("lk_sdk_floating_hide_btn"));

		int width = game.getResources().getDisplayMetrics().widthPixels;
		// dragging the icon to the right edge is no tap
		finger(24, width - 24, 260);
		assertFalse(shown("lk_sdk_floating_hide_btn"));
		// A tap at the right edge now opens the toolbar to the icon's left.
		finger(width - 24, width - 24, 260);
		assertEquals(3, level());
		assertFalse(toolbarAfterIcon());
	}

	@Test
	public void toolbarButtons() throws Exception {
		device.click("lk_sdk_floating_toggle_button");
		device.click("lk_sdk_floating_usercenter_btn");
		assertTrue(shown("lk_oversea_account_logout"));
		device.click("lk_sdk_oversea_close_btn");
		device.click("lk_sdk_floating_forum_btn");
		assertNotNull(device.activity(LKWebView.class));
		device.click("lk_back");
		device.click("lk_sdk_floating_service_btn");
		System.out.println(device.dump());
		device.click("lk_sdk_oversea_close_btn");

		// the game's pause hides the bar, its resume shows it again
		device.activities.get(0).pause();
		assertFalse(shown("lk_sdk_floating_toggle_button"));
		device.activities.get(0).resume();
		assertTrue(shown("lk_sdk_floating_toggle_button"));

		// Hiding outlasts a pause and resume, unlike the plain pause above.
		device.click("lk_sdk_floating_hide_btn");
		assertFalse(shown("lk_sdk_floating_toggle_button"));
		device.activities.get(0).pause().resume();
		assertFalse(shown("lk_sdk_floating_toggle_button"));
	}
}
