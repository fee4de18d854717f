package com.TalleRio.Lib;

/**
 * Tables shared with the drawing engine.
 */
public class MdrawDef {
	/**
	 * The AutoCAD Color Index as opaque ARGB values, index 0 to 255. 1 to 9 are the named
	 * colours, 10 to 249 run through 24 hues in groups of ten (five shades, each full and
	 * half-saturated), and 250 to 255 are greys.
	 */
	public static final int[] ACAD_COLOR = new int[256];

	static {
		int[] named = { 0x000000, 0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF,
				0x0000FF, 0xFF00FF, 0xFFFFFF, 0x808080, 0xC0C0C0 };
		for (int i = 0; i < named.length; i++)
			ACAD_COLOR[i] = 0xFF000000 | named[i];
		int[] shade = { 255, 165, 127, 76, 38 };
		for (int i = 10; i < 250; i++) {
			double hue = (i / 10 - 1) * 15.0;
			int v = shade[(i % 10) / 2];
			boolean half = (i % 2) == 1;
			int[] rgb = new int[3];
			for (int k = 0; k < 3; k++) {
				// Fraction of the channel in a fully saturated hue: red peaks at 0, green at
				// 120 and blue at 240 degrees.
				double d = Math.abs(((hue - k * 120 + 540) % 360) - 180);
				double f = Math.max(0, Math.min(1, (180 - d) / 60.0 - 1));
				double c = f * v;
				rgb[k] = (int) (half ? (v + c) / 2 : c);
			}
			ACAD_COLOR[i] = 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
		}
		int[] grey = { 51, 80, 105, 130, 190, 255 };
		for (int i = 0; i < grey.length; i++)
			ACAD_COLOR[250 + i] = 0xFF000000 | (grey[i] * 0x010101);
	}
}
