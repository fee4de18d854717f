package com.TalleRio.Lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the native drawing engine (see MdrawLib): one object of the drawing,
 * in drawing units (y grows upward), with the geometry that the stand-in's tools share.
 */
class MdrawObj {
	static final int POINT = 0, LINE = 1, POLYLINE = 2, CIRCLE = 6, ARC = 7, ELLIPSE = 9,
			SPLINE = 10, TEXT = 14, INSERT = 22, MEDIA = 23, DIM = 36;

	/** Named blocks (a compass, for one), each a list of objects about its own origin. */
	static final Map<String, List<MdrawObj>> blocks = new HashMap<String, List<MdrawObj>>();

	int id;
	int type;
	/**
	 * Flattened x, y pairs. Point and text, insert: the position; line: two ends; polyline and
	 * spline: the vertices; circle, arc: the centre; ellipse: the centre, then the end of the
	 * major axis relative to it; media: two corners; dimension: its three defining points.
	 */
	double[] pts;
	String layer = "0";
	/** The engine's 0x00BBGGRR form. */
	int color = 0xFFFFFF;
	boolean closed;
	/** Radius (circle, arc), scale (insert). */
	double r;
	/** Minor to major axis ratio (ellipse). */
	double ratio = 1;
	/** Start and end angle in radians, counter-clockwise (arc); a1 is the rotation of text and inserts. */
	double a1, a2;
	/** Text height (text, dimension). */
	double height;
	/** Measured value (dimension). */
	double value;
	/** Tool that made a dimension: -240 linear, -241 aligned, -243 angular, -244 radius. */
	int kind;
	/** 1-based index into MdrawView.userImageList (media). */
	int image;
	String text = "", media = "", style = "Standard", block = "";

	MdrawObj(int type, double... pts) {
		this.type = type;
		this.pts = pts;
	}

	MdrawObj copy() {
		MdrawObj o = new MdrawObj(type, pts.clone());
		o.id = id;
		o.layer = layer;
		o.color = color;
		o.closed = closed;
		o.r = r;
		o.ratio = ratio;
		o.a1 = a1;
		o.a2 = a2;
		o.height = height;
		o.value = value;
		o.kind = kind;
		o.image = image;
		o.text = text;
		o.media = media;
		o.style = style;
		o.block = block;
		return o;
	}

	/**
	 * Applies x' = a x + b y + c, y' = d x + e y + f. Radii and heights take the mean scale, so
	 * an uneven scale keeps circles round; a mirror reverses arcs.
	 */
	void transform(double a, double b, double c, double d, double e, double f) {
		boolean relAxis = type == ELLIPSE;
		for (int i = 0; i + 1 < pts.length; i += 2) {
			double x = pts[i], y = pts[i + 1];
			if (relAxis && i == 2) {
				pts[i] = a * x + b * y;
				pts[i + 1] = d * x + e * y;
			} else {
				pts[i] = a * x + b * y + c;
				pts[i + 1] = d * x + e * y + f;
			}
		}
		double det = a * e - b * d;
		double s = Math.sqrt(Math.abs(det));
		double rot = Math.atan2(d, a);
		r *= (type == INSERT || type == CIRCLE || type == ARC) ? s : 1;
		height *= s;
		if (type == ARC) {
			double s1 = Math.atan2(d * Math.cos(a1) + e * Math.sin(a1), a * Math.cos(a1) + b * Math.sin(a1));
			double s2 = Math.atan2(d * Math.cos(a2) + e * Math.sin(a2), a * Math.cos(a2) + b * Math.sin(a2));
			a1 = det < 0 ? s2 : s1;
			a2 = det < 0 ? s1 : s2;
		} else if (type == TEXT || type == INSERT) {
			a1 += rot;
		}
		if (type == DIM)
			measure();
	}

	void move(double dx, double dy) {
		transform(1, 0, dx, 0, 1, dy);
	}

	void rotate(double cx, double cy, double ang) {
		double cs = Math.cos(ang), sn = Math.sin(ang);
		transform(cs, -sn, cx - cs * cx + sn * cy, sn, cs, cy - sn * cx - cs * cy);
	}

	void scale(double cx, double cy, double sx, double sy) {
		transform(sx, 0, cx - sx * cx, 0, sy, cy - sy * cy);
	}

	/** Mirrors about the line through (x1, y1) and (x2, y2). */
	void mirror(double x1, double y1, double x2, double y2) {
		double ang = Math.atan2(y2 - y1, x2 - x1);
		double cs = Math.cos(2 * ang), sn = Math.sin(2 * ang);
		transform(cs, sn, x1 - cs * x1 - sn * y1, sn, -cs, y1 - sn * x1 + cs * y1);
	}

	/** Recomputes a dimension's value from its defining points. */
	void measure() {
		if (type != DIM || pts.length < 4)
			return;
		double dx = pts[2] - pts[0], dy = pts[3] - pts[1];
		switch (kind) {
		case -240:
			// A linear dimension measures along x when its line lies above or below the
			// points, along y when it lies beside them.
			if (pts.length >= 6 && Math.abs(pts[4] - (pts[0] + pts[2]) / 2) > Math.abs(pts[5] - (pts[1] + pts[3]) / 2))
				value = Math.abs(dy);
			else
				value = Math.abs(dx);
			break;
		case -243:
			if (pts.length >= 6) {
				double t1 = Math.atan2(pts[3] - pts[1], pts[2] - pts[0]);
				double t2 = Math.atan2(pts[5] - pts[1], pts[4] - pts[0]);
				double deg = Math.abs(Math.toDegrees(t2 - t1)) % 360;
				value = deg > 180 ? 360 - deg : deg;
			}
			break;
		default:
			value = Math.hypot(dx, dy);
		}
	}

