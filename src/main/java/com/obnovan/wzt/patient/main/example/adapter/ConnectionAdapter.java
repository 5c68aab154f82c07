/*
 * Binds a chat-style list of consultation messages. Each ConnectionInfo row goes on the left or
 * the right, depending on whether its uid differs from the current userId. Data arrives through
 * setList, which appends, and clearData, which empties the same backing list, so a full refresh
 * needs clearData before setList. getView reuses rows through a ViewHolder kept in the view tag
 * and fills in the text, time and name. For images it first checks the shared ImageCache by key;
 * on a miss it shows a placeholder and starts an ImageDownload that reports to the constructor's
 * ImageCallbackListener, and tapping a picture opens OriginalPicDialog with the URL kept in the
 * image view's tag.
 */
package com.obnovan.wzt.patient.main.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.model.ConnectionInfo;
import com.obnovan.wzt.patient.main.example.widget.OriginalPicDialog;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class ConnectionAdapter extends BaseAdapter{
	/**
	 * Backing list owned by the adapter; getList hands out this same instance, so changes made
	 * through it show up here.
	 */
	private List<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
	private Context mContext;
	private ImageCallbackListener callbackListener;
	private String userId;
	/**
	 * Set anew at the start of every getView call and then used only within that call.
	 */
	ViewHolder holder = null;
	/** 连接适配器构造
	 * @param userId  用户id
	 * @param mContext  上下文
	 * @param callbackListener  异步接口回调
	 */
	public ConnectionAdapter(String userId,Context mContext,ImageCallbackListener callbackListener) {
		// userId must not be null, because getView calls equals on it for every row.
		this.userId = userId;
		this.mContext = mContext;
		this.callbackListener = callbackListener;
	}

	public List<ConnectionInfo> getList() {
		return list;
	}

	public void clearData(){
		list.clear();
	}
	
	/**
	 * Appends rather than replaces, and a null argument is ignored; the list view only re-reads
	 * getCount after notifyDataSetChanged.
	 */
	public void setList(List<ConnectionInfo> list) {
		if(list != null){
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return !list.isEmpty() && list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return !list.isEmpty() && list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		/***优化：convertView与tag进行绑定，只在有限的数据显示，过滤屏幕外区域的view****/
		if(convertView != null){
			// A recycled row already carries the ViewHolder set below, so the findViewById lookups
			// are skipped.
			holder = (ViewHolder)convertView.getTag();//缓存标签
		}else{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.tender_connection_item, null);
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.tender_connection_left_layout);
			holder.userHeadLeft = (ImageView) convertView.findViewById(R.id.left_user_img);
			holder.contentPicLeft = (ImageView) convertView.findViewById(R.id.left_reply_img);
			holder.contentTextLeft = (TextView) convertView.findViewById(R.id.left_reply_text);
			holder.timeLeft = (TextView) convertView.findViewById(R.id.left_reply_time);
			holder.userNameLeft = (TextView) convertView.findViewById(R.id.left_reply_username);
			
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.tender_connection_right_layout);
			holder.userHeadRight = (ImageView) convertView.findViewById(R.id.right_user_img);
			holder.contentPicRight = (ImageView) convertView.findViewById(R.id.right_reply_img);
			holder.contentTextRight = (TextView) convertView.findViewById(R.id.right_reply_text);
			holder.timeRight = (TextView) convertView.findViewById(R.id.right_reply_time);
			holder.userNameRight = (TextView) convertView.findViewById(R.id.right_reply_username);
			convertView.setTag(holder);
		}
		ConnectionInfo info = list.get(position);
		if(info != null){
			// Rows from anyone other than the current user go on the left with their nickname; the
			// user's own rows go on the right, labelled 我.
			if(!userId.equals(info.getUid())){//医生咨询沟通显示
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				String avatarUrl = info.getThumb_avatar();//小头像
				String contentUrl = info.getFullpath();
				// The time line is hidden when the formatted time is null or empty, so a recycled
				// row never keeps an earlier row's time.
				if(info.getTimeFormat() != null && !info.getTimeFormat().equals("")){
					holder.timeLeft.setVisibility(View.VISIBLE);
					holder.timeLeft.setText(info.getTimeFormat());
				}else{
					holder.timeLeft.setVisibility(View.GONE);
				}
				holder.userNameLeft.setText(info.getNickname());
				if(Util.isNotBlank(avatarUrl)){
					holder.userHeadLeft.setTag(position+avatarUrl);
					// The cache key is the position followed by the URL, e.g. position 3 and a.jpg
					// give 3a.jpg; the same key is set as the view's tag and passed to the
					// download.
					Bitmap headBitmap = ImageCache.getInstance().get((position+avatarUrl));//判断是否缓存
					if(headBitmap!=null){
						holder.userHeadLeft.setImageBitmap(ImgHelper.toRoundBitmap(headBitmap));
					}else{
						holder.userHeadLeft.setImageResource(R.drawable.no_net_head);
						/***ImageDownload  异步图片显示****/
						if(callbackListener != null){
							// On a cache miss the placeholder head stays until the download
							// finishes; the task receives the URL, the cache key and "LRU", and no
							// task starts when no listener was given.
							ImageDownload downlaodTask = new ImageDownload(callbackListener);
							downlaodTask.execute(avatarUrl,position+avatarUrl,"LRU");
						}
					}
				}
				
				// Text wins over a picture: the picture is shown only when the content text is
				// blank and a full image path exists.
				if(Util.isNotBlank(info.getContent())){
					holder.contentTextLeft.setVisibility(View.VISIBLE);
					holder.contentPicLeft.setVisibility(View.GONE);
					holder.contentTextLeft.setText(info.getContent());
				}else if(Util.isNotBlank(contentUrl)){
					holder.contentTextLeft.setVisibility(View.GONE);
					holder.contentPicLeft.setVisibility(View.VISIBLE);

					// The tag keeps the image URL for the click handler below, which reads it back
					// from the clicked view.
					holder.contentPicLeft.setTag(contentUrl);
					Bitmap bitmap = ImageCache.getInstance().get(contentUrl);
					if(bitmap!=null){
						holder.contentPicLeft.setImageBitmap(bitmap);
					}else{
						// Clearing the drawable stops a recycled row from showing another
						// message's picture while this one loads.
						holder.contentPicLeft.setImageDrawable(null);
						if(callbackListener != null){
							ImageDownload downlaodTask = new ImageDownload(callbackListener);
							downlaodTask.execute(contentUrl,contentUrl,"LRU");
						}
					}
					holder.contentPicLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog gets its URL from the clicked view's tag, which is the
							// contentUrl set when this row was bound.
							OriginalPicDialog dialog = new OriginalPicDialog(mContext,(String)v.getTag());
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);	
							dialog.show();
							
						}
					});
				}
				
			}else{//病人咨询沟通显示
				
				holder.leftLayout.setVisibility(View.GONE);
				holder.rightLayout.setVisibility(View.VISIBLE);
				
				String avatarUrl = info.getThumb_avatar();//小头像
				String contentUrl = info.getFullpath();//原图
				if(info.getTimeFormat() != null && !info.getTimeFormat().equals("")){
					holder.timeRight.setVisibility(View.VISIBLE);
					holder.timeRight.setText(info.getTimeFormat());
				}else{
					holder.timeRight.setVisibility(View.GONE);
				}
				holder.userNameRight.setText("我");
				
				if(Util.isNotBlank(info.getContent())){
					holder.contentTextRight.setVisibility(View.VISIBLE);
					holder.contentPicRight.setVisibility(View.GONE);
					holder.contentTextRight.setText(info.getContent());
				}else if(Util.isNotBlank(contentUrl)){
					holder.contentTextRight.setVisibility(View.GONE);
					holder.contentPicRight.setVisibility(View.VISIBLE);

					holder.contentPicRight.setTag(contentUrl);
					Bitmap bitmap = ImageCache.getInstance().get(contentUrl);
					if(bitmap!=null){
						holder.contentPicRight.setImageBitmap(bitmap);
					}else{
						holder.contentPicRight.setImageDrawable(null);
						if(callbackListener != null){
							ImageDownload downlaodTask = new ImageDownload(callbackListener);
							downlaodTask.execute(contentUrl,contentUrl,"LRU");//异步获取图片
						}
					}
					holder.contentPicRight.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							OriginalPicDialog dialog = new OriginalPicDialog(mContext,(String)v.getTag());
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);	
							dialog.show();
						}
					});
				}
				
				if(Util.isNotBlank(avatarUrl)){
					
					/***AsyncImageLoader异步图片显示***/
					holder.userHeadRight.setTag(avatarUrl+position);
					// Hands the avatar URL and view to AsyncImageLoader with a callback that does
					// nothing; the cache lookup below runs right after and may set the view again.
					AsyncImageLoader.getInstance().toround_loadDrawablePool(avatarUrl, holder.userHeadRight, new AsyncImageLoader.ImageCallback1() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl,ImageView imageView) {
						}
					});
					// Here the key is the URL followed by the position, e.g. a.jpg and 3 give
					// a.jpg3, the reverse of the left side's key.
					Bitmap headBitmap = ImageCache.getInstance().get(avatarUrl+position);//缓存有头像图片
					if(headBitmap!=null){
						holder.userHeadRight.setImageBitmap(ImgHelper.toRoundBitmap(headBitmap));
					}else{
						holder.userHeadRight.setImageResource(R.drawable.no_net_head);
						if(callbackListener != null){
							ImageDownload downlaodTask = new ImageDownload(callbackListener);
							downlaodTask.execute(avatarUrl,avatarUrl+position,"LRU");
						}
					}
				}
				
			}
		}
		return convertView;
	}
	/**
	 * Caches the looked-up child views of one row; both the left and right halves are held because
	 * any recycled row may be bound to either side.
	 */
	static class ViewHolder{
		LinearLayout leftLayout;//医生左侧layout
		LinearLayout rightLayout;//病人右侧layout
		ImageView userHeadLeft;//医生头像
		ImageView userHeadRight;//病人头像
		ImageView contentPicLeft;//医生回复图片
		ImageView contentPicRight;//病人回复图片
		TextView contentTextLeft;//医生回复文本
		TextView contentTextRight;//病人回复文本
		TextView timeLeft;//医生回复时间
		TextView timeRight;//病人回复时间
		TextView userNameLeft;//医生名字
		TextView userNameRight;//病人名字
	}
}
