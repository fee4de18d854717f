/*
 * A custom Android View that shows a drawing rendered by MdrawLib and passes touch input to it.
 * MdrawLib's drawing lands on the static g_canvas through static primitives (setColor, drawLine,
 * drawlines, drawtext, drawimage) that share g_paint, so g_canvas must point at the right target
 * during each drawing call. onDraw picks its work from no_draw: 0 renders the whole drawing into
 * g_bitmap and keeps a snapshot, while 1, 2 and 3 reuse that snapshot for a pinch preview, a pan
 * preview, or an overlay of rubber-band output. onTouchEvent routes each event by tool id and
 * pointer count to plain event forwarding, panning, a two-finger zoom that is committed to
 * MdrawLib when the last finger lifts, or MoveScaleInsert. While a finger rests, a Handler tick
 * counter turns on a magnifier, and a long press can play media or set a base point.
 */
package com.TalleRio.Lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.Tormevex.CameraVideo.CameraVideoPreActivity;
import com.Tormevex.VKey.VisualKeyb;
import com.Tormevex.model.GMdrawContext;
import com.Tormevex.model.GlobalMsg;
import com.CymeLin.R;
import com.MiteZa.MyDrawActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * View that keeps an off-screen bitmap of the drawing and turns touches into MdrawLib events. It
 * implements Runnable so that the constructor can start a thread on run().
 */
public class MdrawView extends View implements Runnable{
	
	/* 当前绘图使用的画布，供原生库回调绘制 */
	public static Canvas g_canvas;
	/* 该处用于保留上一次的缓冲view，以用于，放大缩小，平移，等操作 ，以节省时间*/
	public static Bitmap g_bitmap = null;
	/* 缩放时用来保留以前的图像 */
	public static Bitmap g_old_bitmap = null;
	/* 获得父级Activity的引用，主要是为了播放视频及音频用的*/
	public MyDrawActivity m_main=null;
	
	
    /**
     * Shared by every static drawing method, so style, colour, width and path effect carry over
     * from one call to the next unless a method resets them.
     */
    public static Paint g_paint;
    
    // 如果有加载、装入用户的图片，也只能放在该处
    public static ArrayList<Bitmap> userImageList;


    /**
     * Dash of 3 px on and 3 px off, applied by setLineType(1).
     */
    private static final PathEffect mEffects = new DashPathEffect(new float[] {
        3, 3
    }, 0);

    /* 双点缩放平移效果使用 */
    private int down_state = 0;
    /**
     * 0 means no two-finger gesture, 2 means two fingers are down, and 1 means one finger was
     * lifted and the final ACTION_UP is still awaited. PanViewTouch2 and MoveScaleInsert drive
     * these states.
     */
    private int two_point_state = 0;
    /**
     * The init points are set on the first two-finger event and the curr points on each later one.
     * Their distance ratio and midpoint shift become the preview transform and, at the end, the
     * committed pan and zoom.
     */
    private PointF m_init_point0 = new PointF(0, 0); // 初始点0
    private PointF m_init_point1 = new PointF(0, 0); // 初始点1
    private PointF m_curr_point0 = new PointF(0, 0); // 当前点0
    private PointF m_curr_point1 = new PointF(0, 0); // 当前点1
    /**
     * Screen-pixel offset applied to the snapshot in no_draw modes 1 and 2.
     */
    private float delta_x = 0, delta_y = 0;
    private double cur_scale = 1.0; // 当前缩放尺
                                    /* 双点缩放平移效果使用 */

    /* 缓存图片使用 */
    private Canvas memcanvas=null;
    /**
     * Becomes 1 the first time onSizeChanged sees a positive width.
     */
    private int m_init=0;
    /* 缓存图片使用 */
    
    /* 放大镜显示用的镜框图片 */
    private Bitmap scaleMirrorImg01=null;
    
    /* 画块使用的数据结构 */
    private Canvas m_preview_canvas = null;
	private Bitmap m_preview_bitmap = null;

    /* 块加入或编辑的流程控制 */
    public String m_current_blkname = "";
    /**
     * 0 until the first move after m_current_blkname is set, then 1 so that the block tool is
     * selected only once. It is reset on ACTION_UP.
     */
    private int m_blk_move_count = 0;

