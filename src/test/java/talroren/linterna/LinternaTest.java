/*
 * Launches the flashlight activity under Robolectric and checks what it does to the camera flash,
 * the wake lock, the ongoing notification, the window and its panels and buttons. JUnit makes a
 * new instance for each test, so the field initialisers build and set up a fresh activity every
 * time, and launch effects such as the lit torch are already in place when a test body starts. The
 * helpers read state through Robolectric shadows and through reflection on private fields. The
 * NoCamera shadow, applied through Config, makes opening the camera fail.
 */
package talroren.linterna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LinternaTest {

	/**
	 * setup() runs the whole launch sequence at construction. Under the NoCamera config it
	 * therefore runs with the failing camera already installed.
	 */
	private final ActivityController<Linterna> controller = Robolectric.buildActivity(Linterna.class).setup();
	private final Linterna linterna = controller.get();

	/** A device without a usable camera: opening one fails. */
	@Implements(Camera.class)
	public static class NoCamera {
		/**
		 * Only the no-argument open is replaced. Any path that opens the default camera gets this
		 * exception.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("no camera");
		}
	}

	private View view(int id) {
		return linterna.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private View colourButton(int row, int column) {
		return ((ViewGroup) ((ViewGroup) view(R.id.layoutColors)).getChildAt(row)).getChildAt(column);
	}

	private String flashMode() {
		// Looks up the camera at the id Robolectric recorded as last opened and reads its flash
		// mode. Tests compare the result with FLASH_MODE_TORCH or FLASH_MODE_OFF.
		return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode();
	}

	private int buttonArt() {
		// Gives the drawable resource the button background was loaded from, so the art can be
		// checked as botonon or botonoff.
		return shadowOf(view(R.id.boton).getBackground()).getCreatedFromResId();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) linterna.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private boolean wakeLockHeld() {
		// Checks only the most recently created wake lock. To check one particular lock after a
		// lifecycle step, capture it first, as the destroy test does.
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	private Camera torchCamera() {
		// Reads the private field "torch" and then its field "camera" by name. Renaming either
		// field breaks the tests that use this.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(linterna, "torch"), "camera");
	}

	private void pressBack() {
		// Sends both a down and an up event so the activity sees a complete back press.
		linterna.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		linterna.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private int screenColour() {
		// Throws ClassCastException unless the background is a ColorDrawable, so call it only in
		// colour mode.
		return ((ColorDrawable) view(R.id.layout).getBackground()).getColor();
	}

	/**
	 * With on true, the four panels must have alpha 0, the five buttons must be disabled and the
	 * background must be a ColorDrawable. With on false, all three checks are reversed.
	 */
	private void assertColourMode(boolean on) {
		for (int panel : new int[] {R.id.layoutOnOff, R.id.layoutOptions, R.id.layoutColors, R.id.layoutPublicity}) {
			assertEquals(on ? 0f : 1f, view(panel).getAlpha(), 0f);
		}
		for (int button : new int[] {R.id.boton, R.id.botonOptions, R.id.botonLED, R.id.botonLEDCAM, R.id.botonColors}) {
			assertEquals(!on, view(button).isEnabled());
		}
		assertEquals(on, view(R.id.layout).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void openingLightsTheTorchHoldsTheWakeLockPostsTheNotificationAndLoadsTheAd() {
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(wakeLockHeld());
		// Notification id 1. getNotification returns null when nothing is posted, so the next line
		// would then fail with a NullPointerException.
		Notification notification = notifications().getNotification(1);
		assertEquals("Linterna", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(linterna.getString(R.string.notification), notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertNotNull(view(R.id.adView).getBackground());
	}

	@Test
	public void mainButtonTogglesTheFlashAndItsNotification() {
		click(R.id.boton);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertEquals(R.drawable.botonoff, buttonArt());
		// A size of 0 shows that turning the flash off also cancels the notification.
		assertEquals(0, notifications().size());

		click(R.id.boton);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertEquals(R.drawable.botonon, buttonArt());
		assertNotNull(notifications().getNotification(1));
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void withoutACameraTheScreenShowsTheErrorAndCloses() {
		// The activity was set up in the field initialiser, so the toast and the finishing state
		// can be checked at once.
		assertEquals(linterna.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertTrue(linterna.isFinishing());
	}

	@Test
	public void optionsButtonTogglesTheOptionsAndHidesTheColours() {
		click(R.id.botonOptions);
		assertEquals(View.VISIBLE, view(R.id.layoutOptions).getVisibility());
		click(R.id.botonColors);
		assertEquals(View.VISIBLE, view(R.id.layoutColors).getVisibility());

		// Closing the options must also hide the colour panel that was opened inside them.
		click(R.id.botonOptions);
		assertEquals(View.INVISIBLE, view(R.id.layoutOptions).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.layoutColors).getVisibility());
	}

	@Test
	public void coloursButtonTogglesTheColourPanel() {
		click(R.id.botonColors);
		assertEquals(View.VISIBLE, view(R.id.layoutColors).getVisibility());
		click(R.id.botonColors);
		assertEquals(View.INVISIBLE, view(R.id.layoutColors).getVisibility());
	}

	@Test
	public void colourButtonShowsItsColourFullScreenAndPressedAgainLeaves() {
		colourButton(0, 0).performClick();
		assertColourMode(true);
		// The button at row 0, column 0 is expected to fill the screen with rgb(109, 15, 15).
		assertEquals(Color.rgb(109, 15, 15), screenColour());
		WindowManager.LayoutParams window = linterna.getWindow().getAttributes();
		// A screenBrightness of 1f means full brightness.
		assertEquals(1f, window.screenBrightness, 0f);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		colourButton(0, 0).performClick();
		assertColourMode(false);
	}

	@Test
	public void ledButtonShowsWhiteWithTheFlashOff() {
		click(R.id.botonLED);
		assertColourMode(true);
		assertEquals(Color.WHITE, screenColour());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertEquals(0, notifications().size());
	}

	@Test
	public void ledCamButtonShowsTheColourWithTheFlashOn() {
		click(R.id.botonLEDCAM);
		assertColourMode(true);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertNotNull(notifications().getNotification(1));
	}

	@Test
	public void backLeavesColourModeWithTheFlashOff() {
		click(R.id.botonLEDCAM);
		pressBack();
		assertColourMode(false);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertFalse(linterna.isFinishing());
	}

	@Test
	public void backFromNormalModeClosesAndReleasesEverything() {
		// The camera is taken before back is pressed, so the same object can be checked for
		// release afterwards.
		Camera camera = torchCamera();
		pressBack();
		assertTrue(linterna.isFinishing());
		assertEquals(0, notifications().size());
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(wakeLockHeld());
	}

	@Test
	public void anUnlitTorchGivesUpCameraAndWakeLockWhileAwayAndGetsThemBack() {
		// The torch is switched off first, because only an unlit torch gives up the camera at
		// stop.
		click(R.id.boton);
		Camera camera = torchCamera();
		controller.stop();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(wakeLockHeld());

		controller.start();
		// torchCamera is read again here, so this checks whatever camera the field holds after
		// start.
		assertFalse(shadowOf(torchCamera()).isReleased());
		assertTrue(wakeLockHeld());
	}

	@Test
	public void aLitTorchKeepsShiningWhileAwayAndIsGivenUpAtDestroy() {
		// The torch was lit at launch, so stop must leave the camera, the torch mode and the wake
		// lock in place.
		controller.stop();
		assertFalse(shadowOf(torchCamera()).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(wakeLockHeld());

		Camera camera = torchCamera();
		// The lock is captured before destroy, so the release check applies to this same lock.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		controller.destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(wakeLock.isHeld());
		assertEquals(0, notifications().size());
	}

	@Test
	public void tappingTheNotificationOpensTheFlashlight() throws Exception {
		// Fires the notification's PendingIntent. The shadow application then records the activity
		// it started.
		notifications().getNotification(1).contentIntent.send();
		assertEquals(Linterna.class.getName(),
				shadowOf(linterna.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
