/*
 * Builds the drawing app's modal dialogs for text, polygon, layer, dimension style, line type,
 * offset, array, color and scale. Each one reads current values from MdrawLib, fills an inflated
 * layout and writes the edited values back when its confirming button is pressed. Number fields
 * are checked with is_input_ok before they are parsed. Colors pass through get_java_color, which
 * swaps red and blue, to convert between the library's byte order and Android ARGB. The layer
 * manager and the layer editor share one bean list and adapter and match list rows to layer ids by
 * position. Tool dialogs often finish by resetting the tool with -100, clearing the selection and
 * redrawing.
 */
package com.MiteZa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.CymeLin.R;
import com.TalleRio.Lib.MdrawLib;
import com.TalleRio.Lib.MdrawView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The only state kept between calls is the owning activity and m_alpha. Each method builds a new
 * dialog every time it is called.
 */
public class ToolDlg {
	
	/**
	 * Context for every inflater, builder, string lookup and window query in this class.
	 */
	private MyDrawActivity m_main=null;
	/**
	 * Copied into the window alpha of the offset, array, color and scale dialogs before they are
	 * shown. The default of 1.0 leaves them fully opaque.
	 */
	public float m_alpha=1.0f;
	public DecimalFormat m_df = new DecimalFormat("0");
	
	public ToolDlg(MyDrawActivity main)
	{
		m_main=main;
	}

