package com.TalleRio.Lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native drawing engine (see MdrawLib): the tools and calls that
 * edit the selection, and the undo and redo steps.
 */
class MdrawEdit {
	/** Parameter tolerance along a line: crossings this close to an end do not count. */
	static final double E = 1e-9;

	/** Drawings as they were before each change (undo) and before each undo (redo). */
	static final List<List<MdrawObj>> undoSteps = new ArrayList<List<MdrawObj>>();
	static final List<List<MdrawObj>> redoSteps = new ArrayList<List<MdrawObj>>();
	/** Between modifyBegin and modifyEnd: the step is recorded, further records are not. */
	static boolean grouped;
	/** What the copy tool took (unmoved copies) and its base point, for paste. */
	static final List<MdrawObj> clip = new ArrayList<MdrawObj>();
	static double[] clipBase;

	/** Keeps the drawing as it is now as one undo step, before a change. */
	static void record() {
		if (grouped)
			return;
		undoSteps.add(snapshot());
		redoSteps.clear();
	}

	static List<MdrawObj> snapshot() {
		List<MdrawObj> l = new ArrayList<MdrawObj>();
		for (MdrawObj o : MdrawLib.objs)
			l.add(o.copy());
		return l;
	}

	/** A point picked (drawing units) while an edit tool (-300 … -317) is current. */
	static void pick(double x, double y) {
		List<double[]> pts = MdrawLib.toolPts;
		List<MdrawObj> sel = MdrawLib.sel;
		switch (MdrawLib.toolId) {
		case -300: {
			MdrawObj o = MdrawLib.nearest(x, y, true);
			if (o != null && !sel.remove(o))
				sel.add(o);
			MdrawLib.changed(false);
			break;
		}
		case -303:
			// Only the base point; the scale dialog that MdrawView opens reads it.
			pts.clear();
			pts.add(new double[] { x, y });
			break;
		case -305:
			if (!sel.isEmpty()) {
				record();
				int n = (int) MdrawLib.toolValue;
				for (int k = 1; k < n; k++)
					for (MdrawObj c : copies(sel))
						c.rotate(x, y, 2 * Math.PI * k / n);
				MdrawLib.changed(true);
			}
			break;
		case -315:
			if (!clip.isEmpty()) {
				record();
				for (MdrawObj c : copies(clip))
					c.move(x - clipBase[0], y - clipBase[1]);
				MdrawLib.changed(true);
			}
			break;
		case -308:
			trim(x, y);
			break;
		case -309:
			extend(x, y);
			break;
		case -311: {
			// The line is the one at the first pick; the second only says where the gap ends.
			double[] a = pts.isEmpty() ? new double[] { x, y } : pts.get(0);
			MdrawObj ln = MdrawLib.nearest(a[0], a[1], true, MdrawObj.LINE);
			if (ln == null)
				break;
			if (pts.isEmpty()) {
				pts.add(a);
				break;
			}
			double t1 = param(ln, a[0], a[1]), t2 = param(ln, x, y);
			record();
			cut(ln, Math.min(t1, t2), Math.max(t1, t2));
			pts.clear();
			MdrawLib.changed(true);
			break;
		}
		case -302:
		case -304:
		case -307:
		case -314:
			pts.add(new double[] { x, y });
			if (pts.size() == 2) {
				double[] a = pts.get(0);
				pts.clear();
				if (!sel.isEmpty())
					twoPoints(a[0], a[1], x, y);
			}
			break;
		}
	}

	/** Rotate, move, mirror or copy the selection with the two points picked. */
	static void twoPoints(double x1, double y1, double x2, double y2) {
		List<MdrawObj> sel = MdrawLib.sel;
		record();
		switch (MdrawLib.toolId) {
		case -302:
			for (MdrawObj o : sel)
				o.rotate(x1, y1, Math.atan2(y2 - y1, x2 - x1));
			break;
		case -304:
			for (MdrawObj o : sel)
				o.move(x2 - x1, y2 - y1);
			break;
		case -307:
			for (MdrawObj c : copies(sel))
				c.mirror(x1, y1, x2, y2);
			break;
		case -314:
			clip.clear();
			for (MdrawObj o : sel)
				clip.add(o.copy());
			clipBase = new double[] { x1, y1 };
			for (MdrawObj c : copies(sel))
				c.move(x2 - x1, y2 - y1);
			break;
		}
		MdrawLib.changed(true);
	}