	/**
	 * The object as a chain of x, y pairs in drawing units: what it looks like when drawn with
	 * straight strokes. Hit tests, extents and intersections all use it.
	 */
	double[] outline() {
		switch (type) {
		case POLYLINE:
			if (closed && pts.length >= 4) {
				double[] o = java.util.Arrays.copyOf(pts, pts.length + 2);
				o[pts.length] = pts[0];
				o[pts.length + 1] = pts[1];
				return o;
			}
			return pts;
		case CIRCLE:
			return arc(pts[0], pts[1], r, r, 0, 0, 2 * Math.PI);
		case ARC: {
			double sweep = a2 - a1;
			while (sweep <= 0)
				sweep += 2 * Math.PI;
			return arc(pts[0], pts[1], r, r, 0, a1, sweep);
		}
		case ELLIPSE: {
			double major = Math.hypot(pts[2], pts[3]);
			return arc(pts[0], pts[1], major, major * ratio, Math.atan2(pts[3], pts[2]), 0, 2 * Math.PI);
		}
		case SPLINE:
			return spline(pts);
		case TEXT: {
			double w = height * 0.8 * Math.max(1, text.length());
			double cs = Math.cos(a1), sn = Math.sin(a1), x = pts[0], y = pts[1];
			double h = height;
			return new double[] { x, y, x + w * cs, y + w * sn, x + w * cs - h * sn, y + w * sn + h * cs,
					x - h * sn, y + h * cs, x, y };
		}
		case MEDIA:
			return new double[] { pts[0], pts[1], pts[2], pts[1], pts[2], pts[3], pts[0], pts[3], pts[0], pts[1] };
		case INSERT: {
			List<MdrawObj> list = blocks.get(block);
			List<Double> out = new ArrayList<Double>();
			if (list != null)
				for (MdrawObj m : list) {
					MdrawObj t = m.copy();
					t.rotate(0, 0, a1);
					t.scale(0, 0, r, r);
					t.move(pts[0], pts[1]);
					for (double v : t.outline())
						out.add(v);
				}
			if (out.isEmpty())
				return new double[] { pts[0], pts[1] };
			double[] o = new double[out.size()];
			for (int i = 0; i < o.length; i++)
				o[i] = out.get(i);
			return o;
		}
		default:
			return pts;
		}
	}

	static double[] arc(double cx, double cy, double rx, double ry, double rot, double start, double sweep) {
		int n = Math.max(8, (int) (48 * sweep / Math.PI));
		double[] o = new double[(n + 1) * 2];
		double cs = Math.cos(rot), sn = Math.sin(rot);
		for (int i = 0; i <= n; i++) {
			double t = start + sweep * i / n;
			double x = rx * Math.cos(t), y = ry * Math.sin(t);
			o[2 * i] = cx + x * cs - y * sn;
			o[2 * i + 1] = cy + x * sn + y * cs;
		}
		return o;
	}

	/** A Catmull-Rom curve through the points, eight steps a span. */
	static double[] spline(double[] p) {
		int n = p.length / 2;
		if (n < 3)
			return p;
		double[] o = new double[((n - 1) * 8 + 1) * 2];
		int k = 0;
		for (int i = 0; i < n - 1; i++) {
			int i0 = Math.max(i - 1, 0), i2 = i + 1, i3 = Math.min(i + 2, n - 1);
			for (int s = 0; s < 8; s++) {
				double t = s / 8.0, t2 = t * t, t3 = t2 * t;
				for (int c = 0; c < 2; c++) {
					double p0 = p[2 * i0 + c], p1 = p[2 * i + c], q2 = p[2 * i2 + c], p3 = p[2 * i3 + c];
					o[k + c] = 0.5 * (2 * p1 + (-p0 + q2) * t + (2 * p0 - 5 * p1 + 4 * q2 - p3) * t2
							+ (-p0 + 3 * p1 - 3 * q2 + p3) * t3);
				}
				k += 2;
			}
		}
		o[k] = p[2 * n - 2];
		o[k + 1] = p[2 * n - 1];
		return o;
	}

	/** Extents as min x, min y, max x, max y. */
	double[] rect() {
		double[] o = outline();
		double[] rc = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i + 1 < o.length; i += 2) {
			rc[0] = Math.min(rc[0], o[i]);
			rc[1] = Math.min(rc[1], o[i + 1]);
			rc[2] = Math.max(rc[2], o[i]);
			rc[3] = Math.max(rc[3], o[i + 1]);
		}
		return rc;
	}

	/** Distance from (x, y) to the object as drawn; 0 inside a text, media or insert box. */
	double distance(double x, double y) {
		if (type == TEXT || type == MEDIA || type == INSERT) {
			double[] rc = rect();
			double dx = Math.max(Math.max(rc[0] - x, x - rc[2]), 0);
			double dy = Math.max(Math.max(rc[1] - y, y - rc[3]), 0);
			return Math.hypot(dx, dy);
		}
		double[] o = outline();
		if (o.length < 4)
			return Math.hypot(o[0] - x, o[1] - y);
		double best = Double.MAX_VALUE;
		for (int i = 0; i + 3 < o.length; i += 2)
			best = Math.min(best, segDist(x, y, o[i], o[i + 1], o[i + 2], o[i + 3]));
		return best;
	}

	static double segDist(double x, double y, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1, l2 = dx * dx + dy * dy;
		double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / l2));
		return Math.hypot(x - (x1 + t * dx), y - (y1 + t * dy));
	}
}
