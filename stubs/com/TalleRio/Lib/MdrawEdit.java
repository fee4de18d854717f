package com.TalleRio.Lib;

/**
 * Part of the stand-in for the native drawing engine (see MdrawLib): the tools and calls that
 * edit the selection, and the undo and redo steps (skeleton; completed by the engine issue).
 */
class MdrawEdit {
	/** Keeps the drawing as it is now as one undo step, before a change. */
	static void record() {}

	/** A point picked (drawing units) while an edit tool (-300 … -317) is current. */
	static void pick(double x, double y) {}

	/** mdrawRun's DELETE, UNDO and REDO. */
	static void delete() {}
	static void undo() {}
	static void redo() {}

	static void scaleObject(int id, double x, double y, double sx, double sy) {}
	static void rectArray(int id, int rows, int cols, double rowDist, double colDist,
			double rowAng, double colAng, boolean flag) {}
	static void offsetObject(int id, double dist, boolean a, boolean b, boolean flag) {}
	static void clearSelection() {}
	static void modifyBegin(String name) {}
	static void modifyEnd() {}
}