	/** Adds a copy of each object, with a new id, to the drawing and returns the copies. */
	static List<MdrawObj> copies(List<MdrawObj> src) {
		List<MdrawObj> l = new ArrayList<MdrawObj>();
		for (MdrawObj o : src) {
			MdrawObj c = o.copy();
			c.id = MdrawLib.newId();
			l.add(c);
		}
		MdrawLib.objs.addAll(l);
		return l;
	}

	/** Where a point falls along a line: 0 at its start, 1 at its end. */
	static double param(MdrawObj ln, double x, double y) {
		double[] p = ln.pts;
		double dx = p[2] - p[0], dy = p[3] - p[1];
		return ((x - p[0]) * dx + (y - p[1]) * dy) / (dx * dx + dy * dy);
	}

	/** The part of a line between two of its parameters. */
	static double[] seg(double[] p, double t1, double t2) {
		double dx = p[2] - p[0], dy = p[3] - p[1];
		return new double[] { p[0] + t1 * dx, p[1] + t1 * dy, p[0] + t2 * dx, p[1] + t2 * dy };
	}

	/** The parameters along a line (taken as endless) where the other objects cross it. */
	static List<Double> crossings(MdrawObj ln) {
		double[] p = ln.pts;
		double dx = p[2] - p[0], dy = p[3] - p[1];
		List<Double> ts = new ArrayList<Double>();
		for (MdrawObj o : MdrawLib.objs) {
			if (o == ln)
				continue;
			double[] q = o.outline();
			for (int i = 0; i + 3 < q.length; i += 2) {
				double ex = q[i + 2] - q[i], ey = q[i + 3] - q[i + 1];
				double den = dx * ey - dy * ex;
				if (den == 0)
					continue;
				double wx = q[i] - p[0], wy = q[i + 1] - p[1];
				double u = (wx * dy - wy * dx) / den;
				if (u >= 0 && u <= 1)
					ts.add((wx * ey - wy * ex) / den);
			}
		}
		return ts;
	}

	/** Removes the part of a line between two parameters; what is left of it stays. */
	static void cut(MdrawObj ln, double lo, double hi) {
		double[] p = ln.pts;
		if (lo > E && hi < 1 - E) {
			MdrawObj c = ln.copy();
			c.id = MdrawLib.newId();
			c.pts = seg(p, hi, 1);
			MdrawLib.objs.add(MdrawLib.objs.indexOf(ln) + 1, c);
		}
		if (lo > E) {
			ln.pts = seg(p, 0, lo);
		} else if (hi < 1 - E) {
			ln.pts = seg(p, hi, 1);
		} else {
			MdrawLib.objs.remove(ln);
			MdrawLib.sel.remove(ln);
		}
	}

	static void trim(double x, double y) {
		MdrawObj ln = MdrawLib.nearest(x, y, true, MdrawObj.LINE);
		if (ln == null)
			return;
		double t = param(ln, x, y), lo = E, hi = 1 - E;
		for (double c : crossings(ln)) {
			if (c > lo && c < t)
				lo = c;
			else if (c < hi && c > t)
				hi = c;
		}
		if (lo == E && hi == 1 - E)
			return;
		record();
		cut(ln, lo, hi);
		MdrawLib.changed(true);
	}

	static void extend(double x, double y) {
		MdrawObj ln = MdrawLib.nearest(x, y, true, MdrawObj.LINE);
		if (ln == null)
			return;
		boolean end = param(ln, x, y) > 0.5;
		double best = end ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
		for (double c : crossings(ln)) {
			if (end ? c > 1 + E && c < best : c < -E && c > best)
				best = c;
		}
		if (Double.isInfinite(best))
			return;
		record();
		ln.pts = end ? seg(ln.pts, 0, best) : seg(ln.pts, best, 1);
		MdrawLib.changed(true);
	}

