/*
 * Shows each entry of a remote file listing as a list row with a name and an icon. The name comes
 * from the title list and the icon from the parallel KuaipanFile list: folders get the folder
 * icon, and other entries get an icon chosen from the extension of their title. The four icon
 * bitmaps are decoded once in the constructor and shared by every row, and recycled rows reuse
 * their looked-up child views through a holder stored in the view's tag.
 */
package com.Tormevex.kp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kuaipan.client.model.KuaipanFile;

import com.CymeLin.R;

import java.util.List;

public class KpMain_Adapter extends BaseAdapter {
	
	/**
	 * Holder kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewFolder{
		   public TextView text;
		   public ImageView imageView;
	}
	
	private LayoutInflater m_inflater;
	/**
	 * Parallel to m_title: index i in both lists must describe the same entry, and since getCount
	 * uses only m_title's size, this list must be at least as long.
	 */
	private List<KuaipanFile> m_file;
	private List<String> m_title;
	private Bitmap m_folderImage,m_fileImage,m_image,m_audioImage;
	
	public KpMain_Adapter(Context ct,List<String> title,List<KuaipanFile> f){
		m_inflater = LayoutInflater.from(ct);
		m_title = title;
		m_file = f;
		Resources res = ct.getResources();
		// Decoded here once, so getView only assigns existing bitmaps instead of decoding per row.
		m_folderImage = BitmapFactory.decodeResource(res, R.drawable.folder);
		m_fileImage = BitmapFactory.decodeResource(res, R.drawable.file);
		m_image = BitmapFactory.decodeResource(res, R.drawable.image);
		m_audioImage = BitmapFactory.decodeResource(res, R.drawable.audio);
	}

	@Override
	public int getCount() {
		return m_title.size();
	}

	@Override
	public Object getItem(int position) {
		return m_title.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewFolder viewf;
		
		if(convertView == null){
			viewf = new ViewFolder();
			// Inflated with no parent, so the row is not attached here; the list attaches the
			// returned view itself.
			convertView = m_inflater.inflate(R.layout.display_ksfile_adapter,
					null);
			viewf.text = (TextView)convertView.findViewById(
					R.id.file_name_text);
			viewf.imageView = (ImageView)convertView.findViewById(
					R.id.file_ico);
			convertView.setTag(viewf);
		}else{
			viewf = (ViewFolder)convertView.getTag();
		}
		
		String end;//把文件的后缀名取出。
		if(m_file.get(position).type.equals("folder")){//说明是文件夹
			viewf.imageView.setImageBitmap(m_folderImage);
		}else{
			String title = m_title.get(position);
			// The extension is whatever follows the last dot, e.g. "song.mp3" gives index 4 and
			// "mp3"; a title with no dot gives -1, substring(0) returns the whole title, and the
			// generic icon is used.
			int index = title.lastIndexOf('.');
			end = title.substring(index + 1);
			
			//开始给文件加图标
			if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
					end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
				viewf.imageView.setImageBitmap(m_audioImage);
			}
			else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
					end.equals("jpeg")||end.equals("bmp")){//说明是图片
				viewf.imageView.setImageBitmap(m_image);
			}
			else{
				viewf.imageView.setImageBitmap(m_fileImage);
			}
		}
		viewf.text.setText(m_title.get(position));
		
		return convertView;
	}

}
