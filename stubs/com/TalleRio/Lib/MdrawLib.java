package com.TalleRio.Lib;

import com.MiteZa.MyDrawActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native drawing engine that the app was built against. It keeps the drawing
 * (objects, layers, blocks), the view transform, the current tool with its picked points, and
 * the defaults; it reads and writes one ASCII DXF group-code form, and draws through
 * MdrawView's static callbacks. The tools that edit the selection, and undo, live in MdrawEdit.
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

	/**
	 * Every change to the drawing (edit) or to the selection alone ends here: while the view
	 * exists, it repaints the whole drawing on its next frame.
	 */
	static void changed(boolean edit) {
		if (edit)
			modified = true;
		if (MyDrawActivity.myview != null)
			MdrawView.redrawAll();
	}

	static int newId() {
		return nextId++;
	}

	/** The snap and pick tolerance (default long 24, screen pixels) in drawing units. */
	static double pickTolerance() {
		return mdrawGetDefaultLong(24) / view[0];
	}

	/** One layer of the drawing; width in hundredths of a millimetre, colour 0x00BBGGRR. */
	static class Layer {
		int id = newId();
		String name, ltype = "Continuous";
		int color = 0xFFFFFF, width = 30;
		boolean visible = true, locked;

		Layer(String name) {
			this.name = name;
		}
	}

	static final List<Layer> layers = new ArrayList<Layer>();
	static Layer cur;
	/** Line types: name and description; their ids are LTYPE_ID plus the index. */
	static final String[][] LTYPES = { { "ByLayer", "" }, { "ByBlock", "" },
			{ "Continuous", "实线 ________" }, { "Hidden", "虚线 __ __ __ __" },
			{ "Center", "点划线 ____ _ ____ _" }, { "Dotted", "点线 . . . . . . ." } };
	static final int LTYPE_ID = 1000000;

	/** Screen x = a X + bx, screen y = by - a Y for drawing X, Y: { a, bx, by }. */
	static double[] view = { 1, 0, 800 };
	static int scrW = 1280, scrH = 800;
	/**
	 * The drawing's extents (min x, min y, max x, max y), which an empty drawing is fitted to:
	 * the screen's size from mdrawNewfile, or the header's $EXTMIN and $EXTMAX of an opened file.
	 */
	static double[] ext = { 0, 0, 1280, 800 };
	/** The finger in drawing units while a tool runs (for the rubber band), or null. */
	static double[] cursor;
	static double[] snapPt = new double[2];
	/** The down point of a pan with tool -100. */
	static double[] panFrom;
	static boolean snapOn;
	static String sysPath = "";
	static final Map<Integer, Integer> longs = new HashMap<Integer, Integer>();
	static final Map<Integer, Double> reals = new HashMap<Integer, Double>();
	static final Map<String, Double> props = new HashMap<String, Double>();

	static final String[] NAMES = { "POINT", "LINE", "LWPOLYLINE", "CIRCLE", "ARC", "ELLIPSE", "SPLINE",
			"TEXT", "INSERT", "IMAGE", "DIMENSION" };
	static final int[] TYPES = { MdrawObj.POINT, MdrawObj.LINE, MdrawObj.POLYLINE, MdrawObj.CIRCLE,
			MdrawObj.ARC, MdrawObj.ELLIPSE, MdrawObj.SPLINE, MdrawObj.TEXT, MdrawObj.INSERT, MdrawObj.MEDIA,
			MdrawObj.DIM };
	static final String[] KINDS = { "点", "直线", "多段线", "圆", "圆弧", "椭圆", "样条曲线", "文字", "块参照", "多媒体",
			"尺寸标注" };
	/** Dimension tools and their DXF dimension types. */
	static final int[] DIM_TOOLS = { -240, -241, -243, -244 }, DIM_TYPES = { 0, 1, 2, 4 };
	static final int[] EDIT_TOOLS = { -300, -302, -303, -304, -305, -306, -307, -308, -309, -311, -314,
			-315, -317 };

	/** Starts the engine: remembers the app folder and sets the defaults to their first values. */
	public static void mdrawInit(String path) {
		sysPath = path;
		longs.clear();
		reals.clear();
		props.clear();
		snapOn = false;
		longs.put(1, 0xFFFFFF);
		longs.put(62, 1);
		longs.put(24, 24);
		longs.put(8, 0xFFFFFF);
		longs.put(9, 0xFFFFFF);
		longs.put(11, 0xFFFFFF);
		reals.put(18, 1.0);
		reals.put(11, 2.5);
		reals.put(25, 2.5);
		reals.put(15, 1.25);
		reals.put(16, 0.625);
	}

	public static void mdrawNewfile(int w, int h) {
		objs.clear();
		sel.clear();
		toolPts.clear();
		// The steps of the drawing before are no steps of this one.
		MdrawEdit.undoSteps.clear();
		MdrawEdit.redoSteps.clear();
		cursor = null;
		MdrawObj.blocks.clear();
		layers.clear();
		layers.add(cur = new Layer("0"));
		scrW = w;
		scrH = h;
		ext = new double[] { 0, 0, w, h };
		view = new double[] { 1, 0, h };
		modified = false;
	}

	static File file(String fname) {
		File f = new File(fname);
		return f.isAbsolute() ? f : new File(sysPath, fname);
	}

	public static void mdrawOpenfile(int w, int h, String fname, boolean flag) {
		mdrawNewfile(w, h);
		List<String> lines;
		try {
			lines = Files.readAllLines(file(fname).toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return;
		}
		String sec = "", blk = null, name = "";
		List<String[]> g = new ArrayList<String[]>();
		for (int i = 0; i + 1 < lines.size(); i += 2) {
			String code = lines.get(i).trim(), v = lines.get(i + 1).trim();
			if (!code.equals("0")) {
				g.add(new String[] { code, v });
				continue;
			}
			if (name.equals("SECTION")) {
				sec = value(g, "2");
				if (sec.equals("HEADER"))
					readExtents(g);
			} else if (name.equals("BLOCK"))
				MdrawObj.blocks.put(blk = value(g, "2"), new ArrayList<MdrawObj>());
			else if (name.equals("ENDBLK"))
				blk = null;
			else if (name.equals("LAYER"))
				readLayer(g);
			else if (sec.equals("ENTITIES") || blk != null) {
				MdrawObj o = readObj(name, g);
				if (o != null)
					(blk == null ? objs : MdrawObj.blocks.get(blk)).add(o);
			}
			name = v;
			g.clear();
		}
		mdrawZoomall();
		modified = false;
	}

	static String value(List<String[]> g, String code) {
		for (String[] e : g)
			if (e[0].equals(code))
				return e[1];
		return "";
	}

	/** The x and y of the header variables $EXTMIN and $EXTMAX (code 9, then 10 and 20). */
	static void readExtents(List<String[]> g) {
		int k = -1;
		for (String[] e : g) {
			if (e[0].equals("9"))
				k = e[1].equals("$EXTMIN") ? 0 : e[1].equals("$EXTMAX") ? 2 : -1;
			else if (k >= 0 && (e[0].equals("10") || e[0].equals("20")))
				ext[k + (e[0].equals("20") ? 1 : 0)] = Double.parseDouble(e[1]);
		}
	}

	static void readLayer(List<String[]> g) {
		String name = value(g, "2");
		Layer l = layer(name);
		if (l == null)
			layers.add(l = new Layer(name));
		for (String[] e : g) {
			int c = Integer.parseInt(e[0]);
			if (c == 70)
				l.locked = (Integer.parseInt(e[1]) & 4) != 0;
			else if (c == 62)
				l.visible = Integer.parseInt(e[1]) >= 0;
			else if (c == 420)
				l.color = swap(Integer.parseInt(e[1]));
			else if (c == 6)
				l.ltype = e[1];
			else if (c == 370)
				l.width = Integer.parseInt(e[1]);
		}
	}

	static MdrawObj readObj(String name, List<String[]> g) {
		int k = Arrays.asList(NAMES).indexOf(name);
		if (k < 0)
			return null;
		int t = TYPES[k];
		MdrawObj o = new MdrawObj(t);
		List<Double> p = new ArrayList<Double>();
		for (String[] e : g) {
			int c = Integer.parseInt(e[0]);
			String v = e[1];
			if (c >= 10 && c < 30) {
				p.add(Double.parseDouble(v));
				continue;
			}
			switch (c) {
			case 8:
				o.layer = v;
				break;
			case 420:
				o.color = swap(Integer.parseInt(v));
				break;
			case 40:
				if (t == MdrawObj.ELLIPSE)
					o.ratio = Double.parseDouble(v);
				else if (t == MdrawObj.TEXT)
					o.height = Double.parseDouble(v);
				else
					o.r = Double.parseDouble(v);
				break;
			case 41:
				o.r = Double.parseDouble(v);
				break;
			case 42:
				o.value = Double.parseDouble(v);
				break;
			case 140:
				o.height = Double.parseDouble(v);
				break;
			case 50:
				o.a1 = Math.toRadians(Double.parseDouble(v));
				break;
			case 51:
				o.a2 = Math.toRadians(Double.parseDouble(v));
				break;
			case 1:
				if (t == MdrawObj.MEDIA)
					o.media = v;
				else
					o.text = v;
				break;
			case 7:
				o.style = v;
				break;
			case 2:
				o.block = v;
				break;
			case 70:
				if (t == MdrawObj.DIM)
					o.kind = DIM_TOOLS[indexOf(DIM_TYPES, Integer.parseInt(v))];
				else
					o.closed = Integer.parseInt(v) == 1;
				break;
			case 90:
				o.image = Integer.parseInt(v);
				break;
			}
		}
		o.pts = new double[p.size()];
		for (int i = 0; i < o.pts.length; i++)
			o.pts[i] = p.get(i);
		o.id = newId();
		if (layer(o.layer) == null)
			layers.add(new Layer(o.layer));
		return o;
	}

	public static void mdrawSavefile(String fname) {
		StringBuilder sb = new StringBuilder();
		put(sb, 0, "SECTION", 2, "HEADER", 9, "$EXTMIN", 10, ext[0], 20, ext[1], 9, "$EXTMAX", 10, ext[2], 20,
				ext[3], 0, "ENDSEC");
		put(sb, 0, "SECTION", 2, "TABLES", 0, "TABLE", 2, "LAYER");
		for (Layer l : layers)
			put(sb, 0, "LAYER", 2, l.name, 70, l.locked ? 4 : 0, 62, l.visible ? 7 : -7, 420, swap(l.color), 6,
					l.ltype, 370, l.width);
		put(sb, 0, "ENDTAB", 0, "ENDSEC", 0, "SECTION", 2, "BLOCKS");
		for (Map.Entry<String, List<MdrawObj>> b : MdrawObj.blocks.entrySet()) {
			put(sb, 0, "BLOCK", 2, b.getKey(), 10, 0.0, 20, 0.0);
			for (MdrawObj o : b.getValue())
				writeObj(sb, o);
			put(sb, 0, "ENDBLK");
		}
		put(sb, 0, "ENDSEC", 0, "SECTION", 2, "ENTITIES");
		for (MdrawObj o : objs)
			writeObj(sb, o);
		put(sb, 0, "ENDSEC", 0, "EOF");
		try {
			Files.write(file(fname).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			modified = false;
		} catch (IOException e) {
		}
	}

	/** Appends group code and value pairs. */
	static void put(StringBuilder sb, Object... cv) {
		for (Object v : cv)
			sb.append(v).append('\n');
	}

	static void writeObj(StringBuilder sb, MdrawObj o) {
		int t = o.type;
		put(sb, 0, NAMES[indexOf(TYPES, t)], 8, o.layer, 420, swap(o.color));
		// Point codes in the order of pts: a line's two ends are 10 and 11, a dimension's points
		// 13, 14 and 10; spline points are fit points (11), the rest repeat 10.
		int[] codes = t == MdrawObj.DIM ? new int[] { 13, 14, 10 }
				: t == MdrawObj.SPLINE ? new int[] { 11 }
						: t == MdrawObj.LINE || t == MdrawObj.ELLIPSE || t == MdrawObj.MEDIA ? new int[] { 10, 11 }
								: new int[] { 10 };
		for (int i = 0; i + 1 < o.pts.length; i += 2) {
			int c = codes[Math.min(i / 2, codes.length - 1)];
			put(sb, c, o.pts[i], c + 10, o.pts[i + 1]);
		}
		switch (t) {
		case MdrawObj.POLYLINE:
			put(sb, 70, o.closed ? 1 : 0);
			break;
		case MdrawObj.CIRCLE:
			put(sb, 40, o.r);
			break;
		case MdrawObj.ARC:
			put(sb, 40, o.r, 50, Math.toDegrees(o.a1), 51, Math.toDegrees(o.a2));
			break;
		case MdrawObj.ELLIPSE:
			put(sb, 40, o.ratio);
			break;
		case MdrawObj.TEXT:
			put(sb, 40, o.height, 50, Math.toDegrees(o.a1), 1, o.text, 7, o.style);
			break;
		case MdrawObj.INSERT:
			put(sb, 2, o.block, 41, o.r, 50, Math.toDegrees(o.a1));
			break;
		case MdrawObj.MEDIA:
			put(sb, 1, o.media, 90, o.image);
			break;
		case MdrawObj.DIM:
			put(sb, 70, DIM_TYPES[indexOf(DIM_TOOLS, o.kind)], 42, o.value, 140, o.height);
			break;
		}
	}

	static int indexOf(int[] a, int v) {
		for (int i = 0; i < a.length; i++)
			if (a[i] == v)
				return i;
		return -1;
	}

	/** 0x00BBGGRR to 0x00RRGGBB and back. */
	static int swap(int c) {
		return ((c & 0xff) << 16) | (c & 0xff00) | ((c >> 16) & 0xff);
	}

	public static int mdrawRun(String cmd) {
		if (cmd.equals("IS_MODIFY"))
			return modified ? 1 : 0;
		if (cmd.equals("DELETE"))
			MdrawEdit.delete();
		else if (cmd.equals("UNDO"))
			MdrawEdit.undo();
		else if (cmd.equals("REDO"))
			MdrawEdit.redo();
		return 0;
	}

	public static double[] mdrawScreentoDrawing(double x, double y) {
		return new double[] { (x - view[1]) / view[0], (view[2] - y) / view[0] };
	}

	public static double[] mdrawDrawingtoScreen(double x, double y) {
		return new double[] { view[0] * x + view[1], view[2] - view[0] * y };
	}

	/** Moves the drawing on the screen by dx, dy drawing units. */
	public static void mdrawPanView(double dx, double dy) {
		view[1] += view[0] * dx;
		view[2] -= view[0] * dy;
	}

	public static void mdrawScaleview(double scale) {
		mdrawScaleviewbyBasePt(scale, scrW / 2, scrH / 2);
	}

	/** Scales the view, keeping the drawing point under screen point x, y in its place. */
	public static void mdrawScaleviewbyBasePt(double scale, int x, int y) {
		double[] d = mdrawScreentoDrawing(x, y);
		view[0] *= scale;
		view[1] = x - view[0] * d[0];
		view[2] = y + view[0] * d[1];
	}

	public static void mdrawZoomall() {
		double[] rc = null;
		for (MdrawObj o : objs) {
			double[] r = o.rect();
			rc = rc == null ? r : new double[] { Math.min(rc[0], r[0]), Math.min(rc[1], r[1]),
					Math.max(rc[2], r[2]), Math.max(rc[3], r[3]) };
		}
		if (rc == null)
			rc = ext;
		double s = Math.min(scrW / Math.max(rc[2] - rc[0], 1), scrH / Math.max(rc[3] - rc[1], 1));
		if (!objs.isEmpty())
			s *= 0.9;
		view = new double[] { s, scrW / 2.0 - s * (rc[0] + rc[2]) / 2, scrH / 2.0 + s * (rc[1] + rc[3]) / 2 };
	}

	public static void mdrawResize(int w, int h) {
		scrW = w;
		scrH = h;
	}

	static float[] scr(double[] t, double[] p) {
		float[] s = new float[p.length];
		for (int i = 0; i + 1 < p.length; i += 2) {
			s[i] = (float) (t[0] * p[i] + t[1]);
			s[i + 1] = (float) (t[2] - t[0] * p[i + 1]);
		}
		return s;
	}

	static void color(int c) {
		MdrawView.setColor(c & 0xff, (c >> 8) & 0xff, (c >> 16) & 0xff);
	}

	static float[] dash(String ltype) {
		if (ltype.equalsIgnoreCase("Hidden"))
			return new float[] { 8, 4 };
		if (ltype.equalsIgnoreCase("Center"))
			return new float[] { 16, 4, 4, 4 };
		if (ltype.equalsIgnoreCase("Dotted"))
			return new float[] { 2, 4 };
		return new float[0];
	}

	public static void mdrawDraw() {
		if (MdrawView.g_canvas != null)
			drawAll(view);
	}

	/** Draws every object on a visible layer; selected ones dashed in the colour of default 3. */
	static void drawAll(double[] t) {
		for (MdrawObj o : objs) {
			Layer l = layer(o.layer);
			if (l == null)
				l = cur;
			if (!l.visible)
				continue;
			boolean s = sel.contains(o);
			MdrawView.setWidth(Math.max(1, l.width / 30));
			if (s)
				MdrawView.setLineType(1);
			else
				MdrawView.setLineTypeEx(dash(l.ltype));
			drawObj(o, t, s ? mdrawGetDefaultLong(3) : -1);
		}
		MdrawView.setLineType(0);
	}

	/** Draws one object with transform t, in colour hi when that is not -1. */
	static void drawObj(MdrawObj o, double[] t, int hi) {
		color(hi != -1 ? hi : o.color);
		switch (o.type) {
		case MdrawObj.POINT: {
			float[] s = scr(t, o.pts);
			MdrawView.drawLine(s[0] - 3, s[1], s[0] + 3, s[1]);
			MdrawView.drawLine(s[0], s[1] - 3, s[0], s[1] + 3);
			break;
		}
		case MdrawObj.TEXT:
			text(t, o.text, o.pts[0], o.pts[1], 1, o.height, o.a1);
			break;
		case MdrawObj.MEDIA: {
			float[] s = scr(t, o.pts);
			MdrawView.drawimage(o.image, Math.min(s[0], s[2]), Math.min(s[1], s[3]), Math.max(s[0], s[2]),
					Math.max(s[1], s[3]));
			break;
		}
		case MdrawObj.INSERT: {
			List<MdrawObj> b = MdrawObj.blocks.get(o.block);
			if (b != null)
				for (MdrawObj m : b) {
					MdrawObj c = m.copy();
					c.rotate(0, 0, o.a1);
					c.scale(0, 0, o.r, o.r);
					c.move(o.pts[0], o.pts[1]);
					drawObj(c, t, hi);
				}
			break;
		}
		case MdrawObj.DIM:
			drawDim(o, t, hi);
			break;
		default:
			MdrawView.drawlines(scr(t, o.outline()), false, false);
		}
	}

	static void text(double[] t, String s, double x, double y, int align, double h, double ang) {
		float[] p = scr(t, new double[] { x, y });
		MdrawView.drawtext(s.getBytes(), p[0], p[1], align, h * t[0], 1.0, ang);
	}

	/**
	 * A dimension: extension lines (colour of default 11), the dimension line or arc with its
	 * arrows (default 8) and the measured value (default 9), sized by defaults 11, 15 and 16.
	 */
	static void drawDim(MdrawObj o, double[] t, int hi) {
		double[] p = o.pts;
		double asz = mdrawGetDefaultReal(11), h = o.height;
		String s = new DecimalFormat("0.##").format(o.value);
		double tx, ty, ta = 0;
		if (o.kind == -243) {
			double t1 = Math.atan2(p[3] - p[1], p[2] - p[0]), t2 = Math.atan2(p[5] - p[1], p[4] - p[0]);
			double sw = Math.IEEEremainder(t2 - t1, 2 * Math.PI);
			double r = Math.min(Math.hypot(p[2] - p[0], p[3] - p[1]), Math.hypot(p[4] - p[0], p[5] - p[1])) / 2;
			if (sw < 0) {
				t1 = t2;
				sw = -sw;
			}
			color(hi != -1 ? hi : mdrawGetDefaultLong(8));
			MdrawView.drawlines(scr(t, MdrawObj.arc(p[0], p[1], r, r, 0, t1, sw)), false, false);
			tx = p[0] + (r + h) * Math.cos(t1 + sw / 2);
			ty = p[1] + (r + h) * Math.sin(t1 + sw / 2);
			s += "°";
		} else if (o.kind == -244) {
			color(hi != -1 ? hi : mdrawGetDefaultLong(8));
			MdrawView.drawlines(scr(t, p), false, false);
			arrow(t, p[2], p[3], p[2] - p[0], p[3] - p[1], asz);
			tx = (p[0] + p[2]) / 2;
			ty = (p[1] + p[3]) / 2;
			ta = Math.atan2(p[3] - p[1], p[2] - p[0]);
			s = "R" + s;
		} else {
			double[] d;
			if (o.kind == -241) {
				double l = Math.max(Math.hypot(p[2] - p[0], p[3] - p[1]), 1e-9);
				double nx = -(p[3] - p[1]) / l, ny = (p[2] - p[0]) / l;
				double dist = (p[4] - p[0]) * nx + (p[5] - p[1]) * ny;
				d = new double[] { p[0] + nx * dist, p[1] + ny * dist, p[2] + nx * dist, p[3] + ny * dist };
			} else if (Math.abs(p[4] - (p[0] + p[2]) / 2) > Math.abs(p[5] - (p[1] + p[3]) / 2))
				d = new double[] { p[4], p[1], p[4], p[3] };
			else
				d = new double[] { p[0], p[5], p[2], p[5] };
			color(hi != -1 ? hi : mdrawGetDefaultLong(11));
			for (int i = 0; i < 4; i += 2) {
				double ex = d[i] - p[i], ey = d[i + 1] - p[i + 1], l = Math.max(Math.hypot(ex, ey), 1e-9);
				double off = mdrawGetDefaultReal(16) / l, ext = mdrawGetDefaultReal(15) / l;
				MdrawView.drawlines(scr(t, new double[] { p[i] + ex * off, p[i + 1] + ey * off,
						d[i] + ex * ext, d[i + 1] + ey * ext }), false, false);
			}
			color(hi != -1 ? hi : mdrawGetDefaultLong(8));
			MdrawView.drawlines(scr(t, d), false, false);
			arrow(t, d[0], d[1], d[0] - d[2], d[1] - d[3], asz);
			arrow(t, d[2], d[3], d[2] - d[0], d[3] - d[1], asz);
			ta = Math.atan2(d[3] - d[1], d[2] - d[0]);
			if (Math.cos(ta) < -1e-9 || Math.cos(ta) < 1e-9 && Math.sin(ta) < 0)
				ta += Math.PI;
			tx = (d[0] + d[2]) / 2 - Math.sin(ta) * h * 0.3;
			ty = (d[1] + d[3]) / 2 + Math.cos(ta) * h * 0.3;
		}
		color(hi != -1 ? hi : mdrawGetDefaultLong(9));
		text(t, s, tx, ty, 2, h, ta);
	}

	/** A filled arrow head with its tip at x, y, pointing along dx, dy. */
	static void arrow(double[] t, double x, double y, double dx, double dy, double size) {
		double l = Math.max(Math.hypot(dx, dy), 1e-9), ux = dx / l * size, uy = dy / l * size;
		MdrawView.drawlines(scr(t, new double[] { x, y, x - ux - uy / 6, y - uy + ux / 6, x - ux + uy / 6,
				y - uy - ux / 6 }), true, true);
	}

	public static void mdrawDrawRubber() {
		if (MdrawView.g_canvas != null)
			rubber(view);
	}

	/** The tool's picked points joined, and on to the finger, in the colour of default 2. */
	static void rubber(double[] t) {
		List<double[]> l = new ArrayList<double[]>(toolPts);
		if (cursor != null && !l.isEmpty())
			l.add(cursor);
		color(mdrawGetDefaultLong(2));
		MdrawView.setWidth(1);
		MdrawView.setLineType(0);
		MdrawView.drawlines(scr(t, flat(l)), false, false);
	}

	static double[] flat(List<double[]> l) {
		double[] f = new double[l.size() * 2];
		for (int i = 0; i < l.size(); i++) {
			f[2 * i] = l.get(i)[0];
			f[2 * i + 1] = l.get(i)[1];
		}
		return f;
	}

	/** The drawing around screen point x, y magnified by scale, with that point at cx, cy. */
	public static void mdrawDrawEye(int x, int y, int cx, int cy, int rad, int scale) {
		double[] t = { view[0] * scale, cx + (view[1] - x) * scale, cy + (view[2] - y) * scale };
		drawAll(t);
		rubber(t);
	}

	/** Draws block name fitted into the w by h box centred on cx, cy. */
	public static void mdrawDrawBlock(String file, String name, int cx, int cy, int w, int h) {
		List<MdrawObj> b = MdrawObj.blocks.get(name);
		if (b == null || MdrawView.g_canvas == null)
			return;
		double[] rc = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (MdrawObj m : b) {
			double[] r = m.rect();
			rc = new double[] { Math.min(rc[0], r[0]), Math.min(rc[1], r[1]), Math.max(rc[2], r[2]),
					Math.max(rc[3], r[3]) };
		}
		double s = Math.min(w / Math.max(rc[2] - rc[0], 1e-9), h / Math.max(rc[3] - rc[1], 1e-9));
		double[] t = { s, cx - s * (rc[0] + rc[2]) / 2, cy + s * (rc[1] + rc[3]) / 2 };
		MdrawView.setWidth(1);
		MdrawView.setLineType(0);
		for (MdrawObj m : b)
			drawObj(m, t, -1);
	}

	public static void mdrawSettool(int id, String str, double value) {
		toolId = id;
		toolStr = str;
		toolValue = value;
		mdrawKillToolPoints();
	}

	public static int mdrawGetToolID() {
		return toolId;
	}

	public static int mdrawGetToolPtlistSize() {
		return toolPts.size();
	}

	public static double[] mdrawGetToolPts() {
		return flat(toolPts);
	}

	public static void mdrawKillToolPoints() {
		toolPts.clear();
		cursor = null;
	}

	public static void mdrawClearTools() {
		mdrawSettool(-100, "", 1.0);
	}

	/** Events in screen pixels; with tool -100 (no tool) a drag pans the view. */
	public static void mdrawDealEvent(int msg, int x, int y) {
		double[] p = mdrawScreentoDrawing(x, y);
		if (toolId == -100) {
			if (msg == 513)
				panFrom = p;
			else if (msg == 514 && panFrom != null) {
				mdrawPanView(p[0] - panFrom[0], p[1] - panFrom[1]);
				panFrom = null;
			}
		} else
			mdrawDealEventEx(msg, p[0], p[1]);
	}

	/**
	 * Events in drawing units: 513 down, 512 move, 514 up (a pick; for -503 it takes the last
	 * snap point as a base point, which a long press may have set), 518 ends a polyline or spline.
	 */
	public static void mdrawDealEventEx(int msg, double x, double y) {
		double[] p = snap(x, y);
		switch (msg) {
		case 513:
			snapPt = cursor = p;
			if (toolId == -218) {
				toolPts.clear();
				toolPts.add(p);
			}
			break;
		case 512:
			cursor = p;
			if (toolId == -218 && !toolPts.isEmpty())
				toolPts.add(p);
			break;
		case 514:
			cursor = p;
			if (toolId == -503) {
				if (toolPts.size() == 2)
					toolPts.remove(0);
				toolPts.add(snapPt.clone());
			} else {
				snapPt = p;
				pick(p);
			}
			break;
		case 518:
			if (toolId != -203 && toolId != -214)
				break;
			if (toolPts.size() >= 2)
				add(new MdrawObj(toolId == -203 ? MdrawObj.POLYLINE : MdrawObj.SPLINE, flat(toolPts)));
			mdrawKillToolPoints();
			break;
		}
	}

	/** With snapping on, the nearest end point within the tolerance, else the point itself. */
	static double[] snap(double x, double y) {
		double best = pickTolerance();
		double[] p = { x, y };
		if (!snapOn)
			return p;
		for (MdrawObj o : objs) {
			double[] s = o.outline();
			double[] c = o.type == MdrawObj.LINE || o.type == MdrawObj.POLYLINE ? o.pts
					: new double[] { s[0], s[1], s[s.length - 2], s[s.length - 1] };
			for (int i = 0; i + 1 < c.length; i += 2) {
				double d = Math.hypot(c[i] - x, c[i + 1] - y);
				if (d <= best) {
					best = d;
					p = new double[] { c[i], c[i + 1] };
				}
			}
		}
		return p;
	}

	/** A picked point: completes the current creating tool once it has its points. */
	static void pick(double[] p) {
		if (indexOf(EDIT_TOOLS, toolId) >= 0) {
			MdrawEdit.pick(p[0], p[1]);
			return;
		}
		switch (toolId) {
		case -502:
			if (!toolPts.isEmpty()) {
				double[] q = toolPts.get(0);
				if (q[0] == p[0] && q[1] == p[1])
					return;
				add(new MdrawObj(MdrawObj.LINE, q[0], q[1], p[0], p[1]));
			}
			toolPts.clear();
			toolPts.add(p);
			return;
		case -218:
			toolPts.add(p);
			if (toolPts.size() >= 2)
				add(new MdrawObj(MdrawObj.POLYLINE, flat(toolPts)));
			toolPts.clear();
			return;
		case -244: {
			MdrawObj c = nearest(p[0], p[1], false, MdrawObj.CIRCLE, MdrawObj.ARC);
			if (c != null) {
				double a = Math.atan2(p[1] - c.pts[1], p[0] - c.pts[0]);
				MdrawObj o = new MdrawObj(MdrawObj.DIM, c.pts[0], c.pts[1], c.pts[0] + c.r * Math.cos(a),
						c.pts[1] + c.r * Math.sin(a));
				dim(o);
			}
			return;
		}
		}
		int need = need(toolId);
		if (need < 0)
			return;
		toolPts.add(p);
		if (need == 0 || toolPts.size() < need)
			return;
		MdrawObj o = create(flat(toolPts));
		toolPts.clear();
		if (o == null)
			return;
		if (o.type == MdrawObj.DIM)
			dim(o);
		else
			add(o);
		Double more = props.get("IS_COMMAND_CONTINUE");
		if (toolId == -202 && more != null && more == 1)
			toolPts.add(p);
	}

	/** The points that a creating tool takes: 0 for those that go on until 518, -1 for other tools. */
	static int need(int tool) {
		switch (tool) {
		case -203:
		case -214:
			return 0;
		case -201:
		case -230:
			return 1;
		case -202:
		case -233:
		case -234:
		case -208:
		case -210:
			return 2;
		case -209:
		case -204:
		case -205:
		case -206:
		case -213:
		case -240:
		case -241:
		case -243:
			return 3;
		}
		return -1;
	}

	/** The current tool's object from its points f; null when they make none. */
	static MdrawObj create(double[] f) {
		MdrawObj o;
		switch (toolId) {
		case -201:
			return new MdrawObj(MdrawObj.POINT, f);
		case -202:
			return new MdrawObj(MdrawObj.LINE, f);
		case -233:
			o = new MdrawObj(MdrawObj.POLYLINE, f[0], f[1], f[2], f[1], f[2], f[3], f[0], f[3]);
			o.closed = true;
			return o;
		case -234: {
			int k = (int) toolValue;
			// A polygon has three sides at least.
			if (k < 3)
				return null;
			double r = Math.hypot(f[2] - f[0], f[3] - f[1]), a = Math.atan2(f[3] - f[1], f[2] - f[0]);
			o = new MdrawObj(MdrawObj.POLYLINE, new double[2 * k]);
			for (int i = 0; i < k; i++) {
				o.pts[2 * i] = f[0] + r * Math.cos(a + 2 * Math.PI * i / k);
				o.pts[2 * i + 1] = f[1] + r * Math.sin(a + 2 * Math.PI * i / k);
			}
			o.closed = true;
			return o;
		}
		case -208:
			return circle(f[0], f[1], Math.hypot(f[2] - f[0], f[3] - f[1]));
		case -210:
			return circle((f[0] + f[2]) / 2, (f[1] + f[3]) / 2, Math.hypot(f[2] - f[0], f[3] - f[1]) / 2);
		case -209: {
			double[] c = mdrawGetCircleBy3Pts(f[0], f[1], f[2], f[3], f[4], f[5]);
			return c[2] > 0 ? circle(c[0], c[1], c[2]) : null;
		}
		case -204:
			o = circle(f[0], f[1], Math.hypot(f[2] - f[0], f[3] - f[1]));
			o.type = MdrawObj.ARC;
			o.a1 = Math.atan2(f[3] - f[1], f[2] - f[0]);
			o.a2 = Math.atan2(f[5] - f[1], f[4] - f[0]);
			return o;
		case -205:
			return arc(f[0], f[1], f[2], f[3], f[4], f[5]);
		case -206:
			return arc(f[0], f[1], f[4], f[5], f[2], f[3]);
		case -213:
			// An ellipse whose axis end is its centre has no axis.
			if (f[2] == f[0] && f[3] == f[1])
				return null;
			o = new MdrawObj(MdrawObj.ELLIPSE, f[0], f[1], f[2] - f[0], f[3] - f[1]);
			o.ratio = Math.hypot(f[4] - f[0], f[5] - f[1]) / Math.hypot(f[2] - f[0], f[3] - f[1]);
			return o;
		case -230:
			o = new MdrawObj(MdrawObj.TEXT, f);
			o.text = toolStr;
			o.height = toolValue;
			return o;
		}
		return new MdrawObj(MdrawObj.DIM, f);
	}

	static MdrawObj circle(double x, double y, double r) {
		MdrawObj o = new MdrawObj(MdrawObj.CIRCLE, x, y);
		o.r = r;
		return o;
	}

	/** The arc from s through m to e; null when the three points are on one line. */
	static MdrawObj arc(double sx, double sy, double mx, double my, double ex, double ey) {
		double[] c = mdrawGetCircleBy3Pts(sx, sy, mx, my, ex, ey);
		if (c[2] == 0)
			return null;
		MdrawObj o = circle(c[0], c[1], c[2]);
		o.type = MdrawObj.ARC;
		double ts = Math.atan2(sy - c[1], sx - c[0]), tm = Math.atan2(my - c[1], mx - c[0]),
				te = Math.atan2(ey - c[1], ex - c[0]);
		boolean ccw = ccw(tm - ts) < ccw(te - ts);
		o.a1 = ccw ? ts : te;
		o.a2 = ccw ? te : ts;
		return o;
	}

	/** The angle brought into 0 … 2π. */
	static double ccw(double a) {
		a %= 2 * Math.PI;
		return a < 0 ? a + 2 * Math.PI : a;
	}

	static void dim(MdrawObj o) {
		o.kind = toolId;
		o.height = mdrawGetDefaultReal(25);
		o.measure();
		add(o);
	}

	/** Puts a new object on the current layer in the current colour. */
	static void add(MdrawObj o) {
		MdrawEdit.record();
		o.id = newId();
		o.layer = cur.name;
		o.color = mdrawGetDefaultLong(62) == 1 ? cur.color : mdrawGetDefaultLong(1) & 0xFFFFFF;
		objs.add(o);
		changed(true);
	}

	/**
	 * The object on a visible layer nearest to x, y within the tolerance, of one of the given
	 * types (any type when none is given); with editable, none on a locked layer.
	 */
	static MdrawObj nearest(double x, double y, boolean editable, int... types) {
		MdrawObj best = null;
		double bd = pickTolerance();
		for (MdrawObj o : objs) {
			Layer l = layer(o.layer);
			boolean typed = types.length == 0;
			for (int t : types)
				typed |= o.type == t;
			if (l != null && (!l.visible || editable && l.locked) || !typed)
				continue;
			double d = o.distance(x, y);
			if (d <= bd) {
				bd = d;
				best = o;
			}
		}
		return best;
	}

	/**
	 * -1 drops the running command; 0 with a length (the meter's or a typed one) draws, for tool
	 * -503, a circle of that radius round the last snap point.
	 */
	public static void mdrawDealUseMessage(int msg, int a, int b, int c, double value, double d) {
		if (msg == -1)
			mdrawKillToolPoints();
		else if (msg == 0 && toolId == -503)
			add(circle(snapPt[0], snapPt[1], value));
	}

	public static double[] mdrawGetSnapPt() {
		return snapPt.clone();
	}

	public static void mdrawSetSnapPt(double x, double y) {
		snapPt = new double[] { x, y };
	}

	/** Only 1010, snapping to end points, changes what a pick takes. */
	public static void mdrawSetSnap(int kind, int on) {
		if (kind == 1010)
			snapOn = on != 0;
	}

	public static void mdrawScaleObject(int id, double x, double y, double sx, double sy) { MdrawEdit.scaleObject(id, x, y, sx, sy); }
	public static void mdrawRectArray(int id, int rows, int cols, double rowDist, double colDist,
			double rowAng, double colAng, boolean flag) { MdrawEdit.rectArray(id, rows, cols, rowDist, colDist, rowAng, colAng, flag); }
	public static void mdrawOffsetObject(int id, double dist, boolean a, boolean b, boolean flag) { MdrawEdit.offsetObject(id, dist, a, b, flag); }
	public static void mdrawClearSelection() { MdrawEdit.clearSelection(); }
	public static void mdrawModifyBegin(String name) { MdrawEdit.modifyBegin(name); }
	public static void mdrawModifyEnd() { MdrawEdit.modifyEnd(); }

	/** -2: the selection (its first object for reading, all of it for writing). */
	static MdrawObj obj(int id) {
		if (id == -2)
			return sel.isEmpty() ? null : sel.get(0);
		for (MdrawObj o : objs)
			if (o.id == id)
				return o;
		return null;
	}

	static List<MdrawObj> targets(int id) {
		List<MdrawObj> l = new ArrayList<MdrawObj>();
		if (id == -2)
			l.addAll(sel);
		else if (obj(id) != null)
			l.add(obj(id));
		return l;
	}

	/** -18: the current layer. */
	static Layer layerById(int id) {
		if (id == -18)
			return cur;
		for (Layer l : layers)
			if (l.id == id)
				return l;
		return null;
	}

	static Layer layer(String name) {
		for (Layer l : layers)
			if (l.name.equalsIgnoreCase(name))
				return l;
		return null;
	}

	public static int mdrawGetObjectCount(int id, int kind) {
		return id == -2 ? sel.size() : objs.size();
	}

	/** -2 the selected objects, -4 the layers, -9 the line types; null when there are none. */
	public static int[] mdrawGetObjectIDArray(int id, int kind, String str) {
		int n = id == -2 ? sel.size() : id == -4 ? layers.size() : LTYPES.length;
		if (n == 0)
			return null;
		int[] a = new int[n];
		for (int i = 0; i < n; i++)
			a[i] = id == -2 ? sel.get(i).id : id == -4 ? layers.get(i).id : LTYPE_ID + i;
		return a;
	}

	public static int mdrawGetObjectType(int id) {
		return obj(id).type;
	}

	/** -1 the start, -2 the end, -3 the centre (or position). */
	public static double[] mdrawGetObjectPoint(int id, int which, int a, int b) {
		MdrawObj o = obj(id);
		double[] s = which == -3 ? o.pts : o.outline();
		int k = which == -2 ? s.length - 2 : 0;
		return new double[] { s[k], s[k + 1] };
	}

	public static double[] mdrawGetObjectRect(int id) {
		return obj(id).rect();
	}

	/** -100 length, -101 area, -103 radius, -110 text height, -156 dimension value. */
	public static double mdrawGetObjectReal(int id, int code, int a) {
		MdrawObj o = obj(id);
		double[] s = o.outline();
		double v = 0;
		switch (code) {
		case -100:
			for (int i = 0; i + 3 < s.length; i += 2)
				v += Math.hypot(s[i + 2] - s[i], s[i + 3] - s[i + 1]);
			return v;
		case -101:
			if (o.type == MdrawObj.CIRCLE)
				return Math.PI * o.r * o.r;
			// Relative to the first vertex, so that a rectangle's area is exactly its width times height.
			for (int i = 2; i + 3 < s.length; i += 2)
				v += (s[i] - s[0]) * (s[i + 3] - s[1]) - (s[i + 2] - s[0]) * (s[i + 1] - s[1]);
			return Math.abs(v) / 2;
		case -103:
			return o.r;
		case -110:
			return o.height;
		case -156:
			return o.value;
		}
		return 0;
	}

	/** Objects: -200 colour, -204 vertex count. Layers: -251 colour, -252 visible, -253 locked, -255 width. */
	public static int mdrawGetObjectLong(int id, int code, int a) {
		Layer l = layerById(id);
		if (l != null)
			return code == -251 ? l.color : code == -252 ? (l.visible ? 1 : 0) : code == -253 ? (l.locked ? 1 : 0)
					: l.width;
		MdrawObj o = obj(id);
		return o == null ? 0 : code == -200 ? o.color : o.pts.length / 2;
	}

	public static void mdrawSetObjectLong(int id, int code, int a, int value) {
		Layer l = layerById(id);
		if (l == null) {
			if (code == -200 && !targets(id).isEmpty()) {
				MdrawEdit.record();
				for (MdrawObj o : targets(id))
					o.color = value & 0xFFFFFF;
				changed(true);
			}
			return;
		}
		if (code == -251)
			l.color = value & 0xFFFFFF;
		else if (code == -252)
			l.visible = value != 0;
		else if (code == -253)
			l.locked = value != 0;
		else if (code == -255)
			l.width = value;
		changed(true);
	}

	/**
	 * Objects: -301 text, -302 media path, -310 layer. Layers: -310 the name (its objects follow),
	 * -304 or -322 the line type.
	 */
	public static void mdrawSetObjectString(int id, int code, String value) {
		Layer l = layerById(id);
		if (l != null) {
			if (code == -310 && !l.name.equals(value)) {
				MdrawEdit.record();
				for (MdrawObj o : objs)
					if (o.layer.equalsIgnoreCase(l.name))
						o.layer = value;
				l.name = value;
			} else if (code == -304 || code == -322)
				l.ltype = value;
			changed(true);
			return;
		}
		if (targets(id).isEmpty())
			return;
		MdrawEdit.record();
		for (MdrawObj o : targets(id)) {
			if (code == -301)
				o.text = value;
			else if (code == -302)
				o.media = value;
			else if (code == -310)
				o.layer = value;
		}
		changed(true);
	}

	/** The string as UCS-4 (UTF-32 big-endian) bytes. */
	public static byte[] mdrawGetObjectString(int id, int code, String str) {
		return string(id, code).getBytes(Charset.forName("UTF-32BE"));
	}

	public static String mdrawGetObjectStringEx(int id, int code, String str)
			throws UnsupportedEncodingException {
		return string(id, code);
	}

	/**
	 * Objects: -301 text, -302 media path, -303 text style, -309 block name, -310 layer, -329
	 * kind. Layers: -310 name, else the line type. Line types: -304 name, -305 description.
	 */
	static String string(int id, int code) {
		if (id >= LTYPE_ID)
			return LTYPES[id - LTYPE_ID][code == -305 ? 1 : 0];
		Layer l = layerById(id);
		if (l != null)
			return code == -310 ? l.name : l.ltype;
		MdrawObj o = obj(id);
		switch (code) {
		case -301:
			return o.text;
		case -302:
			return o.media;
		case -303:
			return o.style;
		case -309:
			return o.block;
		case -310:
			return o.layer;
		case -329:
			return KINDS[indexOf(TYPES, o.type)];
		}
		return "";
	}

	/** The object under screen point x, y, or 0. */
	public static int mdrawGetPressObject(int x, int y, int flag) {
		double[] p = mdrawScreentoDrawing(x, y);
		MdrawObj o = nearest(p[0], p[1], false);
		return o == null ? 0 : o.id;
	}

	public static int mdrawCreateLayer(String name, String ltype, int color, int width, int flag) {
		if (layer(name) != null)
			return 0;
		Layer l = new Layer(name);
		if (ltype.length() > 0)
			l.ltype = ltype;
		l.color = color & 0xFFFFFF;
		l.width = width;
		layers.add(l);
		changed(true);
		return 1;
	}

	/** Refuses layer "0", the current layer and a layer that holds objects. */
	public static int mdrawDeleteLayer(String name, int flag) {
		Layer l = layer(name);
		if (l == null || l.name.equals("0") || l == cur)
			return 0;
		for (MdrawObj o : objs)
			if (o.layer.equalsIgnoreCase(name))
				return 0;
		layers.remove(l);
		changed(true);
		return 1;
	}

	public static void mdrawSetCurrentLayer(String name) {
		if (layer(name) != null)
			cur = layer(name);
	}

	public static int mdrawGetCurrentLayerID() {
		return cur.id;
	}

	public static void mdrawSetDefaultLong(int code, int value) {
		longs.put(code, value);
	}

	public static int mdrawGetDefaultLong(int code) {
		Integer v = longs.get(code);
		return v == null ? 0 : v;
	}

	public static void mdrawSetDefaultReal(int code, double value) {
		reals.put(code, value);
	}

	public static double mdrawGetDefaultReal(int code) {
		Double v = reals.get(code);
		return v == null ? 0 : v;
	}

	public static void mdrawSetPropLong(int id, String name, int value) {
		props.put(name, (double) value);
	}

	public static void mdrawSetPropReal(int id, String name, double value) {
		props.put(name, value);
	}

	/**
	 * A media object showing MdrawView.userImageList's image (1-based) in the box from drawing
	 * point x, y, w and h screen pixels large at the view's scale (as the compass is sized).
	 */
	public static int mdrawInsertImage(String type, int image, double x, double y, double w, double h) {
		MdrawObj o = new MdrawObj(MdrawObj.MEDIA, x, y, x + w / view[0], y + h / view[0]);
		o.image = image;
		add(o);
		return o.id;
	}

	/**
	 * flag 0: the block TEMP_MYCOMPASS, a north arrow turned counter-clockwise by angle degrees
	 * (the heading), as the compass dial turns; flag 1: a compass, block COMPASS inserted so
	 * turned, in the middle of the view.
	 */
	public static void mdrawCreateCompass(double angle, int flag) {
		List<MdrawObj> b = new ArrayList<MdrawObj>();
		b.add(circle(0, 0, 1));
		MdrawObj arrow = new MdrawObj(MdrawObj.POLYLINE, 0, 0.9, 0.25, -0.6, 0, -0.3, -0.25, -0.6);
		arrow.closed = true;
		arrow.color = 0x0000FF;
		b.add(arrow);
		MdrawObj n = new MdrawObj(MdrawObj.TEXT, -0.1, 1.1);
		n.text = "N";
		n.height = 0.3;
		b.add(n);
		double a = Math.toRadians(angle);
		if (flag == 0) {
			for (MdrawObj m : b)
				m.rotate(0, 0, a);
			MdrawObj.blocks.put("TEMP_MYCOMPASS", b);
			return;
		}
		MdrawObj.blocks.put("COMPASS", b);
		double[] c = mdrawScreentoDrawing(scrW / 2, scrH / 2);
		MdrawObj o = new MdrawObj(MdrawObj.INSERT, c);
		o.block = "COMPASS";
		o.r = Math.min(scrW, scrH) / 8 / view[0];
		o.a1 = a;
		add(o);
	}

	public static double[] mdrawGetNewPtByLenAng(double x, double y, double len, double ang) {
		return new double[] { x + len * Math.cos(ang), y + len * Math.sin(ang) };
	}

	/** Centre x, y and radius of the circle through three points; radius 0 when they are on one line. */
	public static double[] mdrawGetCircleBy3Pts(double x1, double y1, double x2, double y2, double x3, double y3) {
		double d = 2 * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
		if (d == 0)
			return new double[3];
		double s1 = x1 * x1 + y1 * y1, s2 = x2 * x2 + y2 * y2, s3 = x3 * x3 + y3 * y3;
		double cx = (s1 * (y2 - y3) + s2 * (y3 - y1) + s3 * (y1 - y2)) / d;
		double cy = (s1 * (x3 - x2) + s2 * (x1 - x3) + s3 * (x2 - x1)) / d;
		return new double[] { cx, cy, Math.hypot(x1 - cx, y1 - cy) };
	}

	/** A stable eight-digit code for the device id. */
	public static String mdrawGetMachineID(String id) {
		return String.format("%08X", String.valueOf(id).hashCode());
	}

	public static void mdrawMultiTouch(int count, int[] pts) {}
}
