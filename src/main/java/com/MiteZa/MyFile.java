package com.MiteZa;

import android.app.Activity;

/** File picker (skeleton; completed by the drawing-files issue). */
public class MyFile extends Activity {
}
