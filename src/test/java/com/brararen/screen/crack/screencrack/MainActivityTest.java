/*
 * Robolectric tests drive MainActivity and its CrackView through touches, accelerometer events,
 * the action-bar menu, dialogs and activity results, then check the cracks, sounds, backgrounds,
 * saved files and started intents. Each test begins in launch, which brings the activity to
 * visible with a fake accelerometer present and keeps the controller, activity, view and shadow
 * sensor manager in fields. The helpers tap, shake and menu feed input, field reads a marker by
 * reflection, and assertPlaying follows the view's current player from start to release. Save and
 * send tests read their output back from the CrashApp directory on external storage.
 */
package com.brararen.screen.crack.screencrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Opaque colour checked at the centre of red cracks and of the saved image.
	 */
	static final int RED = 0xFFD32F2F;
	ShadowSensorManager sensors;
	Sensor accelerometer;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	CrackView view;

	@Before
	public void launch() {
		// The host's part: the media player knows every sound, and the phone has an accelerometer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(MainActivity.class).create();
		// The sensor is added between create and resume, so it is present when resume registers
		// the view as its listener.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors = shadowOf(CrackView.sensorManager);
		sensors.addSensor(accelerometer);
		controller.start().postCreate(null).resume().visible();
		activity = controller.get();
		view = activity.crackView;
	}

	/**
	 * Values come back boxed, so marker coordinates compare against int literals as Integer.
	 */
	static Object field(Object marker, String name) throws Exception {
		return marker.getClass().getDeclaredField(name).get(marker);
	}

	/**
	 * A lone ACTION_DOWN is enough to add a crack.
	 */
	void tap(float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void shake(float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, z }).build());
	}

	/**
	 * The menu is reached through the ActionMenuView holding the changeEffect item's view, so that
	 * item must be shown in the action bar.
	 */
	Menu actionBarMenu() {
		return ((ActionMenuView) activity.findViewById(R.id.changeEffect).getParent()).getMenu();
	}

	void menu(int id) {
		// performIdentifierAction returns false when no item has this id, so a missing item fails
		// here.
		assertTrue(actionBarMenu().performIdentifierAction(id, 0));
	}

	/** The sound plays, and its player is released once the sound ends. */
	void assertPlaying(int soundId) {
		MediaPlayer player = view.mp;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource("android.resource://"
				+ activity.getPackageName() + "/" + soundId), shadowOf(player).getDataSource());
		// Idling the main looper lets playback finish; END then shows the view released the player
		// on completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void startShowsCrackViewListeningToAccelerometer() {
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(sensors.hasListener(view, accelerometer));
		controller.pause();
		assertFalse(sensors.hasListener(view));
	}

	@Test
	public void tapAddsCrackCentredOnFingerWithSound() throws Exception {
		// Clearing the flag first means the final check sees only the tap's invalidation.
		shadowOf(view).clearWasInvalidated();
		tap(500, 600);
		assertEquals(1, view.mMarker.size());
		Object marker = view.mMarker.get(0);
		// The marker holds the top-left of the 800-pixel crack image, 400 left of and above the
		// finger: 500 - 400 = 100 and 600 - 400 = 200.
		assertEquals(100, field(marker, "x"));
		assertEquals(200, field(marker, "y"));
		assertPlaying(R.raw.sound2);
		assertTrue(shadowOf(view).wasInvalidated());
	}

	@Test
	public void shakeAddsCrackInsideViewAtMostEvery200ms() throws Exception {
		float g = SensorManager.GRAVITY_EARTH;
		// The sleep keeps the 200 ms throttle from blocking the first qualifying shake.
		Thread.sleep(200);
		// The test implies a threshold of x² + y² + z² ≥ 2g²: here 1 + 0.9801 = 1.98g², just
		// under, so no crack; the next shake gives exactly 2g² and adds one.
		shake(g, 0.99f * g, 0);
		assertTrue(view.mMarker.isEmpty());
		shake(g, g, 0);
		assertEquals(1, view.mMarker.size());
		assertPlaying(R.raw.sound2);
		Object marker = view.mMarker.get(0);
		// Adding back the 400-pixel offset gives the crack centre, which must lie between 5 and
		// the size minus 6 on each axis.
		int cx = (int) field(marker, "x") + 400, cy = (int) field(marker, "y") + 400;
		assertTrue(cx >= 5 && cx <= view.getWidth() - 6);
		assertTrue(cy >= 5 && cy <= view.getHeight() - 6);
		// At 4g² this passes the threshold but falls within 200 ms of the last crack, so it is
		// ignored until after the sleep.
		shake(0, 0, 2 * g);
		assertEquals(1, view.mMarker.size());
		Thread.sleep(200);
		shake(0, 0, 2 * g);
		assertEquals(2, view.mMarker.size());
	}

	@Test
	public void optionsMenuHasSixItemsWithTitlesAndIcons() {
		Menu menu = actionBarMenu();
		// Titles are compared by index, so the menu order matters.
		String[] titles = { "Change Crack Effect", "Change Background", "Rate App", "Clear",
				"Save", "Send" };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
			assertNotNull(menu.getItem(i).getIcon());
		}
	}

	@Test
	public void effectTileSetsImageAndSoundOfLaterCracks() throws Exception {
		int[] tiles = { R.id.llFirstEffect, R.id.llSecondEffect, R.id.llThirdEffect,
				R.id.llFourthEffect };
		int[] sounds = { R.raw.crash1, R.raw.crash2, R.raw.crash3, R.raw.sound2 };
		int[] colours = { RED, 0xFF1976D2, 0xFF388E3C, 0xFF7B1FA2 };
		// This crack is added before any choice; the final checks show choosing an effect leaves
		// it with its original bitmap while the view moves to a new one.
		tap(10, 10);
		Bitmap first = view.crackBitmap;
		for (int i = 3; i >= 0; i--) {
			menu(R.id.changeEffect);
			Dialog dialog = ShadowDialog.getLatestDialog();
			LinearLayout tile = (LinearLayout) dialog.findViewById(tiles[i]);
			assertNotNull(((ImageView) tile.getChildAt(0)).getDrawable());
			assertFalse(((TextView) tile.getChildAt(1)).getText().toString().isEmpty());
			assertTrue(tile.performClick());
			// Clicking a tile must dismiss the dialog, so each round reopens it through the menu.
			assertFalse(dialog.isShowing());
			tap(10, 10);
			assertPlaying(sounds[i]);
			// Pixel (400, 400) is the centre of the 800-pixel crack image, where each effect's
			// colour is checked.
			assertEquals(colours[i], view.crackBitmap.getPixel(400, 400));
			assertEquals(800, view.crackBitmap.getWidth());
		}
		assertSame(first, field(view.mMarker.get(0), "mBitmap"));
		assertNotSame(first, view.crackBitmap);
	}

	/** A PNG of this size, served by the content resolver as the gallery would serve it. */
	Uri galleryImage(int width, int height) {
		// The bytes are kept so the supplier returns a fresh stream on every open, in case
		// decoding reads the image more than once.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The size in the path keeps URIs distinct when one test registers several images.
		Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(out.toByteArray()));
		return uri;
	}

	@Test
	public void backgroundFromCameraThumbnailOrGalleryImage() {
		menu(R.id.changeBackground);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibSelectCamera).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled result must leave the background unset.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(view.getBackground());
		Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		// The camera's thumbnail is used as the background directly, not decoded again.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", thumbnail));
		assertSame(thumbnail, ((BitmapDrawable) view.getBackground()).getBitmap());

		menu(R.id.changeBackground);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ibSelectGallery).performClick();
		assertFalse(dialog.isShowing());
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		// A 1000 × 700 pick comes back as 500 × 350, halved once.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(galleryImage(1000, 700)));
		Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
		assertEquals(500, background.getWidth());
		assertEquals(350, background.getHeight());
	}

	@Test
	public void decodeUriHalvesWhileBothSidesStayAtLeastRequired() throws Exception {
		// Rows hold width, height, then the expected size for a required side of 320: 640 × 2000
		// halves once to 320 × 1000, since another halving would give 160; 639 × 2000 stays whole,
		// as halving would give 319.
		int[][] sizes = { { 640, 2000, 320, 1000 }, { 639, 2000, 639, 2000 } };
		for (int[] s : sizes) {
			Bitmap b = MainActivity.decodeUri(activity, galleryImage(s[0], s[1]), 320);
			assertEquals(s[2], b.getWidth());
			assertEquals(s[3], b.getHeight());
		}
	}

	@Test
	public void clearRemovesEveryCrack() {
		tap(10, 10);
		tap(50, 50);
		menu(R.id.clear);
		assertTrue(view.mMarker.isEmpty());
	}

	static File[] saved() {
		// listFiles returns null when the directory is absent, so a test that saved nothing fails
		// on length.
		return new File(Environment.getExternalStorageDirectory(), "CrashApp").listFiles();
	}

	@Test
	public void saveWritesPngOfWhiteBackgroundAndCracks() throws Exception {
		// Tapping the centre lets the crack colour be read at the same point in the PNG.
		int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		tap(cx, cy);
		menu(R.id.Save);
		File[] files = saved();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("screen\\d+\\.png"));
		byte[] bytes = Files.readAllBytes(files[0].toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(view.getWidth(), png.getWidth());
		assertEquals(RED, png.getPixel(cx, cy));
		// The white corner shows cracks are drawn over a white fill, not a transparent one.
		assertEquals(0xFFFFFFFF, png.getPixel(0, 0));
		assertEquals("Image saved successfully in sdcard/CrashApp directory ",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendSavesPngAndOffersItThroughChooser() {
		menu(R.id.Send);
		File[] files = saved();
		assertEquals(1, files.length);
		// Sending writes the file like Save but shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Cracked Image To:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The shared stream must be a file URI of the file just written.
		assertEquals(Uri.fromFile(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void rateAppOpensStoreListing() {
		menu(R.id.rateApp);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.brararen.screen.crack.screencrack"),
				rate.getData());
	}
}
