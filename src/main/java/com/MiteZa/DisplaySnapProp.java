/*
 * Shows a properties dialog for the current selection in the drawing library. showProp asks
 * MdrawLib how many objects the -2 selection holds, then fills one StringBuffer. With one object,
 * getBaseProp adds name and layer and getGeomProp adds figures chosen by object type. With
 * several, getObjCount adds a total and a per-kind tally using the SNAP_TEXT labels. getNewView
 * wraps the text in a TextView inside a centered layout that becomes the dialog body, and measures
 * pass through double_to_int so the dialog shows whole numbers.
 */
package com.MiteZa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tormevex.model.GMdrawContext;
import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;

import java.io.UnsupportedEncodingException;

public class DisplaySnapProp {

	/**
	 * Set at the start of each showProp call and read by every helper for strings and views, so
	 * the helpers rely on showProp having set it first.
	 */
	private static Context m_MainContext;

	/**
	 * Labels for the multi-selection tally, read only by getObjCount, whose counter array is
	 * indexed in this same order. They are built once when the class initializes, so GMdrawContext
	 * must already hold its main context when the class is first used, and later changes to the
	 * resources are not picked up.
	 */
	private static String[] SNAP_TEXT = { GMdrawContext.getMainContext()
			.getString(R.string.str_snap_ptCount),
			GMdrawContext.getMainContext()
					.getString(R.string.str_snap_LineCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_LinesCount),
			GMdrawContext.getMainContext()
					.getString(R.string.str_snap_ArcCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_CircleCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_EllipseArcCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_TextCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_DimCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_InsertCount),
			GMdrawContext.getMainContext().getString(
					R.string.str_snap_PolylineCount),
			GMdrawContext.getMainContext()
					.getString(R.string.str_snap_OtherCount), };

