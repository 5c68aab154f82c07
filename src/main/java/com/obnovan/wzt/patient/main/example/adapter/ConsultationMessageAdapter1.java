package com.obnovan.wzt.patient.main.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.dialog.MsgPicDialog;
import com.obnovan.wzt.patient.main.example.model.ContactMessage;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.UrlToBitmap;
import com.obnovan.wzt.patient.tool.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 咨询回复 的 adapter
 */
public class ConsultationMessageAdapter1 extends BaseAdapter {
    private Context mContext;
    /**
     * holder is a field that each bind overwrites; each avatar message carries the holder of the
     * row it was bound for, and mHandler writes into that one.
     */
    ViewHolder holder = null;
    private List<ContactMessage> contactMessages;
    private String uid;

    /**
     * uid is the local user; messages whose sender equals it go to the right-hand layout, all
     * others to the patient layout.
     */
    public ConsultationMessageAdapter1(Context context, List<ContactMessage> mDatas, String uid) {
        this.mContext = context;
        this.contactMessages = mDatas;
        this.uid = uid;

    }

    @Override
    public int getCount() {
        // Both conditions test the same thing, so an empty list yields 0.
        return (!contactMessages.isEmpty() && contactMessages.size() > 0) ? contactMessages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null is returned only for an empty list; an out-of-range position on a non-empty list
        // still throws.
        return (!contactMessages.isEmpty() && contactMessages.size() > 0) ? contactMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return contactMessages.get(position).hashCode();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility changed below is set in both branches to undo the
        // previous row's state.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.consulation_request_item1, null);
            holder.layout_my = (RelativeLayout) convertView.findViewById(R.id.consul_request_right_layout_my);
            holder.time_my = (TextView) convertView.findViewById(R.id.consul_reply_time_my);
            holder.content_my = (TextView) convertView.findViewById(R.id.consul_reply_content_my);
            holder.ivPic_My = (ImageView) convertView.findViewById(R.id.ivPic_My);
            holder.head_my = (ImageView) convertView.findViewById(R.id.consul_reply_user_img_my);
            holder.layout_patient = (LinearLayout) convertView.findViewById(R.id.consul_request_left_layout_patient);
            holder.time_patient = (TextView) convertView.findViewById(R.id.consul_reply_time_patient);
            holder.content_patient = (TextView) convertView.findViewById(R.id.consul_request_content_patient);
            holder.ivPic_patient = (ImageView) convertView.findViewById(R.id.ivPic_patient);
            holder.head_patient = (ImageView) convertView.findViewById(R.id.consul_request_user_img_patient);
            convertView.setTag(holder);
        }
        final ContactMessage contactMessage = (ContactMessage) getItem(position);
        final ViewHolder rowHolder = holder;
        // HH is the 24-hour clock, so 01:00 and 13:00 format differently.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (contactMessage.getUid().equals(uid)) {
            // getTime() is a decimal string of epoch seconds; non-numeric text throws
            // NumberFormatException. The 1000L widens to long before multiplying, since 1500000000
            // * 1000 would overflow int.
            String date = sdf.format(new Date(Integer.valueOf(contactMessage.getTime()) * 1000L));
            holder.time_my.setText(" " + date + " ");
            contactMessage.getContent();
            holder.content_my.setText(contactMessage.getContent());
            // Load the avatar off the UI thread and hand it to mHandler
            new Thread() {
                @Override
                public void run() {
                    // Each bind starts its own thread; when several results target one recycled
                    // row, the last to arrive is the one shown.
                    Bitmap headBitMap = UrlToBitmap.GetLocalOrNetBitmap(contactMessage.getThumb_avatar());
                    Message msg = Message.obtain();
                    // what 1 is routed by mHandler to head_my, 2 to head_patient.
                    msg.what = 1;
                    msg.obj = new Object[]{headBitMap, rowHolder};
                    mHandler.sendMessage(msg);

                }
            }.start();
            if (Util.isNotBlank(contactMessage.getFullpath())) {

                try {
                    AsyncImageLoader.getInstance().loadDrawablePool(contactMessage.getFullpath(),
                            holder.ivPic_My, new AsyncImageLoader.ImageCallback1() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                                        ImageView mImageView) {
                                }
                            });
                } catch (Exception e) {

                    e.printStackTrace();
                }
                holder.content_my.setVisibility(View.GONE);
                holder.ivPic_My.setVisibility(View.VISIBLE);
            } else {
                holder.content_my.setVisibility(View.VISIBLE);
                holder.ivPic_My.setVisibility(View.GONE);
            }
            holder.ivPic_My.setTag(contactMessage.getFullpath());
            holder.layout_my.setVisibility(View.VISIBLE);
            holder.layout_patient.setVisibility(View.GONE);
            holder.ivPic_My.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is given the full path captured from contactMessage, not the
                    // view's tag.
                    MsgPicDialog mpd = new MsgPicDialog(mContext, contactMessage.getFullpath());
                    mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mpd.show();

                }
            });
        } else {
            String date = sdf.format(new Date(Integer.valueOf(contactMessage.getTime()) * 1000L));
            holder.time_patient.setText(" " + date + " ");
            holder.content_patient.setText(contactMessage.getContent());
            // Same avatar load as above, tagged 2 so mHandler fills head_patient.
            new Thread() {
                @Override
                public void run() {
                    Bitmap headBitMap = UrlToBitmap.GetLocalOrNetBitmap(contactMessage.getThumb_avatar());
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = new Object[]{headBitMap, rowHolder};
                    mHandler.sendMessage(msg);

                }
            }.start();
            if (Util.isNotBlank(contactMessage.getFullpath())) {

                try {
                    AsyncImageLoader.getInstance().loadDrawablePool(contactMessage.getFullpath(),
                            holder.ivPic_patient, new AsyncImageLoader.ImageCallback1() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                                        ImageView mImageView) {
                                }
                            });
                } catch (Exception e) {

                    e.printStackTrace();
                }
                holder.content_patient.setVisibility(View.GONE);
                holder.ivPic_patient.setVisibility(View.VISIBLE);
            } else {

                holder.content_patient.setVisibility(View.VISIBLE);
                holder.ivPic_patient.setVisibility(View.GONE);
            }
            holder.layout_my.setVisibility(View.GONE);
            holder.layout_patient.setVisibility(View.VISIBLE);
            holder.ivPic_My.setTag(contactMessage.getFullpath());
            holder.ivPic_patient.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MsgPicDialog mpd = new MsgPicDialog(mContext, contactMessage.getFullpath());
                    mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mpd.show();

                }
            });
        }
        return convertView;
    }

    /**
     * Caches each row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        public RelativeLayout layout_my;
        public LinearLayout layout_patient;
        public TextView time_my, content_my, time_patient;
        public TextView content_patient;
        public ImageView head_my, head_patient, ivPic_My, ivPic_patient;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so it
     * must be built on the main thread for setImageBitmap to run there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object[] data = (Object[]) msg.obj;
            switch (msg.what) {
                case 1:
                    Bitmap bit = (Bitmap) data[0];
                    // The downloaded bitmap is rounded before display, matching the round avatars
                    // loaded elsewhere.
                    Bitmap b = ImgHelper.toRoundBitmap(bit);
                    ((ViewHolder) data[1]).head_my.setImageBitmap(b);
                    break;
                case 2:
                    Bitmap bit1 = (Bitmap) data[0];
                    Bitmap b1 = ImgHelper.toRoundBitmap(bit1);
                    ((ViewHolder) data[1]).head_patient.setImageBitmap(b1);
                    break;
                default:
                    break;
            }
        }
    };

}
