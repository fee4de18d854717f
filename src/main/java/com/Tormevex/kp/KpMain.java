package com.Tormevex.kp;

import android.app.Activity;

/** Cloud storage browser (skeleton; completed by the cloud issue). */
public class KpMain extends Activity {
}
