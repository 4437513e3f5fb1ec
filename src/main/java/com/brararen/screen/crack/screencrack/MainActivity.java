/*
 * Hosts a CrackView as the whole screen and drives it from an options menu: changing the crack
 * image and sound, setting a background from the camera or gallery, clearing cracks, saving a PNG
 * snapshot, sharing that snapshot and opening the store page. The background dialog and the effect
 * dialog share one click listener, which dispatches on the view id. Picked images come back
 * through onActivityResult, keyed by two request codes, and become the view's background.
 * attachFile reuses saveImageInSdCard and reads the path that method leaves in savedFilePath.
 */
package com.brararen.screen.crack.screencrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
	CrackView crackView;
	SensorManager sensorManager;
	/**
	 * These request codes let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_LOAD_CAMERA = 2;
	Dialog dialog;
	Dialog changeEffectDialog;
	/**
	 * Each save sets this before writing, and attachFile reads it to find the file to share.
	 */
	String savedFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		crackView = new CrackView(this);
		setContentView(crackView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the static manager set by the CrackView constructor, which onCreate has already
		// run.
		sensorManager = CrackView.sensorManager;
		sensorManager.registerListener(crackView,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so shakes are not read while the activity is
		// paused.
		sensorManager.unregisterListener(crackView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.changeEffect:
			dialogChangeEffect();
			break;

		case R.id.changeBackground:
			changeBackGroundDialog();
			break;

		case R.id.rateApp:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName())));
			break;

		case R.id.clear:
			crackView.clearCrash();
			break;

		case R.id.Save:
			saveImageInSdCard(false);
			break;

		case R.id.Send:
			attachFile();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	public void changeBackGroundDialog() {
		dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.change_background_dialog_layout);
		ImageButton ibSelectCamera = (ImageButton) dialog
				.findViewById(R.id.ibSelectCamera);
		ImageButton ibSelectGallery = (ImageButton) dialog
				.findViewById(R.id.ibSelectGallery);

		ibSelectCamera.setOnClickListener(onClick);
		ibSelectGallery.setOnClickListener(onClick);

		dialog.show();
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Serves both dialogs: the camera and gallery ids dismiss the background dialog, and
			// the four effect ids dismiss the effect dialog, which must have been shown for those
			// ids to arrive.
			switch (v.getId()) {
			case R.id.ibSelectCamera:
				Intent ic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(ic, RESULT_LOAD_CAMERA);
				dialog.dismiss();
				break;

			case R.id.ibSelectGallery:
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);

				break;

			// Each effect pairs a crack image with a sound, and both apply only to cracks made
			// afterwards.
			case R.id.llFirstEffect:
				changeEffectDialog.dismiss();
				crackView.setEffectImage(R.drawable.cracked_transparent);
				crackView.setSoundId(R.raw.crash1);
				break;

			case R.id.llSecondEffect:
				changeEffectDialog.dismiss();
				crackView.setEffectImage(R.drawable.crack_transparent2);
				crackView.setSoundId(R.raw.crash2);
				break;

			case R.id.llThirdEffect:
				changeEffectDialog.dismiss();
				crackView.setEffectImage(R.drawable.crack_transparent3);
				crackView.setSoundId(R.raw.crash3);
				break;

			case R.id.llFourthEffect:
				changeEffectDialog.dismiss();
				crackView.setEffectImage(R.drawable.crack_transparent4);
				crackView.setSoundId(R.raw.sound2);
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_LOAD_IMAGE) {
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				try {
					// Decodes at a reduced sample size that keeps each side at least about 320
					// pixels, rather than loading the full image.
					Bitmap bitmap = decodeUri(this, selectedImage, 320);
					crackView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else if (requestCode == RESULT_LOAD_CAMERA && resultCode == RESULT_OK
				&& data != null) {
			// The capture intent here returns a small bitmap in the "data" extra instead of a
			// file.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			Drawable d = new BitmapDrawable(photo);
			crackView.setBackgroundDrawable(d);
		}

	}

	public void saveImageInSdCard(boolean send) {

		// The snapshot uses the view's current size; the background, or white when none is set, is
		// painted first, then the view with its cracks.
		Bitmap bmp = Bitmap.createBitmap(crackView.getWidth(),
				crackView.getHeight(), Bitmap.Config.ARGB_8888);
		// Render the background and the cracks into the bitmap.
		Canvas canvas = new Canvas(bmp);
		Drawable bgDrawable = crackView.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		crackView.draw(canvas);

		// Target directory on external storage.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "CrashApp");
		// Create the directory if it does not exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The millisecond timestamp in the name gives each save its own file.
		savedFilePath = dir.getAbsolutePath() + File.separator + "screen"
				+ System.currentTimeMillis() + ".png";
		File file = new File(savedFilePath);
		Log.d("our file path is", file.getAbsolutePath());
		FileOutputStream out;
		// If the file cannot be opened, nothing is written, and attachFile detects this by
		// checking whether the file exists.
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			// Sharing suppresses the toast, since the chooser appears instead.
			if (!send) {
				Toast.makeText(getApplicationContext(),
						"Image saved successfully in sdcard/CrashApp directory ",
						Toast.LENGTH_LONG).show();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void attachFile() {
		// Saves a fresh snapshot first, so savedFilePath then names the file that was just
		// attempted.
		saveImageInSdCard(true);
		Log.d("Saved Path is", savedFilePath);
		File F = new File(savedFilePath);
		// A failed save leaves no file, so there is nothing to send.
		if (!F.exists()) {
			return;
		}
		Uri U = Uri.fromFile(F);
		// Attach the image in intent for sharing.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/png");
		i.putExtra(Intent.EXTRA_STREAM, U);
		startActivity(Intent.createChooser(i, "Send Cracked Image To:"));
	}

	public void dialogChangeEffect() {
		// A new dialog is built on every menu selection, and the field keeps it so that onClick
		// can dismiss it.
		changeEffectDialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
		changeEffectDialog.setContentView(R.layout.change_effect_dialog_layout);
		LinearLayout llFirstEffect = (LinearLayout) changeEffectDialog
				.findViewById(R.id.llFirstEffect);
		LinearLayout llSecondEffect = (LinearLayout) changeEffectDialog
				.findViewById(R.id.llSecondEffect);
		LinearLayout llThirdEffect = (LinearLayout) changeEffectDialog
				.findViewById(R.id.llThirdEffect);
		LinearLayout llFourthEffect = (LinearLayout) changeEffectDialog
				.findViewById(R.id.llFourthEffect);

		llFirstEffect.setOnClickListener(onClick);
		llSecondEffect.setOnClickListener(onClick);
		llThirdEffect.setOnClickListener(onClick);
		llFourthEffect.setOnClickListener(onClick);
		changeEffectDialog.show();

	}

	/**
	 * The first pass reads only the image bounds, without pixels. The image is then decoded again
	 * from a freshly opened stream with the chosen power-of-two sample size.
	 */
	public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
			throws IOException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = c.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, o);
		in.close();

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		// Halves while both halves stay at least requiredSize. For 2000x1500 and 320: 1000x750
		// gives scale 2, 500x375 gives scale 4, then 250 is under 320, so the scale stays 4.
		while (true) {
			if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = c.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		return bitmap;

	}
}