	/** mdrawRun's DELETE, UNDO and REDO. */
	static void delete() {
		if (MdrawLib.sel.isEmpty())
			return;
		record();
		MdrawLib.objs.removeAll(MdrawLib.sel);
		MdrawLib.sel.clear();
		MdrawLib.changed(true);
	}

	/** While a polyline or spline is being drawn, undo takes back its last point. */
	static void undo() {
		int id = MdrawLib.toolId;
		if ((id == -203 || id == -214) && !MdrawLib.toolPts.isEmpty()) {
			MdrawLib.toolPts.remove(MdrawLib.toolPts.size() - 1);
			return;
		}
		swap(undoSteps, redoSteps);
	}

	static void redo() {
		swap(redoSteps, undoSteps);
	}

	/** Restores the last step of from, keeping the drawing as it is now in to. */
	static void swap(List<List<MdrawObj>> from, List<List<MdrawObj>> to) {
		if (from.isEmpty())
			return;
		to.add(snapshot());
		MdrawLib.objs.clear();
		MdrawLib.objs.addAll(from.remove(from.size() - 1));
		MdrawLib.sel.clear();
		MdrawLib.changed(true);
	}

	/** Scales the selection (id -2) about (x, y); ends the scale tool's pick. */
	static void scaleObject(int id, double x, double y, double sx, double sy) {
		MdrawLib.toolPts.clear();
		if (MdrawLib.sel.isEmpty())
			return;
		record();
		for (MdrawObj o : MdrawLib.sel)
			o.scale(x, y, sx, sy);
		MdrawLib.changed(true);
	}

	/**
	 * Copies the selection (id -2) into rows and columns: a row runs along rowAng, a column along
	 * colAng (radians), so row i, column j goes i rowDist along colAng and j colDist along
	 * rowAng; the original is row 0, column 0.
	 */
	static void rectArray(int id, int rows, int cols, double rowDist, double colDist,
			double rowAng, double colAng, boolean flag) {
		if (MdrawLib.sel.isEmpty())
			return;
		record();
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				if (i > 0 || j > 0)
					for (MdrawObj c : copies(MdrawLib.sel))
						c.move(i * rowDist * Math.cos(colAng) + j * colDist * Math.cos(rowAng),
								i * rowDist * Math.sin(colAng) + j * colDist * Math.sin(rowAng));
		MdrawLib.changed(true);
	}

	/**
	 * Offsets the selected lines and circles (id -2) by dist: a positive one to the left of a
	 * line (seen from its start) and out of a circle. With both a copy goes to each side (the
	 * dialog's first choice); with remove the originals go (its second).
	 */
	static void offsetObject(int id, double dist, boolean both, boolean remove, boolean flag) {
		List<MdrawObj> src = new ArrayList<MdrawObj>();
		for (MdrawObj o : MdrawLib.sel)
			if (o.type == MdrawObj.LINE || o.type == MdrawObj.CIRCLE)
				src.add(o);
		if (src.isEmpty())
			return;
		record();
		for (int s = both ? -1 : 1; s <= 1; s += 2)
			for (MdrawObj c : copies(src)) {
				double d = s * dist;
				if (c.type == MdrawObj.CIRCLE) {
					c.r += d;
					if (c.r <= 0)
						MdrawLib.objs.remove(c);
				} else {
					double dx = c.pts[2] - c.pts[0], dy = c.pts[3] - c.pts[1], len = Math.hypot(dx, dy);
					c.move(-dy / len * d, dx / len * d);
				}
			}
		if (remove) {
			MdrawLib.objs.removeAll(src);
			MdrawLib.sel.removeAll(src);
		}
		MdrawLib.changed(true);
	}

	static void clearSelection() {
		MdrawLib.sel.clear();
		MdrawLib.changed(false);
	}

	/** Several changes as one undo step. */
	static void modifyBegin(String name) {
		record();
		grouped = true;
	}

	static void modifyEnd() {
		grouped = false;
	}
}