	/**
	 * Reads the size and text on OK and hands them to the text tool. Without a usable size
	 * (empty, or only "-" or ".") the dialog closes and the tool is not set.
	 */
	public  void textDlg()
	{
		final View dialogview=LayoutInflater.from(m_main).inflate(R.layout.text_dialog,null);
		AlertDialog dlg=new AlertDialog.Builder(m_main)
		.setTitle(m_main.getString(R.string.str_create_txt))
		.setView(dialogview)
		.setPositiveButton(m_main.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The size is checked only when OK is pressed. The text is passed through as
				// typed, so an empty string still reaches the tool as long as the size is usable.
				EditText etext0=(EditText)dialogview.findViewById(R.id.textsizevalue);	
				EditText content=(EditText)dialogview.findViewById(R.id.textcontentvalue);	
				String str0=  etext0.getText().toString();
				String str1=  content.getText().toString();
				if(!is_input_ok(etext0))
					return;
				double textsize=Double.parseDouble(str0);
				MdrawLib.mdrawSettool(-230, str1 , textsize);
			}
		})
		.setNegativeButton(m_main.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		})
		.create();
	    dlg.show();
	}
	//正多边形
	public  void polygonDlg()
	{
		// The two entries become the single-choice list, with the first one preselected. The OK
		// handler below never reads which entry was picked.
		String[] fext={m_main.getString(R.string.str_inscribe),m_main.getString(R.string.str_outscribe)};
		final View dialogviewp=LayoutInflater.from(m_main).inflate(R.layout.ploygondlg,null);
		AlertDialog dlgp=new AlertDialog.Builder(m_main)
		.setTitle(m_main.getString(R.string.str_create_polygon))
		.setView(dialogviewp)
		.setSingleChoiceItems(fext, 0,new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
								
			}
		})
		.setPositiveButton(m_main.getString(R.string.str_selete_centerPt), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The size field in this layout has the same id as the one in the text dialog.
				EditText content=(EditText)dialogviewp.findViewById(R.id.textsizevalue);	
				String str1=  content.getText().toString();
				if(!is_input_ok(content))
					return;
				// Parsed as a whole number and then widened, so "6" reaches the tool as 6.0.
				double size=Integer.parseInt(str1);
				MdrawLib.mdrawSettool(-234, "",size);
			}
		})
		.setNegativeButton(m_main.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {						
			}
		})
		.create();
	    	dlgp.show();
	}
	
	
	/**
	 * Lists every layer returned for id -4 with its name, line type, lock, color, visibility and
	 * width. Edits are made in memory on the beans, and the OK button writes every row back to its
	 * layer by list position. The add button opens dlgNeworEditLayer, which appends to the same
	 * bean list and adapter.
	 */
	public void myLayerSetting() {		
		LayoutInflater factory = LayoutInflater.from(m_main);
		final LinearLayout dialogview = (LinearLayout)factory.inflate(R.layout.dlg_layer, null);
		Button myok = (Button)dialogview.findViewById(R.id.button_ok);
		Button mycancel = (Button)dialogview.findViewById(R.id.button_cancel);
		Button myadd = (Button)dialogview.findViewById(R.id.button_add);
		ListView mylist = (ListView)dialogview.findViewById(R.id.list_layer);

		List<LayerInfoBeen> beans = new ArrayList<LayerInfoBeen>();
		int count = 0;
		// A null array is treated as having no layers, so count stays 0 and the list is shown
		// empty.
		int[] layer_list = MdrawLib.mdrawGetObjectIDArray(-4, 0, "");
		if (layer_list != null)
			count = layer_list.length;
	
		//取当前图层名
		String current_name="";
	    int current_id=MdrawLib.mdrawGetCurrentLayerID();
	    // Both the byte-to-string decoding with the "ucs4" charset and mdrawGetObjectStringEx can
	    // throw UnsupportedEncodingException. The catch at the end turns it into an unchecked
	    // exception, so the dialog is not shown.
	    try {
			// Ids of zero or below leave current_name empty. In that case a row is marked current
			// only if its own name is also empty.
			if(current_id>0)
				current_name=new String(MdrawLib.mdrawGetObjectString(current_id, -310, ""),"ucs4");
			for (int i = 0; i < count; i++) {
				int layer_id =layer_list[i];
				//取图层名
				String layer_name;
				layer_name = MdrawLib.mdrawGetObjectStringEx(layer_id, -310, "");
				//取线型
				String ltype_name;
				ltype_name = MdrawLib.mdrawGetObjectStringEx(layer_id, -322, "");
				//取是否锁定
				int islock = MdrawLib.mdrawGetObjectLong(layer_id, -253, 0);
				//取颜色
				int color=  MdrawLib.mdrawGetObjectLong(layer_id, -251,0);
					
				// Sets the alpha byte before comparing with Color.BLACK, which is opaque. A stored
				// 0 therefore becomes 0xff000000 and is drawn as white on the list background.
				color |= 0xff000000;
				if(color == Color.BLACK)
					color = Color.WHITE;
					
				// Swaps the red and blue bytes and keeps green and alpha. For example, 0xff123456
				// becomes 0xff563412. Because alpha is already set, the value is negative, but
				// masking before the shift keeps the result correct.
				color = (color & 0xff000000)
						| ((color & 0x00ff0000) >> 16)
						| ((color & 0x0000ff00))
						| ((color & 0x000000ff) << 16);
				boolean visiable=true;
				boolean is_current=false;
				// The match is case-insensitive, so names that differ only in letter case both
				// count as current.
				if (layer_name.equalsIgnoreCase(current_name))
					is_current=true;
				
				int current_visble=MdrawLib.mdrawGetObjectLong(layer_id, -252, 0);
				if(current_visble==0)
					visiable=false;
		
				// The width is stored as an integer in hundredths, so 30 becomes 0.30. The save
				// paths multiply by 100 and round to get back to the stored form.
				double line_width=MdrawLib.mdrawGetObjectLong(layer_id, -255, 0);
				line_width=line_width/100.0;
					
				LayerInfoBeen been=new LayerInfoBeen();
				been.setColor(color);
				been.setCurrent(is_current);
				been.setVisble(visiable);
				been.setLineType(ltype_name);
				been.setName(layer_name);
				been.setLineThickness(line_width);
				
				// Any nonzero value from the library means locked, not just 1.
				if(islock==0)
					been.setLock(false);
				else
					been.setLock(true);
				beans.add(been);			
			}
			final LayerAdapter adapter1 = new LayerAdapter(m_main);
			mylist.setAdapter(adapter1);
			mylist.setBackgroundResource(R.drawable.bg14);
			adapter1.setListItems(beans);
			adapter1.notifyDataSetChanged();		
			// The layout has its own OK, Cancel and Add buttons, so the dialog gets no builder
			// buttons. It closes only through dlg.dismiss() in those handlers.
			final Dialog dlg = new AlertDialog.Builder(m_main)			
			.setTitle(m_main.getString(R.string.str_layer_manager))
			.setView(dialogview)
			.create();		
			dlg.show();
			
			// set width for the dialog
			final WindowManager windowManager = m_main.getWindowManager();
			final Display display = windowManager.getDefaultDisplay();
			final WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
			// The width is 80% of the display width, not of the shorter side as in set_dlg_width.
			// On a 1080-pixel-wide display this gives 864.
			params.width = (int)(display.getWidth()*0.8);
			dlg.getWindow().setAttributes(params);
			
			myok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ids are fetched again, and row i is written to the i-th id. This relies
					// on the list keeping the order in which the library returned the layers.
					int[] layer_list = MdrawLib.mdrawGetObjectIDArray(-4, 0, "");
					int count=adapter1.getCount();
					for ( int i=0;i<count;i++) {
						int  layer_id = layer_list[i];
						LayerInfoBeen been=(LayerInfoBeen)adapter1.getItem(i);
						// Reverses the swap made on load, then drops alpha at 216. So a row
						// holding 0xff563412 is written as 0x123456, which is the value read
						// originally.
						int color=0xffffffff&been.getColor();
						color = (color&0xff000000)
								|((color&0x00ff0000)>>16)
								|(color&0x0000ff00)
								|((color&0x000000ff)<<16);
						color=color&0x00ffffff;
						if(been.isCurrent())
							MdrawLib.mdrawSetCurrentLayer(been.getName());
						MdrawLib.mdrawSetObjectString(layer_id, -310,been.getName());
						MdrawLib.mdrawSetObjectLong(layer_id, -251, 0, color);
						if(been.isVisble())
							MdrawLib.mdrawSetObjectLong(layer_id, -252, 0, 1);
						else
							MdrawLib.mdrawSetObjectLong(layer_id, -252, 0, 0);
						// Converts back to hundredths and rounds rather than truncates. 0.29*100
						// is 28.999999999999996 in double arithmetic, so a plain cast would store
						// 28, while Math.round stores 29.
						MdrawLib.mdrawSetObjectLong(layer_id, -255, 0, (int)Math.round(100*been.getLineThickness()));
						int int_islock = 0;
						if(been.isLock()) 
							int_islock=1;
						MdrawLib.mdrawSetObjectLong(layer_id, -253, 0, int_islock);
						// The line type is written only when the bean has one, so rows with a null
						// type leave the stored value alone.
						if(been.getLineType()!=null)
							MdrawLib.mdrawSetObjectString(layer_id, -304, been.getLineType());	
					}
					dlg.dismiss();
					// The redraw happens after every row is written, so the view reflects all the
					// changes at once.
					MyDrawActivity.redrawAll();			
				}
			});
			
			mycancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			
			myadd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					// Opens the editor in create mode, so the position argument is not used. A
					// layer the library creates is appended to beans and shown at once.
					dlgNeworEditLayer(beans, adapter1, true, 0);
				}
			});			
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unsupported   encoding   type. ");
		}
	}
	
	

	    /**
	     * Edits four numeric dimension defaults and three dimension colors. Unlike the numbers,
	     * colors are written to the library as soon as a picker confirms. Only the numbers wait
	     * for OK. Always returns 1.
	     */
	    public int dimstyle_setting_dlg()
	    {
		    LayoutInflater factory=LayoutInflater.from(m_main);
		    final View dialogview=factory.inflate(R.layout.dlg_dimstyle, null);
		    EditText edit_arrow_size=(EditText)dialogview.findViewById(R.id.edit_arrow_size);
		    EditText edit_text_size=(EditText)dialogview.findViewById(R.id.edit_text_size);
		    EditText edit_extend_fanwei=(EditText)dialogview.findViewById(R.id.edit_extend_fanwei);
		    EditText edit_extend_offset=(EditText)dialogview.findViewById(R.id.edit_extend_offset);
		    Button button_text=(Button)dialogview.findViewById(R.id.button_text);
		    Button button_line=(Button)dialogview.findViewById(R.id.button_line);
		    Button button_extend=(Button)dialogview.findViewById(R.id.button_extend_line);		    
		    // The final copies let the OK listener below reach the fields from inside the
		    // anonymous class.
		    final EditText edit_arrow_size2=edit_arrow_size;
		    final EditText edit_text_size2=edit_text_size;
		    final EditText edit_extend_fanwei2=edit_extend_fanwei;
		    final EditText edit_extend_offset2=edit_extend_offset;
		    // dimension defaults: arrow size, text size, extension range, extension offset
		    double dimasz=MdrawLib.mdrawGetDefaultReal(11);
		    double dimtxt=MdrawLib.mdrawGetDefaultReal(25);
		    double dimexe=MdrawLib.mdrawGetDefaultReal(15);
		    double dimexo=MdrawLib.mdrawGetDefaultReal(16);
		    setText(edit_arrow_size, Double.toString(dimasz));
		    setText(edit_text_size, Double.toString(dimtxt));
		    setText(edit_extend_fanwei, Double.toString(dimexe));
		    setText(edit_extend_offset, Double.toString(dimexo));
		    // Reads the colors in library byte order. Each is converted with get_java_color before
		    // it is used as an Android background color.
		    int text_color=MdrawLib.mdrawGetDefaultLong(9);
		    int line_color=MdrawLib.mdrawGetDefaultLong(8);		    
		    int extend_color=MdrawLib.mdrawGetDefaultLong(11);
		    text_color = get_java_color(text_color);
		    button_text.setBackgroundColor(text_color);
		    // A black background gets white label text and any other color gets black text. The
		    // same rule is applied again whenever a picker returns a color.
		    if(text_color!=Color.BLACK)
		    {
		    	button_text.setTextColor(Color.BLACK);
		    }
		    else
		    {
		    	 button_text.setTextColor(Color.WHITE);
		    }
		    line_color = get_java_color(line_color);
		    if(line_color!=Color.BLACK)
		    {
		    	button_line.setTextColor(Color.BLACK);
		    }
		    else
		    {
		    	button_line.setTextColor(Color.WHITE);
		    }
		    button_line.setBackgroundColor( line_color);
		 
		    extend_color = get_java_color(extend_color);
		    if(Color.BLACK!=extend_color)
		    {
		    	button_extend.setTextColor(Color.BLACK);
		    }
		    else
		    {
		    	button_extend.setTextColor(Color.WHITE);
		    }
		    button_extend.setBackgroundColor(extend_color);
		   // Captured once here, so each picker opens at the color read when this dialog was
		   // built, even after a color has been changed in this session.
		   final int text=text_color;
		   final int line=line_color;
		   final int extend=extend_color;

		    button_text.setOnClickListener(new View.OnClickListener() {							
			public void onClick(View v) 
				{					
				ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() { 		
				public void colorChanged(int color, boolean isok) { 								
						if(isok)
						{							
							// Sets alpha before comparing with Color.BLACK, so a picker result of
							// plain 0 is still treated as black.
							color=color|0xff000000;
							button_text.setBackgroundColor(color);
							if(Color.BLACK!=color)
							{
						    	button_text.setTextColor(Color.BLACK);
						    }
						    else
						    {
						    	button_text.setTextColor(Color.WHITE);
						    }
							// get_java_color is its own inverse on the three color bytes, so it
							// also turns the picker color back into library order. The alpha byte
							// stays set in the stored value.
							int my_color=get_java_color(color);
							MdrawLib.mdrawSetDefaultLong(9, my_color);
						} 
					} 
				}; 			
				new ColorPickerDialog(m_main,listener,text).show(); 				}
			}
		    );
		    
		    button_line.setOnClickListener(new View.OnClickListener() {								
					public void onClick(View v) 
					{					
					ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() { 		
					public void colorChanged(int color, boolean isok) { 								
							if(isok)
							{							
								color=color|0xff000000;
								button_line.setBackgroundColor(color);
								if(Color.BLACK!=color)
								{
							    	button_line.setTextColor(Color.BLACK);
							    }
							    else
							    {
							    	button_line.setTextColor(Color.WHITE);
							    }
								int my_color=get_java_color(color);
								// Uses the same pattern as the text color, stored under default 8.
								MdrawLib.mdrawSetDefaultLong(8, my_color);
							} 
						} 
					}; 								
					new ColorPickerDialog(m_main,listener,line).show(); 					}
				}
			    );
		    
		    
		    button_extend.setOnClickListener(new View.OnClickListener() {
					
				public void onClick(View v) 
				{
					
				ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() { 
						
				public void colorChanged(int color, boolean isok) { 
								
						if(isok)
						{																				
							color=color|0xff000000;
							button_extend.setBackgroundColor(color);
							if(Color.BLACK!=color)
							{
						    	button_extend.setTextColor(Color.BLACK);
						    }
						    else
						    {
						    	button_extend.setTextColor(Color.WHITE);
						    }
							int my_color=get_java_color(color);
							// Uses the same pattern as the text color, stored under default 11.
							MdrawLib.mdrawSetDefaultLong(11, my_color);
						} 
					} 
				}; 			
				new ColorPickerDialog(m_main,listener,extend).show(); 				}
			    }
			    );
		    

		    // Wraps the layout in a ScrollView so all the fields stay reachable on short screens.
		    ScrollView sview = new ScrollView(m_main);		    
		    sview.addView(dialogview); 
		    final AlertDialog dlg=new AlertDialog.Builder(m_main)
		    .setView(sview)
		    .setTitle(m_main.getString(R.string.str_dim_style))
		    .setPositiveButton(m_main.getString(R.string.str_ok),
		    		new DialogInterface.OnClickListener() {
		    	
				public void onClick(DialogInterface dialog, int which)
				{
					// Every value starts at 0. An empty or sign-only field keeps the arrow and
					// text sizes unchanged, because of the checks below, but the range and offset
					// are written as 0.
					double arrow_size=0.0f;
					double text_size=0.0f;
					double fanwei=0.0f;
					double offset=0.0f;
					if(is_input_ok(edit_arrow_size2))
						arrow_size=Double.parseDouble(edit_arrow_size2.getText().toString());
					if(is_input_ok(edit_text_size2))
						text_size=Double.parseDouble(edit_text_size2.getText().toString());
					if(is_input_ok(edit_extend_fanwei2))
						fanwei=Double.parseDouble(edit_extend_fanwei2.getText().toString());
					if(is_input_ok(edit_extend_offset2))
						offset=Double.parseDouble(edit_extend_offset2.getText().toString());
					// Arrow and text sizes are saved only when strictly positive, so entering 0 or
					// -3 keeps the previous default.
					if(arrow_size>0.0f)
						MdrawLib.mdrawSetDefaultReal(11, arrow_size);
					if(text_size>0.0f)
						MdrawLib.mdrawSetDefaultReal(25, text_size);
					// Range and offset are stored as absolute values, so an entry of -2 is saved
					// as 2.
					MdrawLib.mdrawSetDefaultReal(15, Math.abs(fanwei));
					MdrawLib.mdrawSetDefaultReal(16, Math.abs(offset));
				}
			}).setNegativeButton(m_main.getString(R.string.str_cancel), 
					new DialogInterface.OnClickListener() {
						
				public void onClick(DialogInterface dialog, int which) 
				{			        				
				}
			}).create();
		    dlg.show();
		    // Called after show(). The width is 80% of the shorter screen side.
		    set_dlg_width(dlg,0.80);
		    return 1;
	    }
	    

		/**
		 * Creates a new layer when neworedit is true. Otherwise it edits the bean at position.
		 * Both paths update beans and the adapter shared with myLayerSetting. The color is read
		 * from m_main.mLayerColor, which this method resets and seeds, and which the picker is
		 * given the activity as its listener for.
		 */
		public void dlgNeworEditLayer(final List<LayerInfoBeen> beans1,final LayerAdapter adapter11,
				final boolean neworedit,	final int position) {
			
			
			final List<LayerInfoBeen> beans = beans1;
			final LayerAdapter adapter1 = adapter11;
			final boolean ornew = neworedit;
	
			// In create mode there is no bean, and every use of current_been below is reached only
			// in edit mode.
			final LayerInfoBeen current_been = ornew ? null : beans.get(position);
			final int pos = position;
			
			LayoutInflater factory = LayoutInflater.from(m_main);
			final RelativeLayout dialogview = (RelativeLayout)factory.inflate(R.layout.dlg_edit_layer, null);
			final EditText layer_name = (EditText)dialogview.findViewById(R.id.edit_layer_name);
			final EditText line_width = (EditText)dialogview.findViewById(R.id.edit_layer_width);
			final Button button_color=(Button)dialogview.findViewById(R.id.button_color);
			
			// -1 is 0xffffffff, which is opaque white. A new layer whose color was never picked is
			// created with library color 0xffffff.
			m_main.mLayerColor = -1;
			if( !ornew ) {
				m_main.mLayerColor = current_been.getColor();
				button_color.setBackgroundColor(m_main.mLayerColor);
				setText(layer_name, current_been.getName());
				setText(line_width,  String.valueOf(current_been.getLineThickness()));
			}
			else 
			{
				// A new layer starts with the text "0.30". If it is kept, the layer is stored with
				// width value 30.
				setText(line_width,  "0.30");
			}
			button_color.setOnClickListener(new Button.OnClickListener(){   
				public void onClick(View v){  			    	
				MyDrawActivity.color_button = button_color;
				ColorPickerDialog d = new ColorPickerDialog(m_main, m_main, m_main.mLayerColor);   
				d.show();		    	   
				}   
				});
				
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(m_main,android.R.layout.simple_spinner_item,MyDrawActivity.str_ltype);			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			ScrollView sview = new ScrollView(m_main);
			sview.addView(dialogview); 
			Dialog dlg=new AlertDialog.Builder(m_main)	
			.setTitle(R.string.string_layer_edit)
			.setView(sview)
			 .setNegativeButton(m_main.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {			        				
					}
				})
			.setPositiveButton(m_main.getString(R.string.str_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						
						// Parsed as a float and widened. "0.3" becomes 0.30000001192092896, and
						// 100 times that rounds to 30. A field that fails is_input_ok leaves the
						// width at 0.
						double width = 0.0f;
						if(is_input_ok(line_width))
							width = Float.parseFloat(line_width.getText().toString());
						
						if(ornew)
						{	
							// Only emptiness is checked here, so a width field holding "-" passes
							// and the layer gets width 0.
							if(layer_name.getText().toString().length() > 0 && line_width.getText().toString().length() > 0)
							{
								int color = m_main.mLayerColor;
								color=color&0xffffffff;
								color &=0x00ffffffff;
								color = (color & 0xff000000)
										| ((color & 0x00ff0000) >> 16)
										| ((color & 0x0000ff00))
										| ((color & 0x000000ff) << 16);
								int my_color=color&0x00ffffff;
								// Uses the same red/blue swap and alpha drop as the layer
								// manager's save path. The bean is added only when the library
								// returns 1, so a failed create leaves the list unchanged.
								if(MdrawLib.mdrawCreateLayer(layer_name.getText().toString(), "", 
										my_color, (int)Math.round(100*width), 1)==1)
								{
									LayerInfoBeen been=new LayerInfoBeen();
									been.setColor(m_main.mLayerColor);
									been.setCurrent(false);
									been.setVisble(true);		
									been.setName(layer_name.getText().toString());
									been.setLineThickness(width);	
									beans.add(been);
									adapter1.setListItems(beans);
									adapter1.notifyDataSetChanged();
								}	
							}
						}
						else
						{
							if(layer_name.getText().toString().length() > 0 && line_width.getText().toString().length() > 0)
							{
								// The bean keeps the Android-order color for display. The swapped,
								// alpha-free value goes to the library below.
								current_been.setColor(m_main.mLayerColor);
								current_been.setName(layer_name.getText().toString());
								current_been.setLineThickness(width);
								adapter1.notifyDataSetChanged();	
								// As in myLayerSetting, the layer is found by its position in a
								// freshly fetched id array. This needs the row order to match the
								// library's order.
								int[] layer_list = MdrawLib.mdrawGetObjectIDArray(-4, 0, "");
							
								int layer_id =layer_list[pos];
								int color = m_main.mLayerColor;
								color=color&0xffffffff;
								color &=0x00ffffffff;
								color = (color & 0xff000000)
										| ((color & 0x00ff0000) >> 16)
										| ((color & 0x0000ff00))
										| ((color & 0x000000ff) << 16);
								color=color&0x00ffffff;
								
								MdrawLib.mdrawSetObjectString(layer_id, -310, current_been.getName());
								MdrawLib.mdrawSetObjectLong(layer_id, -251, 0, color);
								MdrawLib.mdrawSetObjectLong(layer_id, -255, 0, (int)Math.round(100*current_been.getLineThickness()));
							}
						}
					}
				}).create();
			dlg.show(); 			
			// Called after show(). The width is the full length of the shorter screen side.
			set_dlg_width(dlg,1.00);
		}
		
		/**
		 * Lists the line types returned for id -9 and marks the one whose name matches the text of
		 * ltypeview. Each row bean keeps the dialog, that text view and the layer bean. The OK and
		 * Cancel buttons only dismiss the dialog, and this method itself writes nothing to the
		 * library.
		 */
		public void DlgLineType(final TextView ltypeview, final LayerInfoBeen laybeen)
		{
			LayoutInflater factory = LayoutInflater.from(m_main);
			final LinearLayout dialogview = (LinearLayout)factory.inflate(R.layout.dlg_line_type, null);
			final ListView mylist = (ListView)dialogview.findViewById(R.id.list_line_type);
			Button myok = (Button)dialogview.findViewById(R.id.ltype_button_ok);
			Button mycancel = (Button)dialogview.findViewById(R.id.ltype_button_cancel);
		
			List<LtypeInfoBeen> beans = new ArrayList<LtypeInfoBeen>();
			int[] ltype_list = MdrawLib.mdrawGetObjectIDArray(-9, 0, "");
			// With no line types, the method returns before building any dialog.
			if(ltype_list==null)
				return;	
			final int count=ltype_list.length;
			final Dialog dlg= new AlertDialog.Builder(m_main) 
			.setTitle(m_main.getString(R.string.str_line_style)) 
			.setView(dialogview)	
			.create();	
			// Shown before the list is filled. The rows appear once the adapter is set below.
			dlg.show();	
			// The catch is legal only because mdrawGetObjectStringEx declares
			// UnsupportedEncodingException. It is rethrown unchecked.
			try{
				String cur_ltype_name=(String)ltypeview.getText();
				for(int i=0;i<count;i++)
				{
					int ltype_id=ltype_list[i];
					String ltype_name= MdrawLib.mdrawGetObjectStringEx(ltype_id, -304, "");
					String ltype_dec=MdrawLib.mdrawGetObjectStringEx(ltype_id, -305, "");
					LtypeInfoBeen been=new LtypeInfoBeen();
					been.setName(ltype_name);
					
					been.main_dlg=dlg;
					been.text_view=ltypeview;
					been.layer_been=laybeen;
					
					// Null, "bylayer" and "byblock" get a solid underscore line as their
					// description instead of the library's text. The null test must come first so
					// that the equalsIgnoreCase calls never run on null.
					if((ltype_name==null)||(ltype_name.equalsIgnoreCase("bylayer"))||(ltype_name.equalsIgnoreCase("byblock")))
						been.setDesc("_______________");
					else
						been.setDesc(ltype_dec);
					// equalsIgnoreCase returns false for a null argument, so a row with a null
					// name is never marked current.
					if(cur_ltype_name.equalsIgnoreCase(ltype_name))
						been.isCurrent(true);					
					beans.add(been);
				}
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unsupported   encoding   type. ");
			}
			final LtypeAdapter adapter1 = new LtypeAdapter(m_main);
			mylist.setAdapter(adapter1);
			mylist.setBackgroundResource(R.drawable.bg14);			
			adapter1.setListItems(beans);
			adapter1.notifyDataSetChanged();		
			
			// set width for the dialog
			final WindowManager windowManager = m_main.getWindowManager();
			final Display display = windowManager.getDefaultDisplay();
			final WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
			// 60% of the display width. On a 1080-pixel display this gives 648.
			params.width = (int)(display.getWidth()*0.6);
			dlg.getWindow().setAttributes(params);

			myok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					dlg.dismiss();			
				}
			});
			
			mycancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}

		/**
		 * Returns true when the count for id -2 is at least 1. Otherwise it shows a short toast
		 * and returns false, and every tool dialog below that calls it opens only on true.
		 */
		public boolean is_have_select_obj()
		{
			boolean has_select=false;
			 int selcount=MdrawLib.mdrawGetObjectCount(-2, 0);
			 if(selcount<1)
			 {
					Toast.makeText(m_main.getBaseContext(), 
							m_main.getString(R.string.res_select_obj), 
							Toast.LENGTH_SHORT).show();
				}
			else
			{
				has_select=true;
			}
			 return has_select;
		}

		//偏移对话框
		public void offset_tool_dlg()	
		{
			if(is_have_select_obj())
			{
				// The dialog has three check boxes. fsel[0] and fsel[1] are passed to the offset
				// call, and fsel[2] flips the sign of the distance. fsel is updated in place by
				// the multi-choice listener.
				String[] fext=m_main.getResources().getStringArray(R.array.res_offerArr);
				boolean[] fsel=new boolean[3];
				View dialogview=LayoutInflater.from(m_main).inflate(R.layout.offsetdlg,null);
				final EditText content=(EditText)dialogview.findViewById(R.id.offsetvalue);	
				int selcount=MdrawLib.mdrawGetObjectCount(-2, 0);		
                String selstr=m_main.getString(R.string.res_selected)+Integer.toString(selcount)+m_main.getString(R.string.res_obj_num);				
				// Used below as a divisor that converts the typed distance. A value of 0 skips the
				// division.
				double scale=MdrawLib.mdrawGetDefaultReal(18);
				AlertDialog dlg=new AlertDialog.Builder(m_main)				
				.setTitle(m_main.getString(R.string.res_offer)+selstr)
				.setView(dialogview)
				.setMultiChoiceItems(fext, fsel, new DialogInterface.OnMultiChoiceClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						fsel[which] = isChecked;
					}
				})
				.setPositiveButton(m_main.getString(R.string.str_create), new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						String str1=  content.getText().toString();
						// Returning here still closes the dialog, because AlertDialog buttons
						// dismiss after their listener runs. Invalid input simply cancels the
						// offset without resetting the tool.
						if(!is_input_ok(content))
							return;
						double size=Double.parseDouble(str1);
						// Example: typing 10 with the third box checked and a scale of 2 gives
						// -10, then -5, which is the value passed to mdrawOffsetObject.
						if(fsel[2])
						{
							size*=-1;
						}
						if(scale!=0)
						{
							size/=scale;
						}
						// Resets the tool before the offset, then clears the selection and
						// redraws, which returns the view to its idle state.
						MdrawLib.mdrawSettool(-100, "",1.0);
						MdrawLib.mdrawOffsetObject(-2, size, fsel[0], fsel[1], false);
						MdrawLib.mdrawClearSelection();
						MdrawView.redrawAll();
					}
				})
				.setNegativeButton(m_main.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel also resets the tool and drops the selection, so the selected
						// objects are not kept for the next command.
						MdrawLib.mdrawSettool(-100, "",1.0);
						MdrawLib.mdrawClearSelection();
						MdrawView.redrawAll();
					}
				})
				.create();
				
				Window window = dlg.getWindow();
			    WindowManager.LayoutParams lp = window.getAttributes();
				//透明度
			    lp.alpha = m_alpha;
			    window.setAttributes(lp);
				dlg.show();
				// 40% of the shorter screen side, applied after show().
				set_dlg_width(dlg,0.40);
			}

		}
		
		/**
		 * Uses the layout's own buttons instead of AlertDialog buttons, so invalid input returns
		 * and leaves the dialog open for correction. Only a successful array or Exit closes it.
		 */
		void rectarray_tool_dlg()
		{
			if(is_have_select_obj())
			{
				double scale=MdrawLib.mdrawGetDefaultReal(18);
				View dialogview=LayoutInflater.from(m_main).inflate(R.layout.rectarraydlg,null);
				Button okbut=(Button)dialogview.findViewById(R.id.rectarrayok);
				Button exitbut=(Button)dialogview.findViewById(R.id.rectarrayexit);
				final EditText erowsize=(EditText)dialogview.findViewById(R.id.rowsize);
				// Moves the cursor to the end of any preset text in each field.
				erowsize.setSelection(erowsize.getText().length());
				final EditText erowval=(EditText)dialogview.findViewById(R.id.rowval);
				erowval.setSelection(erowval.getText().length());
				final EditText erowang=(EditText)dialogview.findViewById(R.id.rowang);
				erowang.setSelection(erowang.getText().length());
				final EditText ecolsize=(EditText)dialogview.findViewById(R.id.colsize);
				ecolsize.setSelection(ecolsize.getText().length());
				final EditText ecolval=(EditText)dialogview.findViewById(R.id.colval);
				ecolval.setSelection(ecolval.getText().length());
				final EditText ecolang=(EditText)dialogview.findViewById(R.id.colang);
				ecolang.setSelection(ecolang.getText().length());
				int selcount=MdrawLib.mdrawGetObjectCount(-2, 0);		
                String selstr=m_main.getString(R.string.res_selected)+Integer.toString(selcount)+m_main.getString(R.string.res_obj_num);				
				final AlertDialog dlg=new AlertDialog.Builder(m_main)				
				.setTitle(m_main.getString(R.string.res_rectarray)+selstr)
				.setView(dialogview).create();
				exitbut.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						dlg.dismiss();
						MdrawLib.mdrawSettool(-100, "",1.0);
						MdrawLib.mdrawClearSelection();
						MdrawView.redrawAll();
					}}
				);
				
				okbut.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						// All six fields must pass before anything is parsed. A single empty or
						// sign-only field blocks the whole array.
						if(!is_input_ok(erowsize) || !is_input_ok(erowval) || !is_input_ok(erowang)
								|| !is_input_ok(ecolsize) || !is_input_ok(ecolval) || !is_input_ok(ecolang))
							return;
						// Row and column counts are parsed as integers. The spacings and angles
						// are parsed as doubles.
						int rowsize=Integer.parseInt(erowsize.getText().toString());
						double rowval=Double.parseDouble(erowval.getText().toString());
						double rowang=Double.parseDouble(erowang.getText().toString());
						int colsize=Integer.parseInt(ecolsize.getText().toString());
						double colval=Double.parseDouble(ecolval.getText().toString());
						double colang=Double.parseDouble(ecolang.getText().toString());
						// Only the spacings are divided by the scale. Angles and counts are
						// unaffected.
						if(scale!=0)
						{
							rowval/=scale;
							colval/=scale;
						}
						// A count of zero or less leaves the dialog open with nothing drawn.
						if(rowsize<1 || colsize<1)
							return;
						// Angles are typed in degrees and converted to radians. 90 becomes
						// 90/180*π = π/2.
						MdrawLib.mdrawRectArray(-2, rowsize, colsize, rowval, colval, rowang/180*Math.PI, colang/180*Math.PI,false);
						dlg.dismiss();
						MdrawLib.mdrawSettool(-100, "",1.0);
						MdrawLib.mdrawClearSelection();
						MdrawView.redrawAll();
					}}
				);
				Window window = dlg.getWindow();
			    WindowManager.LayoutParams lp = window.getAttributes();
			    //透明度
			    lp.alpha = m_alpha;
			    window.setAttributes(lp);
				dlg.show();
				set_dlg_width(dlg,0.80);
			}
		}

		
		//环形阵列
	   public void cirarray_tool_dlg()
		{
			// The dialog opens only when something is selected. The count prompt then hands off to
			// the tool, which waits for the center point.
			if(is_have_select_obj()==false)
				return;
			View dialogview=LayoutInflater.from(m_main).inflate(R.layout.cirarraydlg,null);
			final EditText content=(EditText)dialogview.findViewById(R.id.arraycount);		
			int selcount=MdrawLib.mdrawGetObjectCount(-2, 0);
			String selstr=m_main.getString(R.string.res_selected)+Integer.toString(selcount)+m_main.getString(R.string.res_obj_num);				
			AlertDialog dlg=new AlertDialog.Builder(m_main)				
			.setTitle(m_main.getString(R.string.res_cirarray)+selstr)
			.setView(dialogview)
			.setPositiveButton(m_main.getString(R.string.res_select_cirCenter), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					String str1=  content.getText().toString();
					if(!is_input_ok(content))
						return;
					// The count is parsed as an integer and widened to the tool's double argument.
					MdrawLib.mdrawSettool(-305, "",Integer.parseInt(str1));
				}
			})
			.setNegativeButton(m_main.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					// Cancel resets the tool but, unlike the offset dialog, leaves the selection
					// in place.
					MdrawLib.mdrawSettool(-100, "",1.0);
				}
			})
			.create();
			Window window = dlg.getWindow();
		    WindowManager.LayoutParams lp = window.getAttributes();
		    //透明度
		    lp.alpha = m_alpha;
		    window.setAttributes(lp);
			dlg.show();	
			set_dlg_width(dlg,0.40);
		}
	   
	   //颜色设置对话框
		public void color_set_dlg()	
		{
			final View dialogview=LayoutInflater.from(m_main).inflate(R.layout.dlg_color_set,null);
			
			//当前颜色设置
			final RadioButton curradbut1 = (RadioButton) dialogview.findViewById(R.id.curColorradioButton1);
			final RadioButton curradbut2 = (RadioButton) dialogview.findViewById(R.id.curColorradioButton2);
			final Button curbut = (Button) dialogview.findViewById(R.id.curColorbutton1);	
			
			//选择对象颜色
			final RadioButton selradbut1 = (RadioButton) dialogview.findViewById(R.id.selColorradioButton1);
			final RadioButton selradbut2 = (RadioButton) dialogview.findViewById(R.id.selColorradioButton2);
			final Button selbut = (Button) dialogview.findViewById(R.id.selColorbutton2);		
			
			curbut.setOnClickListener(new View.OnClickListener() {
								
				public void onClick(View v) 
				{	
				ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() { 
						
				     public void colorChanged(int color, boolean isok) { 
								
						if(isok)
						{
							// Converts from picker order to library order and removes alpha.
							// 0xff00ff00 becomes 0x00ff00.
							int my_color = get_java_color(color)&0x00ffffff;
							MdrawLib.mdrawSetDefaultLong(1, my_color);
							curbut.setBackgroundColor(color);			
						} 
					} 
				}; 				
				// Read when the button is clicked, so the picker opens at the stored color, not at
				// the button's background.
				int cur_clolor=MdrawLib.mdrawGetDefaultLong(1);	
				cur_clolor = get_java_color(cur_clolor);
				new ColorPickerDialog(m_main,listener,cur_clolor).show(); 
				}
			}
		    );
			
			selbut.setOnClickListener(new View.OnClickListener() {
								
				public void onClick(View v)
				{					
					final ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() { 
						
					     public void colorChanged(int color, boolean isok) { 
							if(isok)
							{								
								int my_color = get_java_color(color)&0x00ffffff;
								// Writes the color to property -200 of id -2 as a single call,
								// then redraws so the change shows at once.
								MdrawLib.mdrawSetObjectLong(-2, -200, 0, my_color);	
								selbut.setBackgroundColor(color);
								MdrawView.redrawAll();
							} 
						} 
					}; 	
					
					// Takes the first id only. This button is enabled only when the selection
					// count was above 0 when the dialog was built, which is when objs[0] exists.
					int[] objs=MdrawLib.mdrawGetObjectIDArray( -2, 0, "");
					int cur_clolor=MdrawLib.mdrawGetObjectLong(objs[0], -200, 0);
					cur_clolor = get_java_color(cur_clolor);
					new ColorPickerDialog(m_main,listener,cur_clolor).show(); 
				}
			}
		    );
			
			// current color taken from the current layer
			View.OnClickListener cur_listener1=new View.OnClickListener() {
				
				public void onClick(View v) {
					// Each radio listener clears its partner by hand, which keeps exactly one of
					// the pair checked.
					curradbut2.setChecked(false);
					curbut.setEnabled(false);
					
					int my_color=MdrawLib.mdrawGetObjectLong(-18, -251, 0);
					my_color=get_java_color(my_color);
					
					curbut.setBackgroundColor(my_color);
					// Stores flag 62 as 1. Reopening the dialog reads this flag at 952 to decide
					// which radio button starts checked.
					MdrawLib.mdrawSetDefaultLong(62,1);
				}
			};
			curradbut1.setOnClickListener(cur_listener1);
			
			// current color set by index
			View.OnClickListener cur_listener2=new View.OnClickListener() {	
				public void onClick(View v) {
					curradbut1.setChecked(false);
					curbut.setEnabled(true);	
					int cur_clolor=MdrawLib.mdrawGetDefaultLong(1);	
					curbut.setBackgroundColor(get_java_color(cur_clolor));
					// Stores flag 62 as 0, and the button again shows default 1.
					MdrawLib.mdrawSetDefaultLong(62,0);
				}
			};
			curradbut2.setOnClickListener(cur_listener2);
			
			
			View.OnClickListener sel_listener1=new View.OnClickListener() {
				
				public void onClick(View v) {
					selradbut2.setChecked(false);
					// Only disables the color button. Nothing is written to the library for this
					// choice.
					selbut.setEnabled(false);
				}
			};
			selradbut1.setOnClickListener(sel_listener1);
			
			View.OnClickListener sel_listener2=new View.OnClickListener() {
				
				public void onClick(View v) {
					selradbut1.setChecked(false);
					selbut.setEnabled(true);
				}
			};
			selradbut2.setOnClickListener(sel_listener2);
			
			
			AlertDialog dlg=new AlertDialog.Builder(m_main)
			.setTitle(m_main.getString(R.string.str_change_color))
			.setView(dialogview)
			.setPositiveButton(m_main.getString(R.string.str_ok), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {							
				}
			})
			.setNegativeButton(m_main.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			})
			.create();
			
			Window window = dlg.getWindow();
		    WindowManager.LayoutParams lp = window.getAttributes();
		    //透明度
		    lp.alpha = m_alpha;
		    window.setAttributes(lp);
		    
			dlg.show();		
		
			
			// The initial radio state and button color are set after show(). This follows the same
			// two branches as the radio listeners, but without writing flag 62.
			int bycolor=MdrawLib.mdrawGetDefaultLong(62);	
			if(bycolor==0)
			{
				int cur_clolor=MdrawLib.mdrawGetDefaultLong(1);	
				curbut.setBackgroundColor(get_java_color(cur_clolor));
				curradbut2.setChecked(true);
			}
			else
			{
				int my_color=MdrawLib.mdrawGetObjectLong(-18, -251, 0);
				my_color=get_java_color(my_color);
				curbut.setBackgroundColor(my_color);
				curradbut1.setChecked(true);
			}		
			int selsize=MdrawLib.mdrawGetObjectCount(-2, 0);			
			if(selsize>0)
			{				
			   // With more than one object selected, the button's label changes, but its color
			   // still comes from the first object only.
			   if(selsize>1)
			   {
				   selbut.setText(m_main.getString(R.string.str_element));
			   }
			    int[] objs=MdrawLib.mdrawGetObjectIDArray( -2, 0, "");
				int cur_clolor=MdrawLib.mdrawGetObjectLong(objs[0], -200, 0);			
				selbut.setBackgroundColor(get_java_color(cur_clolor));
				selradbut2.setChecked(true);
			}
			else
			{
				// With no selection, both selection radio buttons and the button are disabled, so
				// the code that indexes objs[0] cannot run.
				selradbut1.setEnabled(false);
				selradbut2.setEnabled(false);
				selbut.setEnabled(false);
			}
			set_dlg_width(dlg,0.60);
		}
		
		
		
		/**
		 * Scales the selection about the first two values of mdrawGetToolPts, used as x and y.
		 * Radio 1 uses one factor for both axes, and radio 2 takes separate x and y factors. The
		 * layout's own buttons keep the dialog open on invalid input.
		 */
		public void scale_tool_dlg()
		{
			LayoutInflater factory=LayoutInflater.from(m_main);
			View dialogview=factory.inflate(R.layout.scaledlg, null);
			Button okbut=(Button)dialogview.findViewById(R.id.scaletoolok);
			Button exitbut=(Button)dialogview.findViewById(R.id.scaletoolexit);
			final RadioButton radbut1=(RadioButton)dialogview.findViewById(R.id.scaletoolradbut1);
			final RadioButton radbut2=(RadioButton)dialogview.findViewById(R.id.scaletoolradbut2);
			final EditText escaleval= (EditText)dialogview.findViewById(R.id.scaleval);
			final EditText escalexval= (EditText)dialogview.findViewById(R.id.scalexval);
			final EditText escaleyval= (EditText)dialogview.findViewById(R.id.scaleyval);			
			radbut1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					radbut2.setChecked(false);
					escaleval.setEnabled(true);
					escalexval.setEnabled(false);
					escaleyval.setEnabled(false);		
				}
			});
			radbut2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					radbut1.setChecked(false);
					escaleval.setEnabled(false);
					escalexval.setEnabled(true);
					escaleyval.setEnabled(true);	
				}
			});
			AlertDialog dlg=new AlertDialog.Builder(m_main)
			.setTitle(m_main.getString(R.string.str_scale_title))
			.setView(dialogview)
			.create();			
			final AlertDialog dlg2=dlg;
			
			exitbut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					dlg2.dismiss();		
					MdrawView.redrawAll();
				}
			});
			
			okbut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {				
			    // Read when OK is pressed. The base point is the tool's current point at that
			    // moment, not when the dialog opened.
			    double[] pts=MdrawLib.mdrawGetToolPts();
				if(radbut1.isChecked())
				{
					if(!is_input_ok(escaleval))
						return;
					final double scaleval=Double.parseDouble(escaleval.getText().toString());
					// The Begin and End calls wrap the scale, and the redraw comes after End.
					MdrawLib.mdrawModifyBegin("");
					MdrawLib.mdrawScaleObject(-2, pts[0], pts[1], scaleval,scaleval);
					MdrawLib.mdrawModifyEnd();
					MdrawView.redrawAll();
				}
				else
				{
					if(!is_input_ok(escalexval) ||  !is_input_ok(escaleyval) )
						return;	
					final double scalexval=Double.parseDouble(escalexval.getText().toString());
					final double scaleyval=Double.parseDouble(escaleyval.getText().toString());
					MdrawLib.mdrawModifyBegin("");
					MdrawLib.mdrawScaleObject(-2, pts[0], pts[1], scalexval,scaleyval);
					MdrawLib.mdrawModifyEnd();
					MdrawView.redrawAll();
				}			
				dlg2.dismiss();
				}
			});
			
			Window window = dlg.getWindow();
		    WindowManager.LayoutParams lp = window.getAttributes();
		    //透明度
		    lp.alpha = m_alpha;
		    window.setAttributes(lp);
	
			// Sets the uniform mode before show(), matching the state that radbut1's listener
			// produces.
			radbut1.setChecked(true);
			radbut2.setChecked(false);
			escaleval.setEnabled(true);
			escalexval.setEnabled(false);
			escaleyval.setEnabled(false);
			
			
			dlg.show();
			
			set_dlg_width(dlg,0.50);
		}
		
	// swaps the red and blue bytes and forces full opacity
	public static int get_java_color(int cur_clolor)
	{
		// The -1 starting value is always overwritten on the next line. Example: 0x000000ff gives
		// green 0, red 0, alpha 0xff000000 and blue 0x00ff0000, so the result is 0xffff0000. The
		// input's top byte is always discarded.
		int mycolor=-1;
		mycolor=cur_clolor&0xff00;
		mycolor|=((cur_clolor&0xff0000)>>16);
		mycolor|=0xff000000;
		mycolor|=((cur_clolor&0xff)<<16);
		return mycolor;
	}

	/**
	 * Rejects only the empty string and the partial numbers "-", "." and "-.". Text such as "-.5"
	 * or "3" passes. None of the rejected strings contain letters, so equalsIgnoreCase behaves
	 * like equals here.
	 */
	public static boolean is_input_ok(EditText item)
	{
		if(item.getText().length() == 0
				||item.getText().toString().equalsIgnoreCase("-")
				||item.getText().toString().equalsIgnoreCase(".")
				||item.getText().toString().equalsIgnoreCase("-.")
				)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * A factor of zero or less falls back to 1.0. The width is based on the shorter screen side,
	 * so it stays the same after rotation. On a 1080×1920 screen, 0.40 gives 432. The callers here
	 * invoke it after show(), and a null dialog is ignored.
	 */
	public void set_dlg_width(Dialog dlg,double widscale)
	{
		if(widscale<=0)
			widscale=1.0;
		
		if(dlg!=null)
		{
		   WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		   int min_width=get_screen_min_width();
		   params.width=(int)(min_width*widscale); 
		   dlg.getWindow().setAttributes(params);
		}
	 }
	
	/**
	 * Does nothing if either argument is null. Otherwise it places the cursor after the new text,
	 * so typing continues at the end.
	 */
	public static void setText(final EditText edit, final String str) {
		if(edit == null || str == null)
			return;
		edit.setText(str);
		edit.setSelection(str.length());
	}
	
	/**
	 * Returns the smaller of the display's height and width in pixels, so the result is the same
	 * in portrait and landscape.
	 */
	public int get_screen_min_width()
	{
		final WindowManager windowManager = m_main.getWindowManager();
		final Display display = windowManager.getDefaultDisplay();
		int hei=display.getHeight();
		int wid=display.getWidth();
		return Math.min(hei, wid);
	}
}
