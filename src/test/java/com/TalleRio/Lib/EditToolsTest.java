/*
 * Drives the drawing activity's edit tools the way a user would, through tab and tool buttons,
 * screen taps and their dialogs. It then checks the results in MdrawLib's shared object list,
 * selection and tool point list. The helpers build each scene: line draws with the line tool and
 * returns the newest object, select taps with the select tool, and at compares an object's points
 * with screen points converted to drawing units. ok, set and propText work the latest dialog,
 * while taps, tabs, tool picks and pixel sizes come from AppTouch. A tool stays active until
 * another is picked and the selection carries over between taps, so every test depends on the
 * order of its steps.
 */
package com.TalleRio.Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The edit tab's tools and dialogs, and the undo and redo tabs, through MyDrawActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest extends AppTouch {
	/** Edit tab button j: the tool with id 401 + j. */
	void edit(int j) {
		tool(3, j);
	}

	/** A line drawn with the line tool between two screen points. */
	MdrawObj line(float x1, float y1, float x2, float y2) {
		// Row 2, button 1 is the line tool here; the tap's two points become the line's ends, and
		// the newest object is read from the end of the list.
		tool(2, 1);
		tap(x1, y1, x2, y2);
		return MdrawLib.objs.get(MdrawLib.objs.size() - 1);
	}

	/** Selects the objects under the screen points with the select tool. */
	void select(float... xy) {
		edit(0);
		// Each tapped point toggles the object under it; a point over nothing changes nothing.
		tap(xy);
	}

	/** Asserts that an object's points are the given screen points in drawing units. */
	static void at(MdrawObj o, float... xy) {
		// The length check comes first, so a wrong point count fails here instead of running past
		// either array; pairs are converted one at a time because mdrawScreentoDrawing maps a
		// single x, y.
		assertEquals(xy.length, o.pts.length);
		for (int i = 0; i < xy.length; i += 2) {
			double[] d = MdrawLib.mdrawScreentoDrawing(xy[i], xy[i + 1]);
			assertEquals(d[0], o.pts[i], 1e-6);
			assertEquals(d[1], o.pts[i + 1], 1e-6);
		}
	}

	static MdrawObj obj(int i) {
		return MdrawLib.objs.get(i);
	}

	static AlertDialog dialog() {
		// Null when no alert dialog has been shown in this test, which the properties test relies
		// on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper before the test reads the
		// drawing.
		ShadowLooper.idleMainLooper();
	}

	static void set(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	String propText() {
		// Descends through first children until one is a TextView; every level above it must be a
		// ViewGroup, or the cast fails.
		ViewGroup v = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
		while (!(v.getChildAt(0) instanceof TextView))
			v = (ViewGroup) v.getChildAt(0);
		return ((TextView) v.getChildAt(0)).getText().toString();
	}

	@Test
	public void selectTogglesAndPropertiesShowTheSelection() {
		MdrawObj a = line(50, 100, 150, 100), b = line(50, 200, 150, 200);
		edit(1);
		// With nothing selected, the properties button only shows a toast and opens no dialog.
		assertEquals(act.getString(R.string.str_snap_NoSelect), ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
		select(100, 100);
		assertEquals(act.getString(R.string.str_select_tool), ShadowToast.getTextOfLatestToast());
		edit(1);
		String s = propText();
		// The length shown is the 100 screen pixels between the ends, converted by px and rounded.
		assertTrue(s, s.contains("直线") && s.contains(act.getString(R.string.str_snap_len) + Math.round(px(100))));
		// The tap at 100, 200 adds b; the tap at 100, 260 hits nothing, so two objects are
		// selected.
		select(100, 200, 100, 260);
		edit(1);
		assertTrue(propText().contains(act.getString(R.string.str_snap_SelectCount) + "2"));
		// Tapping a again takes it out instead of adding it twice.
		select(100, 100);
		assertEquals(1, MdrawLib.sel.size());
		assertTrue(MdrawLib.sel.contains(b) && !MdrawLib.sel.contains(a));
	}

	@Test
	public void deleteRemovesTheSelection() {
		line(50, 100, 150, 100);
		MdrawObj b = line(50, 200, 150, 200);
		// Delete with an empty selection removes nothing and shows no toast.
		edit(2);
		assertEquals(2, MdrawLib.objs.size());
		assertEquals(0, ShadowToast.shownToastCount());
		select(100, 100);
		edit(2);
		assertEquals(act.getString(R.string.str_delete_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, MdrawLib.objs.size());
		assertEquals(b, obj(0));
		assertEquals(0, MdrawLib.mdrawGetObjectCount(-2, 0));
	}

	@Test
	public void editTabLightsTheToolInUseWhenShownAgain() {
		for (int j : new int[] { 3, 14 }) {
			edit(j);
			// Leaving the edit tab and returning must light button j again, for both a low and a
			// high index.
			tab(0);
			tab(3);
			assertTrue(act.mTrack.getChildAt(j).isSelected());
		}
	}

	@Test
	public void rotateTurnsTheSelectionAboutTheCentre() {
		MdrawObj a = line(100, 150, 200, 150);
		select(150, 150);
		edit(3);
		// The first pick is the centre of turning, kept in the tool point list.
		tap(100, 150);
		assertEquals(1, MdrawLib.mdrawGetToolPtlistSize());
		// The end at 200, 150 lies 100 right of the centre and the pick lies 100 above it, so the
		// line turns a quarter to end at 100, 50, and the point list empties.
		tap(100, 50);
		at(a, 100, 150, 100, 50);
		assertEquals(0, MdrawLib.mdrawGetToolPtlistSize());
	}

	@Test
	public void scaleTakesTheBasePointAndTheDialogsFactors() {
		MdrawObj a = line(100, 150, 200, 150);
		select(150, 150);
		edit(4);
		tap(100, 150);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		set(dlg, R.id.scaleval, "2");
		dlg.findViewById(R.id.scaletoolok).performClick();
		// The single factor scales about the base 100, 150: the end 100 away moves to 100 + 2 ×
		// 100 = 300.
		at(a, 100, 150, 300, 150);
		tap(300, 150);
		dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// The second radio button takes separate x and y factors.
		dlg.findViewById(R.id.scaletoolradbut2).performClick();
		set(dlg, R.id.scalexval, "0.5");
		set(dlg, R.id.scaleyval, "3");
		dlg.findViewById(R.id.scaletoolok).performClick();
		// About base 300, 150 the start moves to 300 + 0.5 × (100 − 300) = 200; neither point is
		// off the base in y, so the factor 3 changes nothing.
		at(a, 200, 150, 300, 150);
		assertFalse(dlg.isShowing());
	}

	@Test
	public void moveShiftsTheSelection() {
		MdrawObj a = line(100, 150, 200, 150);
		select(150, 150);
		edit(5);
		tap(100, 150, 150, 100);
		at(a, 150, 100, 250, 100);
		assertEquals(1, MdrawLib.objs.size());
		assertTrue("the screen shows the line moved", shows(150, 100, 250, 100) && !shows(100, 150, 200, 150));
	}

	@Test
	public void copyKeepsTheOriginalAndPastePlacesTheCopiedAtAPoint() {
		MdrawObj a = line(100, 150, 200, 150);
		select(150, 150);
		edit(6);
		tap(100, 150, 100, 250);
		assertEquals(2, MdrawLib.objs.size());
		at(a, 100, 150, 200, 150);
		at(obj(1), 100, 250, 200, 250);
		edit(7);
		// Paste puts the copy's base point, 100, 150, on the tap, giving 50, 50 to 150, 50 with a
		// new id.
		tap(50, 50);
		at(obj(2), 50, 50, 150, 50);
		assertTrue(obj(2).id != obj(1).id && obj(2).id != a.id);
	}

	@Test
	public void trimCutsThePickedPartUpToTheCrossings() {
		MdrawObj h = line(50, 150, 350, 150);
		line(150, 50, 150, 250);
		line(250, 50, 250, 250);
		edit(8);
		// The pick at 200 lies between the crossings at 150 and 250, so that span is cut out; the
		// right piece is inserted at index 1, right after h, not at the end.
		tap(200, 150);
		assertEquals(4, MdrawLib.objs.size());
		at(h, 50, 150, 150, 150);
		at(obj(1), 250, 150, 350, 150);
		// Nothing crosses the left piece between its ends: it stays.
		tap(100, 150);
		assertEquals(4, MdrawLib.objs.size());
		at(h, 50, 150, 150, 150);
	}

	@Test
	public void extendRunsThePickedEndOnToTheNextLine() {
		MdrawObj h = line(50, 150, 150, 150);
		line(250, 50, 250, 250);
		edit(9);
		// The pick near the end at 150 runs that end on to the vertical at 250.
		tap(140, 150);
		at(h, 50, 150, 250, 150);
		// The start end meets nothing.
		tap(60, 150);
		at(h, 50, 150, 250, 150);
	}

	@Test
	public void breakRemovesThePartBetweenTwoPicks() {
		MdrawObj h = line(50, 150, 350, 150);
		edit(13);
		// The second pick may lie left of the first; 100 to 200 goes, and the piece 200 to 350 is
		// inserted at index 1.
		tap(200, 150);
		assertEquals(1, MdrawLib.mdrawGetToolPtlistSize());
		tap(100, 150);
		at(h, 50, 150, 100, 150);
		at(obj(1), 200, 150, 350, 150);
		assertEquals(0, MdrawLib.mdrawGetToolPtlistSize());
	}

	@Test
	public void mirrorAddsTheMirroredCopy() {
		MdrawObj a = line(100, 150, 200, 100);
		select(150, 125);
		edit(14);
		// The axis is x = 250, so each x maps to 500 − x: 100 becomes 400 and 200 becomes 300,
		// with y unchanged.
		tap(250, 50, 250, 250);
		at(a, 100, 150, 200, 100);
		at(obj(1), 400, 150, 300, 100);
	}

	@Test
	public void rectangularArrayCopiesIntoRowsAndColumns() {
		line(50, 250, 60, 250);
		select(55, 250);
		edit(10);
		Dialog dlg = ShadowDialog.getLatestDialog();
		set(dlg, R.id.rowsize, "2");
		set(dlg, R.id.rowval, "" + px(100));
		set(dlg, R.id.colval, "" + px(50));
		dlg.findViewById(R.id.rectarrayok).performClick();
		// Rows run along 0°, columns along 90°: 2 rows 100 apart, 3 columns 50 apart.
		assertEquals(6, MdrawLib.objs.size());
		// Screen y grows downwards, so obj(3) lies 100 above the original; afterwards the
		// selection is empty.
		at(obj(1), 100, 250, 110, 250);
		at(obj(3), 50, 150, 60, 150);
		assertEquals(0, MdrawLib.sel.size());
	}

	@Test
	public void circularArrayCopiesRoundThePickedCentre() {
		line(200, 150, 250, 150);
		select(225, 150);
		edit(11);
		AlertDialog dlg = dialog();
		set(dlg, R.id.arraycount, "4");
		ok(dlg);
		tap(150, 150);
		assertEquals(4, MdrawLib.objs.size());
		// Each copy is a further quarter turn about 150, 150, so the segment 50 to 100 right of
		// the centre goes to 50 to 100 above it, then to the left.
		at(obj(1), 150, 100, 150, 50);
		at(obj(2), 100, 150, 50, 150);
	}

	@Test
	public void offsetMakesParallelLinesAndConcentricCircles() {
		line(50, 150, 150, 150);
		select(100, 150);
		edit(12);
		AlertDialog dlg = dialog();
		set(dlg, R.id.offsetvalue, "" + px(20));
		// The original goes.
		dlg.getListView().performItemClick(null, 1, 1);
		ok(dlg);
		assertEquals(1, MdrawLib.objs.size());
		// The offset lands 20 pixels up, at y 130, and only it remains.
		at(obj(0), 50, 130, 150, 130);
		tool(2, 9);
		// Tool 2, 9 draws the round object whose r is checked below: centre 100, 250, radius 40
		// pixels.
		tap(100, 250, 140, 250);
		MdrawObj c = obj(1);
		select(140, 250);
		edit(12);
		dlg = dialog();
		set(dlg, R.id.offsetvalue, "" + px(10));
		// Both sides; the original stays.
		dlg.getListView().performItemClick(null, 0, 0);
		ok(dlg);
		assertEquals(c, obj(1));
		// Offsetting radius 40 by 10 on both sides gives 30 and 50, appended after the circle,
		// which stays at index 1.
		assertEquals(px(30), obj(2).r, 1e-6);
		assertEquals(px(50), obj(3).r, 1e-6);
	}

	@Test
	public void arrayAndOffsetDialogsNeedASelection() {
		line(50, 150, 150, 150);
		for (int j : new int[] { 10, 11, 12 }) {
			edit(j);
			// Each button shows the same toast while nothing is selected.
			assertEquals(act.getString(R.string.res_select_obj), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void arrayAndOffsetDialogsTakeNoEmptyField() {
		line(50, 150, 150, 150);
		select(100, 150);
		edit(10);
		Dialog dlg = ShadowDialog.getLatestDialog();
		set(dlg, R.id.rowval, "");
		dlg.findViewById(R.id.rectarrayok).performClick();
		// An empty row spacing leaves OK without effect; the exit button closes the dialog.
		assertTrue("stays open for correction", dlg.isShowing());
		dlg.findViewById(R.id.rectarrayexit).performClick();
		select(100, 150);
		edit(11);
		set(dialog(), R.id.arraycount, "");
		ok(dialog());
		edit(12);
		set(dialog(), R.id.offsetvalue, "");
		ok(dialog());
		// An empty count or offset makes OK add nothing.
		assertEquals(1, MdrawLib.objs.size());
	}

	@Test
	public void undoAndRedoTabsStepThroughTheChanges() {
		line(100, 150, 200, 150);
		select(150, 150);
		edit(5);
		tap(100, 150, 100, 100);
		// Tab 4 undoes and tab 5 redoes one step each; this undo takes back the move.
		tab(4);
		at(obj(0), 100, 150, 200, 150);
		tab(5);
		at(obj(0), 100, 100, 200, 100);
		tab(4);
		// The second undo removes the line itself, yet IS_MODIFY still reads 1.
		tab(4);
		assertEquals(0, MdrawLib.objs.size());
		assertEquals(1, MdrawLib.mdrawRun("IS_MODIFY"));
		tab(5);
		at(obj(0), 100, 150, 200, 150);
		// A new change drops the steps that were undone.
		line(10, 10, 20, 10);
		// After the new line, redo has nothing left to replay.
		tab(5);
		assertEquals(2, MdrawLib.objs.size());
		at(obj(0), 100, 150, 200, 150);
		// While a polyline is drawn, undo takes back its last point.
		tool(2, 2);
		tap(10, 50, 60, 50, 60, 90);
		// Undo drops the third point, leaving two, and adds no object.
		tab(4);
		assertEquals(2, MdrawLib.mdrawGetToolPtlistSize());
		assertEquals(2, MdrawLib.objs.size());
		// A new drawing has no steps of the one before it.
		tool(0, 1);
		// The neutral button of the dialog shown by tool 0, 1 starts the new drawing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		tab(4);
		assertEquals(0, MdrawLib.objs.size());
	}
}
