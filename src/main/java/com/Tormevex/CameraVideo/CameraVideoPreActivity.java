/*
 * Shows a captured photo or video from the intent's "path" extra. onCreate looks up both views,
 * then passes the path to the matching init method, which shows one view and hides the other.
 */
package com.Tormevex.CameraVideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.CymeLin.R;

public class CameraVideoPreActivity extends Activity{
	private ImageView mImage;
	private VideoView mMedia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		// Must run before either init method, since both dereference mImage and mMedia.
		getCtrlId();
		String strPath = getIntent().getStringExtra("path");
		// The first two characters tell the media type ("ZP" image, "SP" video); the file path follows after a separator
		String type = strPath.substring(0,2);
		if(type.equals("ZP"))
		{
			// Index 3 skips the two-letter prefix and one separator character. Any other prefix
			// leaves both views as the layout set them.
			InitImage(strPath.substring(3));
		}
		else if(type.equals("SP"))
		{
			InitVideo(strPath.substring(3));
		}
	}
	private void InitVideo(String path) {
		mMedia.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mMedia.setVideoURI(Uri.parse(path));
		mMedia.start();
	}
	private void InitImage(String path) {
		mMedia.setVisibility(View.GONE);
		mImage.setVisibility(View.VISIBLE);
		// decodeFile returns null when the file cannot be decoded, leaving the image view blank.
		Bitmap bmp = BitmapFactory.decodeFile(path);	
		mImage.setImageBitmap(bmp);
	}
	private void getCtrlId() {
		mImage = (ImageView)findViewById(R.id.preViewImage);
		mMedia = (VideoView)findViewById(R.id.preViewVideo);
	}
	
	
}
