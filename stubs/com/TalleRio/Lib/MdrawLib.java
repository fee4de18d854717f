package com.TalleRio.Lib;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native drawing engine (skeleton; completed by the engine issue).
 */
public class MdrawLib {
	/** The drawing's objects, in drawing order. */
	static final List<MdrawObj> objs = new ArrayList<MdrawObj>();
	/** The selected objects (the same instances as in objs). */
	static final List<MdrawObj> sel = new ArrayList<MdrawObj>();
	/** The current tool, its string and value, and the points picked for it (x, y each). */
	static int toolId = -100;
	static String toolStr = "";
	static double toolValue = 1.0;
	static final List<double[]> toolPts = new ArrayList<double[]>();
	static boolean modified;
	static int nextId = 1;

	static int newId() {
		return nextId++;
	}

	/** The snap and pick tolerance (default long 24, screen pixels) in drawing units. */
	static double pickTolerance() {
		return 24;
	}

	public static void mdrawInit(String path) {}
	public static void mdrawNewfile(int w, int h) {}
	public static void mdrawOpenfile(int w, int h, String fname, boolean flag) {}
	public static void mdrawSavefile(String fname) {}
	public static int mdrawRun(String cmd) { return 0; }
	public static double[] mdrawScreentoDrawing(double x, double y) { return new double[] { x, y }; }
	public static double[] mdrawDrawingtoScreen(double x, double y) { return new double[] { x, y }; }
	public static void mdrawPanView(double dx, double dy) {}
	public static void mdrawScaleview(double scale) {}
	public static void mdrawScaleviewbyBasePt(double scale, int x, int y) {}
	public static void mdrawZoomall() {}
	public static void mdrawResize(int w, int h) {}
	public static void mdrawDraw() {}
	public static void mdrawDrawRubber() {}
	public static void mdrawDrawEye(int x, int y, int cx, int cy, int rad, int scale) {}
	public static void mdrawDrawBlock(String file, String name, int cx, int cy, int w, int h) {}
	public static void mdrawSettool(int id, String str, double value) {}
	public static int mdrawGetToolID() { return -100; }
	public static int mdrawGetToolPtlistSize() { return 0; }
	public static double[] mdrawGetToolPts() { return new double[0]; }
	public static void mdrawKillToolPoints() {}
	public static void mdrawClearTools() {}
	public static void mdrawDealEvent(int msg, int x, int y) {}
	public static void mdrawDealEventEx(int msg, double x, double y) {}
	public static void mdrawDealUseMessage(int msg, int a, int b, int c, double value, double d) {}
	public static double[] mdrawGetSnapPt() { return new double[2]; }
	public static void mdrawSetSnapPt(double x, double y) {}
	public static void mdrawSetSnap(int kind, int on) {}
	public static void mdrawScaleObject(int id, double x, double y, double sx, double sy) { MdrawEdit.scaleObject(id, x, y, sx, sy); }
	public static void mdrawRectArray(int id, int rows, int cols, double rowDist, double colDist,
			double rowAng, double colAng, boolean flag) { MdrawEdit.rectArray(id, rows, cols, rowDist, colDist, rowAng, colAng, flag); }
	public static void mdrawOffsetObject(int id, double dist, boolean a, boolean b, boolean flag) { MdrawEdit.offsetObject(id, dist, a, b, flag); }
	public static void mdrawClearSelection() { MdrawEdit.clearSelection(); }
	public static void mdrawModifyBegin(String name) { MdrawEdit.modifyBegin(name); }
	public static void mdrawModifyEnd() { MdrawEdit.modifyEnd(); }
	public static int mdrawGetObjectCount(int id, int kind) { return 0; }
	public static int[] mdrawGetObjectIDArray(int id, int kind, String str) { return null; }
	public static int mdrawGetObjectType(int id) { return 0; }
	public static double[] mdrawGetObjectPoint(int id, int which, int a, int b) { return new double[2]; }
	public static double[] mdrawGetObjectRect(int id) { return new double[4]; }
	public static double mdrawGetObjectReal(int id, int code, int a) { return 0; }
	public static int mdrawGetObjectLong(int id, int code, int a) { return 0; }
	public static void mdrawSetObjectLong(int id, int code, int a, int value) {}
	public static void mdrawSetObjectString(int id, int code, String value) {}
	public static byte[] mdrawGetObjectString(int id, int code, String str) { return new byte[0]; }
	public static String mdrawGetObjectStringEx(int id, int code, String str)
			throws UnsupportedEncodingException { return ""; }
	public static int mdrawGetPressObject(int x, int y, int flag) { return 0; }
	public static int mdrawCreateLayer(String name, String ltype, int color, int width, int flag) { return 0; }
	public static int mdrawDeleteLayer(String name, int flag) { return 0; }
	public static void mdrawSetCurrentLayer(String name) {}
	public static int mdrawGetCurrentLayerID() { return 0; }
	public static void mdrawSetDefaultLong(int code, int value) {}
	public static int mdrawGetDefaultLong(int code) { return 0; }
	public static void mdrawSetDefaultReal(int code, double value) {}
	public static double mdrawGetDefaultReal(int code) { return 0; }
	public static void mdrawSetPropLong(int id, String name, int value) {}
	public static void mdrawSetPropReal(int id, String name, double value) {}
	public static int mdrawInsertImage(String type, int image, double x, double y, double w, double h) { return 0; }
	public static void mdrawCreateCompass(double angle, int flag) {}
	public static double[] mdrawGetNewPtByLenAng(double x, double y, double len, double ang) { return new double[2]; }
	public static double[] mdrawGetCircleBy3Pts(double x1, double y1, double x2, double y2, double x3, double y3) { return new double[3]; }
	public static String mdrawGetMachineID(String id) { return ""; }
	public static void mdrawMultiTouch(int count, int[] pts) {}
}
