/*
 * Shows crack images over a full-screen view and plays a sound for each one, triggered by taps or
 * by shaking the device. Touches and accelerometer readings both create a Marker centered on a
 * point, append it to a list and invalidate the view, so onDraw repaints every stored crack. The
 * constructor stores the system SensorManager in a static field, which the hosting activity reads
 * to register this view as a listener. setEffectImage and setSoundId affect only cracks added
 * afterwards, because each Marker keeps the bitmap it was given.
 */
package com.brararen.screen.crack.screencrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CrackView extends View implements SensorEventListener {
	MediaPlayer mp;
	/** Every crack makes its own player; this releases each one when its sound ends. */
	MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			player.release();
		}
	};
	/**
	 * Cracks are kept in the order added, so later ones draw over earlier ones; the list is
	 * emptied only by clearCrash.
	 */
	List<Marker> mMarker = new ArrayList<Marker>();
	Context _context;
	Paint crackPaint;
	Bitmap crackBitmap;
	int xPosition;
	int yPosition;
	public static SensorManager sensorManager;
	int screenW;
	int screenH;
	private long lastUpdate;
	int soundId;

	public CrackView(Context context) {
		super(context);
		_context = context;
		sensorManager = (SensorManager) _context
				.getSystemService(Context.SENSOR_SERVICE);
		lastUpdate = System.currentTimeMillis();
		crackPaint = new Paint();
		crackPaint.setAntiAlias(true);
		crackBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.cracked_transparent);

		// Every crack image is scaled to 800x800, so the centering offsets used when placing a
		// crack are always 400 pixels.
		crackBitmap = Bitmap.createScaledBitmap(crackBitmap, 800, 800, false);
		soundId = R.raw.sound2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// These bound the random positions for shakes and stay 0 until the first layout.
		screenW = w;
		screenH = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw every crack marker added so far.
		for (Marker m : mMarker) {
			canvas.drawBitmap(m.mBitmap, m.x, m.y, crackPaint);
		}
		Log.d("onDraw", "is called");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean handled = false;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Shifts by half the image so the crack is centered on the finger; a tap at x=500 puts
			// the image's left edge at 100.
			xPosition = x - crackBitmap.getWidth() / 2;
			yPosition = y - crackBitmap.getHeight() / 2;
			Marker marker = new Marker(xPosition, yPosition, crackBitmap);
			mMarker.add(marker);
			mp = MediaPlayer.create(_context, soundId);
			mp.setOnCompletionListener(releaseWhenDone);
			mp.start();
			invalidate();
			handled = true;
			break;

		}
		return handled;
	}

	public void onSensorChanged(SensorEvent event) {
		Sensor mSensor = event.sensor;
		if (mSensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			getAccelerometer(event);
		}
	}

	private void getAccelerometer(SensorEvent event) {
		float[] values = event.values;
		// Movement
		float x = values[0];
		float y = values[1];
		float z = values[2];
		// Squared acceleration relative to gravity; a shake adds a crack at a random spot.
		float accelerationRatioSquared = (x * x + y * y + z * z)
				/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
		long actualTime = System.currentTimeMillis();
		// The magnitude must be at least about 1.41 g. A resting reading of (0, 0, 9.81) gives a
		// ratio of 1 and is ignored, while (10, 0, 9.81) gives about 2.04 and adds a crack.
		if (accelerationRatioSquared >= 2) {
			// Shakes within 200 ms of the last accepted one are ignored, so one jolt does not
			// stack many cracks.
			if (actualTime - lastUpdate < 200) {
				return;
			}
			lastUpdate = actualTime;
			Random randomGenerator = new Random();
			// The center falls between 5 and screenW-6 across, and likewise down, before it is
			// shifted by half the image.
			int xi = randomGenerator.nextInt(screenW - 10) + 5;
			int yi = randomGenerator.nextInt(screenH - 10) + 5;
			xi = xi - crackBitmap.getWidth() / 2;
			yi = yi - crackBitmap.getHeight() / 2;
			Marker marker = new Marker(xi, yi, crackBitmap);
			mMarker.add(marker);
			invalidate();
			mp = MediaPlayer.create(_context, soundId);
			mp.setOnCompletionListener(releaseWhenDone);
			mp.start();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private class Marker {
		Bitmap mBitmap;
		int x;
		int y;

		public Marker(int x, int y, Bitmap mBitmap) {
			this.x = x;
			this.y = y;
			this.mBitmap = mBitmap;
		}

	}

	public void clearCrash() {
		mMarker.clear();
		invalidate();

	}

	public void setEffectImage(int imageId) {

		crackBitmap = BitmapFactory.decodeResource(getResources(), imageId);
		crackBitmap = Bitmap.createScaledBitmap(crackBitmap, 800, 800, false);
	}

	public void setSoundId(int sound) {
		soundId = sound;
	}

}
