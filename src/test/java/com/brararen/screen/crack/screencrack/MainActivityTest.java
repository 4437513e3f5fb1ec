package com.brararen.screen.crack.screencrack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors = shadowOf(CrackView.sensorManager);
		sensors.addSensor(accelerometer);
		controller.start().postCreate(null).resume().visible();
		activity = controller.get();
		view = activity.crackVicew;
	}

	@Test
	public void startShowsCrackViewListeningToAccelerometer() {
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(sensors.hasListener(view, accelerometer));
		controller.pause();
		assertFalse(sensors.hasListener(view));
	}
}
