/*
 * Shows the camera preview on a SurfaceView and, when the capture button is pressed, takes one
 * picture and closes. The camera opened in onCreate is shared by the surface callback, the click
 * listener and onDestroy. The preview starts only in surfaceCreated, because setPreviewDisplay
 * needs a surface that already exists.
 */
package com.Tormevex.CameraVideo;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.CymeLin.R;

/** Takes a photo for the drawing: the shot's bytes go back as RESULT_OK with the extra "data". */
public class CameraActivity extends Activity {
	private Camera mCamera;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		mCamera = Camera.open();
		SurfaceView preview = (SurfaceView)findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			public void surfaceDestroyed(SurfaceHolder holder) {
				mCamera.stopPreview();
			}
		});
		findViewById(R.id.camera_pai).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCamera.takePicture(null, null, new Camera.PictureCallback() {
					// data comes from the third takePicture callback, the JPEG one; setResult runs
					// before finish so the caller receives it.
					public void onPictureTaken(byte[] data, Camera camera) {
						Intent intent = new Intent();
						intent.putExtra("data", data);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Released here so the camera is free again once this screen is gone.
		mCamera.release();
		super.onDestroy();
	}
}