    /* 画教鞭或本垂直度计箭头用 */
    public float myx=0, myy=0,m_angle = 135;
    /**
     * Drawing coordinates, not screen pixels. onDraw converts them with mdrawDrawingtoScreen
     * before placing the arrow.
     */
    public float m_arrow_x=0,m_arrow_y=0;
    /**
     * Set together with the arrow position when the user confirms the base-point dialog during a
     * long press.
     */
    public float m_base_x=0,m_base_y=0;
    /**
     * Field initialisers run after super(context), so getResources() is usable here.
     */
    private Bitmap m_arrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.top);
    Matrix matrix = new Matrix(); // 用来控制画图仿射
    public int m_direction=-1;
    /* 教鞭画图结束 */

    private boolean showeye = false;
    /**
     * Circle clip paths for the left and right magnifier spots. Each is built once, at first use,
     * from the view width at that moment.
     */
    private Path eyepathlt = null;
    private Path eyepathrt = null;
    /**
     * Last touch position. The magnifier centres its view on this point and uses it to decide
     * which corner to occupy.
     */
    private float mCurX = 0;
    private float mCurY = 0;
    
    // 用于长按和普通点击时的提示框
    private int g_msgflag=-1;
    /**
     * Guidance text saved when a two-finger gesture starts and shown again when it ends. It is
     * cleared after that.
     */
    private String g_msgStr="";
    /**
     * Becomes -1 once g_msgStr has been saved, so later events of the same two-finger gesture do
     * not overwrite the saved text. It goes back to 0 when the gesture ends.
     */
    private int g_premsgflag=0;
    
    // 多段线模式用
    private boolean m_polyExFlag=false;
    
    // 双击标志，双击后忽略本次触摸处理
    private boolean mdoubleClick=false;

    /**
     * Finger distance at the start of a two-finger scale in RotateObjectsTouch. A value of 0 means
     * it has not been measured yet.
     */
    private double pt_lens = 0;

    /**
     * Scale already passed to MdrawLib in this gesture. Each step sends only the ratio between the
     * new scale and this one.
     */
    private double last_scale = 1.0;
    /**
     * 0 means full redraw, 1 pinch preview, 2 pan preview, and 3 snapshot plus rubber-band output.
     * A full redraw always leaves it at 3.
     */
    private int no_draw = 0; // 用来控制是否绘制

    /* 用于平移 */
    private int down_x = 0;
    private int down_y = 0;

    /**
     * The context must be a MyDrawActivity, because it is cast to one. gestureDetector already
     * exists when the listener is attached: field initialisers run before the constructor body,
     * whatever their textual order.
     */
    public MdrawView(Context context) {
        super(context);
        
        /*添加手势响应入口*/
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return true;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				// Android calls onDoubleTapEvent for the down, move and up of the second tap, so
				// code 518 can be sent more than once per double tap. Each call carries that
				// event's coordinates.
				MdrawLib.mdrawDealEvent(518, (int) e.getX(), (int) e.getY());
				// Makes onTouchEvent ignore the same event after the detector returns.
				mdoubleClick=true;
				return true;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}
		});

        m_main = (MyDrawActivity) context;
        // Directory where GetImageByBlockName caches block previews as PNG files.
        png_path=MyDrawActivity.SYSTEM_PATH + "/cache/png/";
        // 加载缩放成的镜像
        scaleMirrorImg01=BitmapFactory.decodeResource(this.getResources(), R.drawable.smirror);
        // Clearing the shared static bitmap makes the next onDraw allocate one at this view's
        // size.
        g_bitmap = null;

        // A new list replaces any images loaded earlier, so ids used by drawimage start again from
        // 1.
        userImageList = new ArrayList<Bitmap>();

        g_paint = new Paint();
        // 字体名称取自资源
        String familyName = m_main.getResources().getString(R.string.str_familyName); 
        Typeface font = Typeface.create(familyName, Typeface.NORMAL);
        g_paint.setTypeface(font);
        
        g_paint.setAntiAlias(true);
        // Starts a thread that executes run() on this view.
        new Thread(this).start();
        
        m_init=0;
        showeye=false;
    }
	public void run() {   
	  while(Thread.currentThread().isInterrupted()) {   
         try { 
        	 Thread.sleep(100); 
         } catch (InterruptedException e) {   
             Thread.currentThread().interrupt(); 
         } 
       }   
   }

    /**
     * onDraw always lays down a base layer chosen by no_draw, then the magnifier when showeye is
     * set, then the arrow when g_bluetooth is set. The magnifier and the arrow go straight onto
     * the screen canvas and never into g_bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	 // First draw: the buffer is sized to the view, and memcanvas becomes the default target
    	 // for library drawing.
    	 if (g_bitmap == null) {
               g_bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),Bitmap.Config.ARGB_8888);
               memcanvas = new Canvas();
               g_canvas = memcanvas;
               g_canvas.setBitmap(g_bitmap);
           }

        // Full redraw: clear to black, let MdrawLib draw the scene into g_bitmap, snapshot it, and
        // copy it to the screen.
        if (no_draw == 0) {

            g_canvas.drawColor(Color.BLACK);
            MdrawLib.mdrawDraw();
            
            // 根据g_msgflag情况处理绘线段的指引消息显示
            if(g_msgflag==1 || g_msgflag==3)
            	GlobalMsg.downMsg();           
            g_old_bitmap = null;
            // The snapshot is what the preview modes scale or shift, so it must be taken after
            // mdrawDraw has finished.
            g_old_bitmap = Bitmap.createBitmap(g_bitmap);
            canvas.drawBitmap(g_bitmap, 0, 0, null);
            // Later invalidations reuse the snapshot unless something resets no_draw to 0.
            no_draw = 3;
        } else if (1 == no_draw) {
            // Pinch preview. The scale is the current finger distance divided by the initial one;
            // for example, fingers 100 px apart that spread to 150 px give 1.5.
            double delta_x1 = m_init_point0.x - m_init_point1.x;
            double delta_y1 = m_init_point0.y - m_init_point1.y;
            double delta1 = (float) Math.sqrt(delta_x1 * delta_x1 + delta_y1
                    * delta_y1);
            double delta_x2 = m_curr_point0.x - m_curr_point1.x;
            double delta_y2 = m_curr_point0.y - m_curr_point1.y;
            cur_scale
                    = (float) Math.sqrt(delta_x2 * delta_x2 + delta_y2
                            * delta_y2) / delta1;
            // Skips the preview when the ratio is not positive, including when it is NaN.
            if (cur_scale > 0) {
                // Midpoint shift. For example, an initial midpoint of (200,300) that moves to
                // (220,310) gives delta_x 20 and delta_y 10.
                delta_x = (m_curr_point0.x + m_curr_point1.x) / 2 - (m_init_point0.x + m_init_point1.x) / 2;
                delta_y = (m_curr_point0.y + m_curr_point1.y) / 2 - (m_init_point0.y + m_init_point1.y) / 2;
                canvas.save();
                canvas.translate(delta_x, delta_y);
                // Scaling pivots on the initial midpoint after the translation, so the content
                // under the fingers stays roughly under them.
                canvas.scale((float) cur_scale, (float) cur_scale, (m_init_point0.x + m_init_point1.x) / 2, (m_init_point0.y + m_init_point1.y) / 2);
                canvas.drawBitmap(g_old_bitmap, 0, 0, null);
                canvas.restore();
            }
        } else if (2 == no_draw) {
            // Pan preview: the snapshot is drawn shifted by the drag offset from PanViewTouch.
            canvas.save();
            canvas.translate(delta_x, delta_y);
            canvas.drawBitmap(g_old_bitmap, 0, 0, null);
            canvas.restore();

        } else if ((3 == no_draw)) {
            // Rubber-band mode. mdrawDrawRubber draws onto the screen canvas over the snapshot, so
            // its transient shapes never enter g_bitmap.
            canvas.drawBitmap(g_old_bitmap, 0, 0, null);
            g_canvas = canvas;
            MdrawLib.mdrawDrawRubber();
            g_canvas = memcanvas;
            
            if(g_msgflag==1 || g_msgflag==3)
            	GlobalMsg.downMsg();
            else if(g_msgflag==2)
            	GlobalMsg.moveMsg(fd_x, fd_y);
            
        }


        if (showeye) {
            g_canvas = canvas;
            // The magnifier circle has radius 70 and centre (81,81). Its frame image fills a
            // 164×161 box in the top-left corner.
            int centerx = 81;
            int centery = 81;
            int rad = 70;
            if (eyepathlt == null) {
                eyepathlt = new Path();
                eyepathlt.addCircle(centerx, centery, rad, Path.Direction.CCW);

            }
            if (eyepathrt == null) {
                eyepathrt = new Path();
                eyepathrt.addCircle(this.getWidth() - centerx, centery, rad, Path.Direction.CCW);
            }

            // 手指落在左上角放大镜区域时，放大镜移到右侧
            Path eyepath = eyepathlt;
            RectF rect = new RectF(0, 0, 164, 161);
            // When the finger is inside the 162×162 top-left area, the magnifier moves to the
            // right corner. For example, on a 1080 px wide view the centre becomes x 999 and the
            // frame spans 916 to 1080.
            if ((mCurX <= centerx * 2) && (mCurY <= centery * 2)) {
                centerx = this.getWidth() - centerx;
                eyepath = eyepathrt;
                rect.left = this.getWidth() - 164;
                rect.right = this.getWidth();

            }

            if (scaleMirrorImg01 != null) {
                // The frame is drawn once before the clip and once inside it, after the magnified
                // content.
                g_canvas.drawBitmap(scaleMirrorImg01, null, rect, g_paint);
            }
            g_paint.setStyle(Paint.Style.FILL);

            g_canvas.save();
            // The clip confines the black fill and mdrawDrawEye's output to the circle. restore()
            // removes the clip before g_canvas goes back to memcanvas.
            g_canvas.clipPath(eyepath);
            g_paint.setColor(Color.BLACK);
            g_canvas.drawPath(eyepath, g_paint);
            // Magnifies around the finger position, draws at the chosen centre, and passes
            // GMdrawContext.g_eye_scale + 2 as the scale argument.
            MdrawLib.mdrawDrawEye ((int)mCurX, (int)mCurY, centerx, centery, rad, GMdrawContext.g_eye_scale+2);
            if (scaleMirrorImg01 != null) {
                g_canvas.drawBitmap(scaleMirrorImg01, null, rect, g_paint);
            }
            g_canvas.restore();
            g_canvas = memcanvas;
        }
		
		/*以下为小箭头绘制代码*/
		if (GMdrawContext.g_bluetooth) {
			// The arrow's position is held in drawing coordinates and is converted to screen
			// pixels on every draw, so it follows pans and zooms.
			double[] pt = MdrawLib.mdrawDrawingtoScreen(m_arrow_x, m_arrow_y);
			matrix.reset();//重置
			// postRotate without a pivot turns the bitmap about its top-left corner. The
			// translation then puts that corner on the arrow point.
			matrix.postRotate(m_direction * m_angle);// 旋转箭头
			matrix.postTranslate((float) pt[0], (float) pt[1]);// 移到箭头位置
			canvas.drawBitmap(m_arrow, matrix, null);// 画箭头
		}

    }

    /**
     * 手势变换类
     */
    public GestureDetector gestureDetector = new GestureDetector(
    		new GestureDetector.OnGestureListener() {
		
		public void onShowPress(MotionEvent event) {
			
		}
		
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		
		// No action while the tool id is -318, -412 or -319. Otherwise, the object under the
		// finger is looked up, and a return value of 0 means none was found.
		public void onLongPress(MotionEvent event) {
			int toolid = MdrawLib.mdrawGetToolID();
	   		if (toolid != -318 && toolid != -412 && toolid != -319) {
				int insert_id = MdrawLib.mdrawGetPressObject(
						(int) (event.getX()), (int) (event.getY()), 0);
				if(insert_id!=0){					
					// 多媒体对象：以"LY"开头的为录音，其余作为视频播放
					if(MdrawLib.mdrawGetObjectType(insert_id)==23)
					{
						String str = null;
						try {
							str = MdrawLib.mdrawGetObjectStringEx(insert_id,
									-302, "");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						if (str.substring(0, 2).equals("LY")) {
							m_main.playMp3(str);
						} else {
							Intent intent = new Intent(m_main,
									CameraVideoPreActivity.class);
							intent.putExtra("path", str);
							m_main.startActivity(intent);
						}

					}
					// 用手指测量垂直度时，长按设置基准点
					if(toolid == -503)
					{
						AlertDialog.Builder ab = new AlertDialog.Builder(
								m_main);
						ab.setTitle(m_main.getResources().getString(R.string.setbase_title))
								.setMessage(m_main.getResources().getString(R.string.baseMsg))
								.setPositiveButton(m_main.getResources().getString(R.string.str_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 用户选择了确定，以捕捉点作为基准点
												double[] newpt = MdrawLib.mdrawGetSnapPt();
												m_base_x=m_arrow_x=(float) newpt[0];
												m_base_y=m_arrow_y = (float) newpt[1];
												MdrawLib.mdrawSetSnapPt(m_base_x, m_base_y);
												MdrawLib.mdrawDealEvent(
														514, 0,
														0);									
												postInvalidate();
		
											}
										})
								.setNegativeButton(
										m_main.getResources().getString(R.string.str_cancel),
										new DialogInterface.OnClickListener() {
		
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 用户选择了取消
											}
		
										}).show();
					}
				}
			}
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		
		// The result of gestureDetector.onTouchEvent is not used by onTouchEvent, so these return
		// values have no effect on dispatch.
		public boolean onDown(MotionEvent event) {
			return false;
		}
		
	});
   
    /**
     * Every event first goes to gestureDetector. If it was not part of a double tap, it is routed
     * by tool id and pointer count. The method returns true in every path except when bRet takes a
     * handler's result, and those handlers also return true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        boolean bRet = true;
        int id = MdrawLib.mdrawGetToolID();
        
        // Tool -502 switches MdrawLib to tool -100 but keeps -502 in id. This event is therefore
        // handled by the main branch, and later events, which read -100, go to PanViewTouch.
        if(-502 == id)
        {
        	m_polyExFlag=true;
        	MdrawLib.mdrawSettool(-100, "", -1.0);
        }              
        
        gestureDetector.onTouchEvent(event);
        if(mdoubleClick){
        	bRet=true;
        	mdoubleClick=false;
        }else{
        	mCurX = event.getX();
            mCurY = event.getY();

            // Block placement. The first move after a block name is set selects tool -216 for that
            // block, sends 513 at the finger, and returns at once. The next ACTION_UP clears the
            // name and forces a full redraw.
            if (m_current_blkname.length()>0) {
                if (MotionEvent.ACTION_MOVE == event.getAction() && m_blk_move_count == 0) {
                    m_blk_move_count = 1;

                    MdrawLib.mdrawSettool(-216, m_current_blkname, 1.0);
                    MdrawLib.mdrawDealEvent(513,
                            (int) event.getX(), (int) event.getY());
                    return true;

                }
                else if (MotionEvent.ACTION_UP == event.getAction()) {
                    m_blk_move_count = 0;
                    m_current_blkname = "";
                    redrawAll();
                }
            }
            
    		// Tool -318 takes every event, with any number of pointers, through MoveScaleInsert,
    		// including its own two-finger handling.
    		if(id == -318)
    		{
    			
    			bRet=MoveScaleInsert(event);
    		}
    		else if (count < 2
                    && two_point_state <= 0) {
                // 以下为单点处理
                if (id == -100) {
                    bRet=PanViewTouch(event);
                }

                else {///主功能------------
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each touch sends one MdrawLib code: ACTION_DOWN sends 513,
                            // ACTION_MOVE sends 512, and ACTION_UP sends 514, always with the
                            // touch coordinates.
                            MdrawLib.mdrawDealEvent(513,(int) event.getX(), (int) event.getY());

                            down_x = (int) event.getX();
                            down_y = (int) event.getY();
                          
                            // 多段线模式下不启动放大镜计时
                            if(!m_polyExFlag)
                            {
                            	// Starts the runnable's 10 ms tick chain, which turns on the
                            	// magnifier after 25 ticks, and records the down point as the
                            	// first tracked position.
                            	mhandler.post(runable);
                            	fd_x=down_x;fd_y=down_y;
                            }

                            postInvalidate();
                            g_msgflag=1;
                            break;
                        case MotionEvent.ACTION_UP:

                            // Stops the tick chain and clears the tracked positions, so the next
                            // press starts counting from zero.
                            mhandler.removeCallbacks(runable);
                            second = 0;
                            fd_x = 0;
                            pre_fd_x = 0;
                            fd_y = 0;
                            pre_fd_y = 0;

                            showeye = false;

                            g_msgflag=3;
                            m_polyExFlag=false;

                            MdrawLib.mdrawDealEvent(
                                    514, (int) event.getX(),
                                    (int) event.getY());

                            // 如果是比例尺命令，那么，弹出对话框，获取绘图长度信息
                            switch (id) {
                                case -303:
                                    MyDrawActivity.m_dlg.scale_tool_dlg();
                                    break;
                                default:
                                    break;
                            }

                            postInvalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            MdrawLib.mdrawDealEvent(
                                    512, (int) event.getX(),(int) event.getY());
                            postInvalidate();
                            
                    		g_msgflag=2;
                    		// The tick count resets only when the two previously tracked positions
                    		// differ in both x and y. The check uses the values from before this
                    		// move, so it lags by one event, and motion along a single axis leaves
                    		// the count running.
                    		if((pre_fd_x!=fd_x) && (pre_fd_y!=fd_y))
                    			second=0;
                    		pre_fd_x = fd_x;
                    		pre_fd_y = fd_y;
                    		fd_x = (int) event.getX();
                    		fd_y = (int) event.getY();

                            break;
                    }///end switch
                    bRet=true;
                }
            }
            else {///两点平移缩放处理---------------------
                // 快捷键方式调用时，保存指引信息以便恢复
                if(g_premsgflag!=-1)
                	g_msgStr=GMdrawContext.getMsg();
                g_premsgflag=-1;
                g_msgflag=-1;
                GMdrawContext.showMsg("");

                showeye = false;
                second = 0;
                mhandler.removeCallbacks(runable);
                // On the first two-finger event, mdrawDealUseMessage(-1, ...) abandons the command
                // in progress before the view zoom takes over.
                if (count >= 2 && two_point_state == 0)
                {
                    // 开始进行整体缩放状态，放弃掉原来的命令。
                    MdrawLib.mdrawDealUseMessage(-1, 0, 0, 0, 0.0, 0.0);
                }
						bRet=PanViewTouch2(event);
            }
        }
        return bRet;
    }
    
    /**
     * State machine for tool -318. It sends 2 with both finger positions when two fingers land, 4
     * on each two-finger update, 8 once when a finger lifts, and 16 on the final ACTION_UP. With
     * state 0, single-finger events go out as 513/512/514 instead.
     */
    public boolean MoveScaleInsert(MotionEvent event){
    	int count = event.getPointerCount();
		if (two_point_state == 0 && 2 == count) {
			two_point_state = 2;
			MdrawLib.mdrawDealUseMessage(2,
					(int) event.getX(0), (int) event.getY(0),
					(int) event.getX(1), (int) event.getY(1),0.0);
		} else if (2 == count && two_point_state == 2) {
			MdrawLib.mdrawDealUseMessage(4,
					(int) event.getX(0), (int) event.getY(0),
					(int) event.getX(1), (int) event.getY(1),0.0);
			postInvalidate();
		} else if (1 == count) {
			// Moving from 2 to 1 sends 8 only once. Further one-finger events are ignored until
			// ACTION_UP sends 16 and resets the state.
			if (two_point_state == 2) {
				MdrawLib.mdrawDealUseMessage(8, 0, 0, 0,0.0,0.0);
				two_point_state = 1;
			} else if (two_point_state == 1) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					MdrawLib.mdrawDealUseMessage(16, 0, 0, 0,0.0,0.0);
					postInvalidate();
					two_point_state = 0;
				}
			} else if (two_point_state == 0) {
				// 单点处理
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MdrawLib.mdrawDealEvent(
							513, (int) event.getX(),
							(int) event.getY());
					break;
				case MotionEvent.ACTION_UP:
					MdrawLib.mdrawDealEvent(514,
							(int) event.getX(), (int) event.getY());
					postInvalidate();
					break;
				case MotionEvent.ACTION_MOVE:

					MdrawLib.mdrawDealEvent(
							512,
							(int) event.getX(), (int) event.getY());
					postInvalidate();
					break;
				default:
					break;
				}
			}
		}	
		return true;
    }

    /**
     * The first two-finger event stores the start points and asks for a full redraw. Later ones
     * store current points and show the pinch preview. When the last finger lifts, the pan and
     * scale are committed to MdrawLib.
     */
    public boolean PanViewTouch2(MotionEvent event) {

        int count = event.getPointerCount();
        if (two_point_state == 0 && 2 == count) {
            m_init_point0.set(event.getX(0), event.getY(0));
            m_init_point1.set(event.getX(1), event.getY(1));
            two_point_state = 2;
            // A full redraw before the preview starts makes sure the snapshot that will be scaled
            // is up to date.
            no_draw = 0;
            postInvalidate();
        }
        else if (2 == count && two_point_state == 2) {
            m_curr_point0.set(event.getX(0), event.getY(0));
            m_curr_point1.set(event.getX(1), event.getY(1));
            no_draw = 1;
            postInvalidate();
        }
        else if (1 == count) {
            // State 1 is set on any one-pointer event, so the gesture stays in this method until
            // ACTION_UP arrives.
            two_point_state = 1;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                two_point_state = 0;
                Log.d("MdrawView", "退出两点模式");
                double delta_x1 = m_init_point0.x - m_init_point1.x;
                double delta_y1 = m_init_point0.y - m_init_point1.y;
                double delta1 = (float) Math.sqrt(delta_x1 * delta_x1 + delta_y1 * delta_y1);
                double delta_x2 = m_curr_point0.x - m_curr_point1.x;
                double delta_y2 = m_curr_point0.y - m_curr_point1.y;
                double delta2 = (float) Math.sqrt(delta_x2 * delta_x2 + delta_y2 * delta_y2);
                // Final scale ratio. For example, fingers that start 100 px apart and end 200 px
                // apart give 2.0.
                double cur_scale0 = delta2 / delta1;
                /*把屏幕坐标转换成图纸坐标*/
                double[] init_pt0 = MdrawLib.mdrawScreentoDrawing(m_init_point0.x,m_init_point0.y);
                double[] init_pt1 = MdrawLib.mdrawScreentoDrawing(m_init_point1.x,m_init_point1.y);
                double[] curr_pt0 = MdrawLib.mdrawScreentoDrawing(m_curr_point0.x,m_curr_point0.y);
                double[] curr_pt1 = MdrawLib.mdrawScreentoDrawing(m_curr_point1.x,m_curr_point1.y);

                // The view is panned by the midpoint shift first, then scaled about the current
                // screen midpoint. A ratio that is zero or NaN changes nothing.
                if (cur_scale0 > 0) {
                    // 先平移，再按两点中心缩放
                    MdrawLib.mdrawPanView(
                            (curr_pt0[0] + curr_pt1[0]) / 2
                                    - (init_pt0[0] + init_pt1[0]) / 2,
                            (curr_pt0[1] + curr_pt1[1]) / 2
                                    - (init_pt0[1] + init_pt1[1]) / 2
                    );

                    // The cast applies to the sum before the integer division. For example, 301.6
                    // + 500.2 becomes 801, and 801 / 2 gives 400.
                    MdrawLib.mdrawScaleviewbyBasePt(cur_scale0,
                            (int) (m_curr_point0.x + m_curr_point1.x) / 2,
                            (int) (m_curr_point0.y + m_curr_point1.y) / 2);
                }

                // A full redraw rebuilds g_bitmap and the snapshot with the new view transform.
                no_draw = 0;

                // 恢复平移前的显示提示状态
                g_msgflag=-1;
                g_premsgflag=0;
                // With keyboard focus the keyboard's text is shown; otherwise the text saved at
                // the start of the gesture is shown again.
                if(GMdrawContext.isKeyFocus())
                {
                	GMdrawContext.showMsg(VisualKeyb.m_rightStr);
                }
                else
                {
                	GMdrawContext.showMsg(g_msgStr);
                }
                g_msgStr="";

                postInvalidate();
            }
        }

        return true;
    }

    /**
     * Pan tool. Events are forwarded to MdrawLib and the drag offset is tracked for the preview.
     * For example, a down at (100,100) and a move to (130,90) give an offset of (30,-10).
     * ACTION_UP clears the offset and redraws in full.
     */
    public boolean PanViewTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MdrawLib.mdrawDealEvent(513,
                        (int) event.getX(), (int) event.getY());

                down_x = (int) event.getX();
                down_y = (int) event.getY();
                delta_x = 0;
                delta_y = 0;

                break;
            case MotionEvent.ACTION_UP:
                MdrawLib.mdrawDealEvent(514,
                        (int) event.getX(), (int) event.getY());

                delta_x = 0;
                delta_y = 0;
                no_draw = 0;
                postInvalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                MdrawLib.mdrawDealEvent(512,(int) event.getX(), (int) event.getY());

                delta_x = (int) event.getX() - down_x;
                delta_y = (int) event.getY() - down_y;
                no_draw = 2;// 跟放大一样的过程，所以这里的no_draw设置为2
                postInvalidate();

                break;
        }
        return true;
    }

    /**
     * Drag and two-finger scaling of objects. The scale is sent in steps: with a start distance of
     * 100 px, moving to 150 px sends 1.5, and then moving to 200 px sends 2.0/1.5 ≈ 1.333, so the
     * product applied is 2.0.
     */
    public boolean RotateObjectsTouch(MotionEvent event) {
        int count = event.getPointerCount();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MdrawLib.mdrawDealEvent(513,
                        (int) event.getX(), (int) event.getY());
                down_x = (int) event.getX();
                down_y = (int) event.getY();
                if (count == 1) {
                    down_x = (int) event.getX();
                    down_y = (int) event.getY();
                    down_state = 1;
                }

                break;
            case MotionEvent.ACTION_UP:
                MdrawLib.mdrawDealEvent(514,
                        (int) event.getX(), (int) event.getY());

                delta_x = 0;
                delta_y = 0;
                pt_lens = 0;
                last_scale = 1;
                cur_scale = 1;
                no_draw = 0;
                down_state = 0;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                MdrawLib.mdrawDealEvent(512,
                        (int) event.getX(), (int) event.getY());
                if (down_state == 1) {
                    delta_x = (int) event.getX() - down_x;
                    delta_y = (int) event.getY() - down_y;
                    no_draw = 2;
                    postInvalidate();

                }

                break;
        }

        // Two-finger scaling needs a prior down (down_state not 0). Entering it clears the tool
        // points and sets down_state to 2.
        if (2 == count && down_state != 0) {

            MdrawLib.mdrawKillToolPoints();
            down_state = 2;

            float pt0_x = event.getX(0);
            float pt0_y = event.getY(0);
            float pt1_x = event.getX(1);
            float pt1_y = event.getY(1);
            float delta_x1 = pt0_x - pt1_x;
            float delta_y1 = pt0_y - pt1_y;
            // The first two-finger event only measures the start distance. Scaling begins with the
            // next event.
            if (0 == pt_lens) {
                pt_lens = Math.sqrt(delta_x1 * delta_x1 + delta_y1 * delta_y1);
                last_scale = 1.0;
                cur_scale = 1;
            } else {
                no_draw = 1;

                double cur_len = Math.sqrt(delta_x1 * delta_x1 + delta_y1
                        * delta_y1);

                MdrawLib.mdrawScaleview(cur_len / pt_lens / last_scale);

                last_scale = cur_len / pt_lens;
                cur_scale = cur_len / pt_lens;

                postInvalidate();

            }
        } else if (1 == count) {
            // Returning to one finger after a scale (down_state 2) resets the preview and redraws
            // in full. Every one-pointer event clears the scale baseline.
            if (1 != down_state) {
                delta_x = 0;
                delta_y = 0;
                pt_lens = 0;
                last_scale = 1;
                cur_scale = 1;
                no_draw = 0;
                down_state = 0;
                postInvalidate();
            }
            pt_lens = 0;
            last_scale = 1;
            cur_scale = 1;

        } else {

            no_draw = 0;
            pt_lens = 0;
            last_scale = 1;
            cur_scale = 1;
            delta_x = 0;
            delta_y = 0;

        }

        return true;
    }

    /**
     * With more than one pointer, all coordinates are packed as x0,y0,x1,y1,… into an array of
     * length 2×count and handed to mdrawMultiTouch. One-pointer events are forwarded like a drag,
     * with no_draw 3.
     */
    public boolean ScaleObjectsTouch(MotionEvent event) {
        int count = event.getPointerCount();
        if (count > 1) {
            down_state = 2;
            int b=0;
            // 依次存放各触点的x、y坐标
            int[] a1 = new int[count * 2];
            for (int i = 0; i < count; i++) {

                a1[b] = (int) event.getX(i);
                b++;
                a1[b] = (int) event.getY(i);
                b++;

            }
            MdrawLib.mdrawMultiTouch(count, a1);
            no_draw = 3;
            postInvalidate();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MdrawLib.mdrawDealEvent(513,
                        (int) event.getX(), (int) event.getY());

                down_x = (int) event.getX();
                down_y = (int) event.getY();
                if (count == 1) {
                    down_x = (int) event.getX();
                    down_y = (int) event.getY();
                    down_state = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                MdrawLib.mdrawDealEvent(514,
                        (int) event.getX(), (int) event.getY());

                delta_x = 0;
                delta_y = 0;
                pt_lens = 0;
                last_scale = 1;
                cur_scale = 1;
                no_draw = 0;
                down_state = 0;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                MdrawLib.mdrawDealEvent(512,
                        (int) event.getX(), (int) event.getY());
                if (down_state == 1) {
                    delta_x = (int) event.getX() - down_x;
                    delta_y = (int) event.getY() - down_y;
                    no_draw = 3;
                    postInvalidate();

                }

                break;
        }

        return true;
    }

    // 定义调色板的函数
    static void setColor(int r, int g, int b) {
        // Color.rgb produces an opaque colour; each component is expected in 0–255.
        g_paint.setColor(Color.rgb(r, g, b));
    }

    static void drawLine(float sx, float sy, float ex, float ey) {

        // Uses whatever width, colour and path effect g_paint holds at the time of the call.
        g_canvas.drawLine(sx, sy, ex, ey, g_paint);

    }

    static void setWidth(int val) {
        g_paint.setStrokeWidth(val);
    }

    // 用于画由数组point组合成的折线（或多边形）
    static void drawlines(float[] pts, boolean isclose, boolean isfill) {

        // pts holds x,y pairs. An odd length, or fewer than 2 values, gives an empty path. For
        // example, [0,0,10,0,10,10] gives two segments, and isclose adds a third from (10,10) back
        // to (0,0).
        int len = pts.length;
        if (isfill)
            g_paint.setStyle(Paint.Style.FILL);
        else
            g_paint.setStyle(Paint.Style.STROKE);

        Path path1 = new Path();
        if (len % 2 == 0 && len >= 2) {
            path1.moveTo(pts[0], pts[1]);
            // Advances two slots per point, to the next x.
            for (int i = 2; i < len; i++, i++) {
                path1.lineTo(pts[i], pts[i + 1]);
            }
        }
        if (isclose) {
            path1.close();// 使这些点构成封闭的多边形
        }

        g_canvas.drawPath(path1, g_paint);
        // Switching back to STROKE keeps a fill from leaking into later line drawing through the
        // shared paint.
        if (isfill)
            g_paint.setStyle(Paint.Style.STROKE);

    }

    /*
     * 依靠imageid（从1开始）来显示图片， 参数说明：ltx,lty,rbx,rby分别表示
     * 左上角X，左上角Y，右下角X ，右下角Y
     */
    static void drawimage(int imgid, float ltx, float lty, float rbx,
    		float rby) {

        // Any failure, such as an id outside 1..size, is caught and skipped, so nothing is drawn.
        // An empty list also draws nothing.
        try {
            if (userImageList.size() != 0) {
                Bitmap tmpimg = userImageList.get(imgid - 1);
                if (tmpimg != null)
                    g_canvas.drawBitmap(tmpimg, null, new RectF(ltx, lty, rbx, rby), g_paint);

            }

        } catch (Exception ec) {
        }
    }

    // 不同线型的处理
    static void setLineType(int id) {
        // 1 gives the 3/3 dash, and every other id gives a solid line.
        switch (id) {
            case 0:
                g_paint.setPathEffect(null);
                break;
            case 1:
                g_paint.setPathEffect(mEffects);
                break;
            default:
                g_paint.setPathEffect(null);
                break;
        }
    }

    // 自定义虚线间隔，少于两个值时为实线
    static void setLineTypeEx(float[] vals) {
        // vals gives alternating on and off lengths, starting with the first dash.
        if (vals.length >= 2)
            g_paint.setPathEffect(new DashPathEffect(vals, 0));
        else
            g_paint.setPathEffect(null);
    }

    /*
     * 写文字并返回文字总宽度。content 写的文字内容，x,y 为基准点，
     * align 决定基准点相对文字的位置，height 字高，wid_scale 横向缩放，angle 角度（弧度）
     */
    static double drawtext(byte[] content, double x, double y, int align, double height,
            double wid_scale, double angle) {
        // Returns the measured width of the text, or 0.0 when there is no content. The paint
        // alignment and the start point or path are chosen from align. Text at angle 0 is drawn
        // directly; text at any other angle is drawn along a straight path.
        double x0, y0, x1, y1, d;
        double cur_x, cur_y;
        int len = content.length;
        if ((content != null) && (len > 0)) {
            // The bytes are decoded with the platform default charset.
            String str = new String(content);
            g_paint.setTextSize((float) height);
            g_paint.setTextScaleX((float) wid_scale);
            double text_width = g_paint.measureText(str);

            // Vector of text length along the writing direction. The y component is subtracted
            // below, so a positive angle runs up the screen.
            double delta_x0 = text_width * Math.cos(angle);// 沿角度写字，字符串本身是无角度的
            double delta_y0 = text_width * Math.sin(angle);

            // Perpendicular of text height. At angle 0 it is (≈0, height), so the cases that
            // subtract it move the baseline down by one text height, or by half for the /2 cases.
            double delta_x1 = height * Math.cos(Math.PI / 2 + angle);// 垂直于文字方向、长度为字高的偏移
            double delta_y1 = height * Math.sin(Math.PI / 2 + angle);

            switch (align) {
                // 基准点在文字左端
                case 1:
                case 4:
                case 16:
                case 2048:
                    cur_x = x;
                    cur_y = y;
                    g_paint.setTextAlign(Paint.Align.LEFT);
                    x0 = cur_x;
                    y0 = cur_y;
                    // Left-aligned text gets a path four text widths long starting at the
                    // reference point, so the whole string fits. For example, width 50 at angle 0
                    // gives a path from x to x+200.
                    x1 = cur_x + 4 * delta_x0;
                    y1 = cur_y - 4 * delta_y0;
                    break;
                // 基准点在文字中点
                case 2:
                case 4096:
                    cur_x = x;
                    cur_y = y;
                    g_paint.setTextAlign(Paint.Align.CENTER);
                    // Centre alignment uses a path from −2 to +2 text widths around the point, so
                    // drawTextOnPath centres the string on the point.
                    x0 = cur_x - 2 * delta_x0;
                    y0 = cur_y + 2 * delta_y0;
                    x1 = cur_x + 2 * delta_x0;
                    y1 = cur_y - 2 * delta_y0;
                    break;
                case 8:
                case 512:
                    cur_x = x - delta_x1 / 2;
                    cur_y = y + delta_y1 / 2;
                    g_paint.setTextAlign(Paint.Align.CENTER);
                    x0 = cur_x - 2 * delta_x0;
                    y0 = cur_y + 2 * delta_y0;
                    x1 = cur_x + 2 * delta_x0;
                    y1 = cur_y - 2 * delta_y0;
                    break;
                case 32:
                    cur_x = x - delta_x1;
                    cur_y = y + delta_y1;
                    g_paint.setTextAlign(Paint.Align.LEFT);
                    x0 = cur_x;
                    y0 = cur_y;
                    x1 = cur_x + 4 * delta_x0;
                    y1 = cur_y - 4 * delta_y0;
                    break;
                case 64:
                    cur_x = x - delta_x1;
                    cur_y = y + delta_y1;
                    g_paint.setTextAlign(Paint.Align.CENTER);
                    x0 = cur_x - 2 * delta_x0;
                    y0 = cur_y + 2 * delta_y0;
                    x1 = cur_x + 2 * delta_x0;
                    y1 = cur_y - 2 * delta_y0;
                    break;
                case 128:
                    cur_x = x - delta_x1;
                    cur_y = y + delta_y1;
                    g_paint.setTextAlign(Paint.Align.RIGHT);
                    // Right alignment ends the path at the reference point and starts it four
                    // widths earlier, so the string finishes at the point.
                    x1 = cur_x;
                    y1 = cur_y;
                    x0 = cur_x - 4 * delta_x0;
                    y0 = cur_y + 4 * delta_y0;
                    break;
                case 256:
                    cur_x = x - delta_x1 / 2;
                    cur_y = y + delta_y1 / 2;
                    g_paint.setTextAlign(Paint.Align.LEFT);
                    x0 = cur_x;
                    y0 = cur_y;
                    x1 = cur_x + 4 * delta_x0;
                    y1 = cur_y - 4 * delta_y0;
                    break;
                case 1024:
                    cur_x = x - delta_x1 / 2;
                    cur_y = y + delta_y1 / 2;
                    g_paint.setTextAlign(Paint.Align.RIGHT);
                    x1 = cur_x;
                    y1 = cur_y;
                    x0 = cur_x - 4 * delta_x0;
                    y0 = cur_y + 4 * delta_y0;
                    break;
                // 基准点在文字右端
                case 8192:
                case 16384:
                    cur_x = x;
                    cur_y = y;
                    g_paint.setTextAlign(Paint.Align.RIGHT);
                    x1 = cur_x;
                    y1 = cur_y;
                    x0 = cur_x - 4 * delta_x0;
                    y0 = cur_y + 4 * delta_y0;
                    break;
                default:
                    cur_x = x;
                    cur_y = y;

                    g_paint.setTextAlign(Paint.Align.LEFT);
                    x0 = cur_x;
                    y0 = cur_y;
                    x1 = cur_x + 4 * delta_x0;
                    y1 = cur_y - 4 * delta_y0;
                    break;
            }
            // FILL_AND_STROKE stays on g_paint after this method returns.
            g_paint.setStyle(Paint.Style.FILL_AND_STROKE);
            d = g_paint.measureText(str);

            // Only an angle of exactly zero takes the drawText route. Any other angle, however
            // small, uses drawTextOnPath.
            if (angle == 0) {
                g_canvas.drawText(str, (float) cur_x, (float) cur_y, g_paint);
            } else {
                Path m_path = new Path();
                m_path.moveTo((float) x0, (float) y0);// 此处分别设置基准
                m_path.lineTo((float) x1, (float) y1);
                g_canvas.drawTextOnPath(str, m_path, 0, 0, g_paint);
            }

        } else {
            d = 0.0;
        }

        return d;
    }

    // 块预览图片的缓存目录
    private final String png_path;
    /**
     * Returns the cached PNG path for a block. The block is rendered and written only when no file
     * with that name exists yet. The preview bitmap is allocated once, at the size of the first
     * call, and reused for every later block.
     */
    String GetImageByBlockName(String blkname, int width, int height) throws IOException {

    	File myfile = new File(png_path);

        if (!myfile.exists()) {
            // mkdir creates only the last directory level of png_path.
            myfile.mkdir();
        }
        String filename = png_path+blkname+".png";
        File file1 = new File(filename);
        if (!file1.exists()) {
            if (m_preview_bitmap == null) {
                m_preview_bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
                m_preview_canvas = new Canvas();
                m_preview_canvas.setBitmap(m_preview_bitmap);
            }
            // Library drawing goes through g_canvas, so it is redirected to the preview canvas for
            // the block and restored before the file is written.
            Canvas tmp_canvas = g_canvas;
            g_canvas = m_preview_canvas;
            g_canvas.drawColor(Color.BLACK);
            // MdrawLib receives the bitmap centre and a size 2 px smaller than the bitmap. The
            // black fill above clears the previous block's image.
            MdrawLib.mdrawDrawBlock("",blkname, width / 2, height / 2,width-2,height-2);
            // 让以后的绘制回到原来的画布
            g_canvas = tmp_canvas;

            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // The PNG is written at quality 100 from the shared preview bitmap.
            m_preview_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        return filename;
    }

    /**
     * 当view大小发生变化时进入（初始化时也会进入），重建内存缓存并重绘
     */

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // MdrawLib learns the new size before any redraw uses it.
        MdrawLib.mdrawResize(width, height);

        if (width > 0) {
            if (m_init == 0) {
                m_init = 1;
            }
        }
        // 尺寸变化后重新构建内存缓存
        if(memcanvas!=null)
        {
            g_bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            g_old_bitmap = Bitmap.createBitmap(g_bitmap);
            memcanvas = new Canvas();
            g_canvas = memcanvas;
            memcanvas.setBitmap(g_bitmap);
        }
        // Asks for a full redraw so the new buffer is filled.
        redrawAll();

    }

    /**
     * Acts on the view stored in MyDrawActivity.myview, not necessarily on the instance it is
     * called through. A no_draw of 0 means a full redraw.
     */
    public static void redrawAll() {
        MyDrawActivity.myview.no_draw = 0;
        MyDrawActivity.myview.postInvalidate();
    }

    /**
     * Lets callers choose the no_draw mode for the next draw, for example 3 to reuse the snapshot.
     */
    public static void redrawAll(int draw) {
        MyDrawActivity.myview.no_draw = draw;
        MyDrawActivity.myview.postInvalidate();
    }

    /**
     * Ticks counted by runable since the last reset. The count is cleared by ACTION_UP, by
     * two-finger gestures, and by moves that change both coordinates.
     */
    int second = 0;
    /**
     * fd_x/fd_y hold the last tracked touch position and pre_fd_x/pre_fd_y the one before it.
     * onDraw passes fd_x/fd_y to GlobalMsg.moveMsg.
     */
    int fd_x = 0, fd_y = 0, pre_fd_x = 0, pre_fd_y = 0;
    /**
     * 设置停留响应时间：按住不动一段时间后显示放大镜
     */
    Runnable runable = new Runnable() {
        // Reposts itself every 10 ms until removeCallbacks stops it. When the count reaches 25
        // (about 250 ms plus handler delay) the magnifier is turned on; a reset count can reach 25
        // again during the same press.
        public void run() {
            if (second == 25) {
                showeye = true;
                postInvalidate();
            }

            second++;
            mhandler.postDelayed(runable, 10);
        }
    };
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the view, so
     * runable runs there.
     */
    Handler mhandler = new Handler();
    public void setMsgFlag(int flag)
    {
    	// Lets other code choose which guidance message onDraw shows: 1 or 3 for downMsg, 2 for
    	// moveMsg, and anything else for none.
    	this.g_msgflag = flag;
    }

}
