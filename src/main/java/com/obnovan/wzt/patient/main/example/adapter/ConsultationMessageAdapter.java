package com.obnovan.wzt.patient.main.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.db.MsgDatabaseHelper;
import com.obnovan.wzt.patient.main.example.dialog.MsgPicDialog;
import com.obnovan.wzt.patient.main.example.model.ConsultationMessage;
import com.obnovan.wzt.patient.main.example.model.ConsultationMsgPic;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询回复 的 adapter
 */
public class ConsultationMessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * holder is a field, so it always refers to the row most recently bound by getView, not
     * necessarily the row whose click or load is being handled.
     */
    ViewHolder holder = null;
    private List<ConsultationMessage> consulationMessage;
    private MsgDatabaseHelper msgDataDB;
    private Cursor mCursor;
    private String uid, doctorName, nickName, token, publish_uid;
    ArrayList<ConsultationMsgPic> beans = new ArrayList<ConsultationMsgPic>();
    private ConsultationMsgPic cm;

    /**
     * An empty or null uid selects the branch in getView that draws every message in the doctor
     * layout and records its id in the unread table; otherwise sender ids are compared with uid
     * and publish_uid.
     */
    public ConsultationMessageAdapter(Context context, List<ConsultationMessage> mDatas,
                                      String uid, String doctorName, String nickName, String token,
                                      String publish_uid) {
        this.mContext = context;
        this.consulationMessage = mDatas;
        this.uid = uid;
        this.doctorName = doctorName;
        this.nickName = nickName;
        this.token = token;
        this.publish_uid = publish_uid;

        // One cursor over the stored rows is opened here for the adapter's lifetime; getView only
        // refreshes it with requery after inserting.
        msgDataDB = new MsgDatabaseHelper(mContext);
        mCursor = msgDataDB.select();
    }

    @Override
    public int getCount() {
        // Both conditions test the same thing, so an empty list yields 0.
        return (!consulationMessage.isEmpty() && consulationMessage.size() > 0) ? consulationMessage.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null is returned only for an empty list; an out-of-range position on a non-empty list
        // still throws from List.get.
        return (!consulationMessage.isEmpty() && consulationMessage.size() > 0) ? consulationMessage.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode rather than its position.
        return consulationMessage.get(position).hashCode();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused convertView already carries its ViewHolder as tag, so each
        // visibility set below must be set in both branches to clear the previous row's state.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.consulation_request_item, null);
            holder.layout_my = (RelativeLayout) convertView.findViewById(R.id.consul_request_right_layout_my);
            holder.doctor_time_rl = (RelativeLayout) convertView.findViewById(R.id.doctor_time_rl);
            holder.my_time_rl = (RelativeLayout) convertView.findViewById(R.id.layout_1);
            holder.layout_doctor = (LinearLayout) convertView.findViewById(R.id.consul_request_left_layout_doctor);
            holder.time_my = (TextView) convertView.findViewById(R.id.consul_reply_time_my);
            holder.content_my = (TextView) convertView.findViewById(R.id.consul_reply_content_my);
            holder.tvDoctorName = (TextView) convertView.findViewById(R.id.tvDoctorName);
            holder.tvPatient = (TextView) convertView.findViewById(R.id.tvPatient);
            holder.time_doctor = (TextView) convertView.findViewById(R.id.consul_reply_time_doctor);
            holder.content_doctor = (TextView) convertView.findViewById(R.id.consul_request_content_doctor);
            holder.ivPic_My = (ImageView) convertView.findViewById(R.id.ivPic_My);
            holder.ivPic_Doctor = (ImageView) convertView.findViewById(R.id.ivPic_Doctor);
            holder.head_my = (ImageView) convertView.findViewById(R.id.consul_reply_user_img_my);
            holder.head_doctor = (ImageView) convertView.findViewById(R.id.consul_request_user_img_doctor);
            convertView.setTag(holder);
        }
        final ConsultationMessage consultationMessage = (ConsultationMessage) getItem(position);

        // The literal string "null" and Java null both show as a blank name.
        if (!"null".equals(doctorName) && doctorName != null) {
            holder.tvDoctorName.setText(doctorName);
        } else {
            holder.tvDoctorName.setText("");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A Pic_url of "0" means no pictures; anything else is parsed as a JSON array of objects,
        // each with mid_path, path and thumb_path.
        if (!consultationMessage.getPic_url().equals("0")) {
            try {
                // A malformed array is only logged; entries parsed before the error stay in beans.
                JSONArray jsonArray = new JSONArray(consultationMessage.getPic_url());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = (JSONObject) jsonArray.get(i);
                    ConsultationMsgPic cm = new ConsultationMsgPic();
                    cm.setMid_path(temp.getString("mid_path"));
                    cm.setPath(temp.getString("path"));
                    cm.setThumb_path(temp.getString("thumb_path"));
                    beans.add(cm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Messages of others than the viewer and the publisher (every message, with no uid) render
        // on the doctor side, and this branch returns early, so the sender comparison further
        // down never runs with an empty uid.
        if (TextUtils.isEmpty(uid) || !(consultationMessage.getUid().equals(uid) || consultationMessage.getUid().equals(publish_uid))) {
            boolean flage = false;
            // A separate helper opens its own readable database just to check whether this message
            // id is already in the unread table.
            SQLiteDatabase db5 = new MsgDatabaseHelper(mContext).getReadableDatabase();
            Cursor cursor = db5.query(true, "unread", null, "infoId = ?",
                    new String[]{String.valueOf(consultationMessage.getId())}, null, null, null, null);
            // Any matching row marks the message as known; the loop itself only logs the stored
            // ids.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("infoId"));
                Log.i("info", "query-->" + name);
                flage = true;
            }
            cursor.close();
            db5.close();
            // Record the message as seen if it is not stored yet
            if (!flage) {
                msgDataDB.insert(consultationMessage.getUid(), consultationMessage.getId());
                // Requery so mCursor includes the row just inserted.
                mCursor.requery();
            }
            // Both the container and the text are toggled, because a recycled row may have shown
            // or hidden either one.
            if (consultationMessage.getTimeFormat() != null && !consultationMessage.getTimeFormat().equals(
                    "")) {
                holder.doctor_time_rl.setVisibility(View.VISIBLE);
                holder.time_doctor.setVisibility(View.VISIBLE);
                holder.time_doctor.setText(consultationMessage.getTimeFormat());
            } else {
                holder.doctor_time_rl.setVisibility(View.GONE);
                holder.time_doctor.setVisibility(View.GONE);
            }
            // Role "1" replaces the doctor name set above with nickName, again showing "null" as
            // blank; other roles keep doctorName.
            if ("1".equals(consultationMessage.getRole())) {
                if (!"null".equals(nickName) && nickName != null) {
                    holder.tvDoctorName.setText(nickName);
                } else {
                    holder.tvDoctorName.setText("");
                }
            }
            holder.content_doctor.setText(consultationMessage.getMessage());
            // The callback is empty, so putting the result on the view is left to
            // AsyncImageLoader.
            AsyncImageLoader.getInstance().toround_loadDrawablePool(consultationMessage.getThumb_avatar(),
                    holder.head_doctor, new AsyncImageLoader.ImageCallback1() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                                ImageView mImageView) {
                        }
                    });
            // Only the last element of the array survives in cm; its mid_path is what the row
            // shows, and its path is what a tap opens.
            cm = null;
            if (!consultationMessage.getPic_url().equals("0") && consultationMessage.getPic_url() != null) {
                try {
                    JSONArray jsonArray = new JSONArray(consultationMessage.getPic_url());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        cm = new ConsultationMsgPic();
                        cm.setMid_path(temp.getString("mid_path"));
                        cm.setPath(temp.getString("path"));
                        cm.setThumb_path(temp.getString("thumb_path"));
                    }
                    if (cm != null) AsyncImageLoader.getInstance().loadDrawablePool(cm.getMid_path(),
                            holder.ivPic_Doctor, new AsyncImageLoader.ImageCallback1() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                                        ImageView mImageView) {
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A picture message shows the image instead of the text, never both.
                holder.content_doctor.setVisibility(cm != null ? View.GONE : View.VISIBLE);
                holder.ivPic_Doctor.setVisibility(cm != null ? View.VISIBLE : View.GONE);
            } else {
                holder.content_doctor.setVisibility(View.VISIBLE);
                holder.ivPic_Doctor.setVisibility(View.GONE);
            }
            // The click handler reads the picture back from this tag rather than from cm, which
            // later binds overwrite.
            holder.ivPic_Doctor.setTag(cm);
            holder.layout_my.setVisibility(View.GONE);
            holder.layout_doctor.setVisibility(View.VISIBLE);
            holder.ivPic_Doctor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConsultationMsgPic cmp = (ConsultationMsgPic) v.getTag();
                    // The dialog gets the full path, not mid_path; the transparent window
                    // background drops the default dialog backdrop behind the image.
                    MsgPicDialog mpd = new MsgPicDialog(mContext, cmp.getPath());
                    mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mpd.show();

                }
            });
            return convertView;
        }
        // Messages sent by the viewer or by publish_uid use the right-hand layout.
        if (consultationMessage.getUid().equals(uid) || consultationMessage.getUid().equals(publish_uid)) {
            // tvPatient is shown only when the viewer is also the publisher.
            if (!uid.equals(publish_uid)) {
                holder.tvPatient.setVisibility(View.GONE);
            } else {
                holder.tvPatient.setVisibility(View.VISIBLE);
            }
            if (consultationMessage.getTimeFormat() != null && !consultationMessage.getTimeFormat().equals("")) {
                holder.my_time_rl.setVisibility(View.VISIBLE);
                holder.time_my.setVisibility(View.VISIBLE);
                holder.time_my.setText(consultationMessage.getTimeFormat());
            } else {
                holder.my_time_rl.setVisibility(View.GONE);
                holder.time_my.setVisibility(View.GONE);
            }
            holder.content_my.setText(consultationMessage.getMessage());
            AsyncImageLoader.getInstance().toround_loadDrawablePool(consultationMessage.getThumb_avatar(),
                    holder.head_my, new AsyncImageLoader.ImageCallback1() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                                ImageView mImageView) {
                        }
                    });
            cm = null;
            if (!consultationMessage.getPic_url().equals("0") && consultationMessage.getPic_url() != null) {
                try {
                    JSONArray jsonArray = new JSONArray(consultationMessage.getPic_url());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        cm = new ConsultationMsgPic();
                        cm.setMid_path(temp.getString("mid_path"));
                        cm.setPath(temp.getString("path"));
                        cm.setThumb_path(temp.getString("thumb_path"));
                    }
                    if (cm != null) AsyncImageLoader.getInstance().loadDrawablePool(cm.getMid_path(),
                            holder.ivPic_My, new AsyncImageLoader.ImageCallback1() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable, String imageUrl,
                                                        ImageView mImageView) {
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                holder.content_my.setVisibility(cm != null ? View.GONE : View.VISIBLE);
                holder.ivPic_My.setVisibility(cm != null ? View.VISIBLE : View.GONE);
            } else {
                holder.content_my.setVisibility(View.VISIBLE);
                holder.ivPic_My.setVisibility(View.GONE);
            }
            holder.ivPic_My.setTag(cm);
            holder.layout_my.setVisibility(View.VISIBLE);
            holder.layout_doctor.setVisibility(View.GONE);
            holder.ivPic_My.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConsultationMsgPic cmp = (ConsultationMsgPic) v.getTag();
                    MsgPicDialog mpd = new MsgPicDialog(mContext, cmp.getPath());
                    mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mpd.show();

                }
            });
        }
        return convertView;
    }

    /**
     * Caches each row's child views so findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        public RelativeLayout layout_my, my_time_rl, doctor_time_rl;
        public LinearLayout  layout_doctor;
        public TextView time_my, content_my, tvDoctorName, time_doctor, tvPatient;
        public TextView content_doctor;
        public ImageView head_my, head_doctor, ivPic_My, ivPic_Doctor;
    }
}
