package com.Tormevex.CameraVideo;

import android.app.Activity;

/** Takes a photo for the drawing (skeleton; completed by the media issue). */
public class CameraActivity extends Activity {
}