	public static void showProp() {
		m_MainContext = GMdrawContext.getMainContext();

		StringBuffer sb = new StringBuffer();
		RelativeLayout layout = new RelativeLayout(m_MainContext);

		int obj_count = MdrawLib.mdrawGetObjectCount(-2, 0);
		// Exactly one object gets a detailed listing and more than one gets a tally. Zero or a
		// negative count means there is nothing to describe, so a toast replaces the dialog and
		// the method returns before any view is built.
		if (obj_count == 1) {
			// 显示一个
			getBaseProp(sb);
			getGeomProp(sb);
		} else if (obj_count > 1) {
			// 显示数量
			getObjCount(obj_count, sb);
		} else {
			Toast.makeText(m_MainContext,
					m_MainContext.getString(R.string.str_snap_NoSelect),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Runs only after sb is complete, because the text view takes the buffer's content at the
		// moment it is set.
		getNewView(layout, sb);

		AlertDialog.Builder l_mdialog = new AlertDialog.Builder(m_MainContext);

		l_mdialog.setTitle(m_MainContext.getString(R.string.str_prop));
		l_mdialog.setView(layout);
		// The listener body is empty because AlertDialog closes itself when a button is pressed,
		// so OK only dismisses the dialog.
		l_mdialog.setPositiveButton(
				m_MainContext.getString(R.string.str_ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		l_mdialog.create();
		l_mdialog.show();
	}

	private static void getNewView(RelativeLayout layout, StringBuffer sb) {
		layout.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams rl_param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(rl_param);

		TextView prop_view = new TextView(m_MainContext);
		// setTextSize with a plain float treats 17 as scaled pixels, so the text follows the
		// user's font size setting.
		prop_view.setTextSize(17);
		layout.addView(prop_view);
		prop_view.setText(sb);
	}

	private static void getBaseProp(StringBuffer sb) {
		String str_name = null;
		try {
			// If this call throws, str_name stays null and string concatenation prints the word
			// "null" after the label rather than failing.
			str_name = MdrawLib.mdrawGetObjectStringEx(-2, -329, "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sb.append(m_MainContext.getString(R.string.str_snap_name) + str_name);
		sb.append("\n");

		String str_layer = null;
		try {
			str_layer = MdrawLib.mdrawGetObjectStringEx(-2, -310, "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sb.append(m_MainContext.getString(R.string.str_snap_layer)
				+ str_layer);
		sb.append("\n");

	}

	/**
	 * Rounds half up from the floor, so negative values round too. 2.5 gives 3 and 2.4 gives 2;
	 * -2.7 gives -3 and -2.5 gives -2.
	 */
	private static int double_to_int(double val) {
		int tmp = (int) Math.floor(val);
		if ((val - tmp) >= 0.5) {
			tmp++;
		}
		return tmp;
	}
	
	/**
	 * rt holds two opposite corners in [0],[1] and [2],[3]; abs makes their order irrelevant. The
	 * area must equal the box product up to rounding in the last digits. For corners 0,0 and 4,3
	 * that product is 12.
	 */
	private static boolean isRect(double area,double[] rt){
		double tmp = Math.abs((rt[2] - rt[0]) * (rt[3] - rt[1]));
		// The tolerance is relative, so large drawings still match despite rounding in the last
		// digits. A zero-size box (tmp of 0) matches only when the area is exactly 0.
		return (Math.abs(area - tmp) <= tmp * 1e-9);
	}

	private static void getGeomProp(StringBuffer sb) {
		String textName = null;
		String blkName = null;
		String Txt = null;
		// Each case reads only the properties its type uses. An unhandled type adds nothing but
		// the final newline.
		int type = MdrawLib.mdrawGetObjectType(-2);
		switch (type) {
		case 0: {
			// 起点
			double[] startPt = MdrawLib.mdrawGetObjectPoint(
					-2, -1, 0, 0);
			sb.append(m_MainContext.getString(R.string.str_snap_startPt)
					+ (double_to_int(startPt[0])) + ", "
					+ (double_to_int(startPt[1])));

		}
			break;
		case 1: {
			// 起点 终点 长度
			double[] startPt = MdrawLib.mdrawGetObjectPoint(
					-2, -1, 0, 0);
			double[] endPt = MdrawLib.mdrawGetObjectPoint(-2,
					-2, 0, 0);
			double len = MdrawLib.mdrawGetObjectReal(-2,
					-100, 0);

			sb.append(m_MainContext.getString(R.string.str_snap_startPt)
					+ (double_to_int(startPt[0])) + ", "
					+ (double_to_int(startPt[1])) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_endPt)
					+ (double_to_int(endPt[0])) + ", "
					+ (double_to_int(endPt[1])) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_len)
					+ double_to_int(len));

		}
			break;
		case 2: {
			// 点数量、总长度、总面积，长方形时另加长和宽
			int count = MdrawLib.mdrawGetObjectLong(-2,
					-204, 0);
			double len = MdrawLib.mdrawGetObjectReal(-2,
					-100, 0);
			double area = MdrawLib.mdrawGetObjectReal(-2,
					-101, 0);
			
			double[] rt = MdrawLib.mdrawGetObjectRect(-2);
			
			// When the area equals the bounding box product, the side lengths come from the box
			// rather than from the points. For example, corners 0,0 and 4,3 print length 4 and
			// width 3 ahead of the count, length and area. Each signed difference is rounded first
			// and the absolute value is taken afterwards.
			if(isRect(area, rt)){
				//判断是长方形
				sb.append(m_MainContext.getString(R.string.str_snap_len) + Math.abs(double_to_int(rt[2] - rt[0]))+ "\n");
				sb.append(m_MainContext.getString(R.string.str_snap_kuan) + Math.abs(double_to_int(rt[3] - rt[1]))+ "\n");
				
			}
			sb.append(m_MainContext.getString(R.string.str_snap_ptCount)
					+ count + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_len)
					+ double_to_int(len) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_area)
					+ double_to_int(area) + "\n");
		}
			break;
		case 7: {
			// 中心点 面积 半径
			double[] center = MdrawLib.mdrawGetObjectPoint(
					-2, -3, 0, 0);
			double area = MdrawLib.mdrawGetObjectReal(-2,
					-101, 0);
			double redius = MdrawLib.mdrawGetObjectReal(-2,
					-103, 0);
			sb.append(m_MainContext.getString(R.string.str_snap_center)
					+ (double_to_int(center[0])) + ", "
					+ (double_to_int(center[1])) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_area)
					+ double_to_int(area) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_radiues)
					+ double_to_int(redius) + "\n");

		}
			break;
		case 6: {
			// 中心点 面积 半径 直径
			double[] center = MdrawLib.mdrawGetObjectPoint(
					-2, -3, 0, 0);
			double area = MdrawLib.mdrawGetObjectReal(-2,
					-101, 0);
			double redius = MdrawLib.mdrawGetObjectReal(-2,
					-103, 0);
			// The diameter is derived here rather than fetched, and it is rounded after doubling,
			// so a radius of 2.3 shows 2 while its diameter of 4.6 shows 5.
			double diameter = redius * 2.0;
			
			sb.append(m_MainContext.getString(R.string.str_snap_center)
					+ (double_to_int(center[0])) + ", "
					+ (double_to_int(center[1])) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_area)
					+ double_to_int(area) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_radiues)
					+ double_to_int(redius) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_diameter)
					+ double_to_int(diameter));
		}
			break;
		case 30: {
			// 点数量、总长度、总面积、
			int count = MdrawLib.mdrawGetObjectLong(-2,
					-204, 0);
			double len = MdrawLib.mdrawGetObjectReal(-2,
					-100, 0);
			double area = MdrawLib.mdrawGetObjectReal(-2,
					-101, 0);
			
			sb.append(m_MainContext.getString(R.string.str_snap_ptCount)
					+ count + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_len)
					+ double_to_int(len) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_area)
					+ double_to_int(area));
		}
			break;
		case 10: {
			// 点数量、总长度、总面积、
			int count = MdrawLib.mdrawGetObjectLong(-2,
					-204, 0);
			double len = MdrawLib.mdrawGetObjectReal(-2,
					-100, 0);
			double area = MdrawLib.mdrawGetObjectReal(-2,
					-101, 0);
			
			sb.append(m_MainContext.getString(R.string.str_snap_ptCount)
					+ count + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_len)
					+ double_to_int(len) + "\n");
			sb.append(m_MainContext.getString(R.string.str_snap_area)
					+ double_to_int(area) + "\n");
		}
			break;
		case 14: {
			// 文字名称、文字内容、文字字高

			try {
				// Both reads share one try block, so if the first throws, the second is skipped
				// and both values stay null, printing as "null".
				textName = MdrawLib.mdrawGetObjectStringEx(-2, -303,"");
				Txt = MdrawLib.mdrawGetObjectStringEx(-2, -301,"");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			 double textHeight = MdrawLib.mdrawGetObjectReal(-2, -110,0);
			 sb.append(m_MainContext.getString(R.string.str_snap_textName)+ textName + "\n");
			 sb.append(m_MainContext.getString(R.string.str_snap_txt)+ Txt + "\n");
			 sb.append(m_MainContext.getString(R.string.str_snap_textHeight)+ double_to_int(textHeight));
		}
			break;
		case 22: {
			try {
				blkName = MdrawLib.mdrawGetObjectStringEx(-2, -309,"");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append(m_MainContext.getString(R.string.str_snap_insert_name)+ blkName);

		}
			break;
		case 36: {
			double dim_val = MdrawLib.mdrawGetObjectReal(-2,
					-156, 0);
			sb.append(m_MainContext.getString(R.string.str_snap_dim_val)
					+ double_to_int(dim_val));
		}
			break;
		default:
			break;
		}
		// Always appended, so every branch ends with a newline. Branches that already end in one
		// leave a blank last line.
		sb.append("\n");
	}

	public static void getObjCount(int obj_count, StringBuffer sb) {
		// The tally walks this ID array while the header shows obj_count. A null array leaves sb
		// empty, so the dialog opens with no text.
		int[] obj_id = MdrawLib.mdrawGetObjectIDArray(-2, 0, "");
		if (obj_id != null) {
			int id_count = obj_id.length;
			// One slot per SNAP_TEXT label, eleven in all. Every type without its own case lands
			// in slot 10.
			int[] obj_type = new int[11]; // 这个要和SNAP_TEXT的数量一致
			sb.append(m_MainContext.getString(R.string.str_snap_SelectCount)
					+ obj_count + "\n");
			for (int j = 0; j < id_count; j++) {
				switch (MdrawLib.mdrawGetObjectType(obj_id[j])) {
				case 0:
					obj_type[0]++;
					break;

				case 1:
					obj_type[1]++;
					break;
				case 2:
					obj_type[2]++;
					break;
				// Type 6 fills slot 4 and type 7 fills slot 3, so slots do not follow type order.
				// For example, two type-6 objects and one type-7 object print the index-3 label
				// with 1, then the index-4 label with 2.
				case 6:
					obj_type[4]++;
					break;
				case 7:
					obj_type[3]++;
					break;
				case 9:
					obj_type[5]++;
					break;
				case 14:
					obj_type[6]++;
					break;
				case 22:
					obj_type[8]++;
					break;
				case 36:
					obj_type[7]++;
					break;
				case 12:
					obj_type[9]++;
					break;
				// Types without a case here count in the last slot, including 10 and 30, which
				// getGeomProp does describe in detail.
				default:
					obj_type[10]++;
					break;
				}
			}

			for (int j = 0; j < obj_type.length; j++) {
				// Zero counts are skipped, so only kinds present in the selection are listed.
				if (obj_type[j] != 0) {
					sb.append(SNAP_TEXT[j] + obj_type[j] + "\n");
				}
			}
		}
	}

}
