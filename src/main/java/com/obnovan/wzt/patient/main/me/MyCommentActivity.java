/*
 * Shows an evaluation detail screen for one order, driven by the order id and a type flag read
 * from the launching intent. The appraisal request is always sent; type "1" also fetches tender
 * details, and type "2" fetches appointment details. All requests go through sendRequest, which
 * picks the endpoint and body parameters from the enum value, shows a loading dialog, and in its
 * callback parses the JSON reply into the matching model for one of the update methods. A fourth
 * request, bidContent, needs both bid (set while rendering appraisals) and tenderLoaded (set after
 * the tender renders), and it is sent by whichever of those two responses arrives second.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.MyPic_Activity;
import com.obnovan.wzt.patient.main.example.model.AppointmentDetailInfo;
import com.obnovan.wzt.patient.main.example.model.AppointmentDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.OrderAppraiseInfo;
import com.obnovan.wzt.patient.main.example.model.OrderAppraiseResInfo;
import com.obnovan.wzt.patient.main.example.model.TenderDetailInfo;
import com.obnovan.wzt.patient.main.example.model.TenderDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.YingbiaoInfo;
import com.obnovan.wzt.patient.main.example.model.YingbiaoResInfo;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * uid and token, used in every request body and in updateCommentUI, are not declared here and are
 * inherited from BaseActivity.
 */
public class MyCommentActivity extends BaseActivity {
    private ImageView navi_back;
    HttpUtils httpUtils;
    private RatingBar doctor_ratingBar;
    private RatingBar my_ratingBar;
    private LinearLayout imageWrap;
    private View doctorLayout;
    private View myLayout;
    private View appointmentLayout;
    private View findSourceLayout;
    private CircleImageView doctorHead;
    /**
     * "1" selects the tender section and "2" the appointment section. Any other value, including
     * null, sends only the appraisal request and leaves both sections as the layout file defines
     * them.
     */
    private String type;
    private CircleImageView myHead;
    /**
     * Counter that numbers the response thumbnails; updateYingBiaoUI resets it on each call.
     */
    int imageIndex=0;
    BitmapUtils imageLoader;
    private CircleImageView responseHead;
    /**
     * Sent as "order" to three endpoints and as "id" to the visit detail endpoint; it stays null
     * if the intent lacks the extra.
     */
    private String order;
    /**
     * Assigned for every appraisal entry, so it holds the last entry's bid, which may be null.
     */
    private String bid;
    /**
     * Set only after a successful tender response and never reset, so for type "2" bidContent is
     * never requested.
     */
    private boolean tenderLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById finds nothing until then.
        setContentView(R.layout.evaluate_details);
        initView();
        if (getIntent() != null) {
            // A missing extra leaves the field null; type is only ever compared through
            // "1".equals, so a null type never throws.
            order=getIntent().getStringExtra("order");
            type=getIntent().getStringExtra("type");
        }
        navi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same placeholder is shown while loading and after a failed load, for avatars and
        // thumbnails alike.
        imageLoader=new BitmapUtils(MyCommentActivity.this);
        imageLoader.configDefaultLoadingImage(R.drawable.no_net_head);
        imageLoader.configDefaultLoadFailedImage(R.drawable.no_net_head);
        // Must exist before the first sendRequest, which uses it directly.
        httpUtils=new HttpUtils();
        sendRequest(Api_method.orderAppraise);
        if ("1".equals(type)) {
            appointmentLayout.setVisibility(View.GONE);
            findSourceLayout.setVisibility(View.VISIBLE);
            sendRequest(Api_method.getTender);
        }else if ("2".equals(type)) {
            appointmentLayout.setVisibility(View.VISIBLE);
            findSourceLayout.setVisibility(View.GONE);
            sendRequest(Api_method.getMyVisitDetail);
        }
    }

    private  enum Api_method{
        orderAppraise , getMyVisitDetail , getTender , bidContent
    }

    /**
     * Each call creates its own dialog, and both callbacks dismiss it. uid and token go into every
     * body; the other parameters depend on apiMethod.
     */
    private void sendRequest(final Api_method apiMethod) {
        final LoadingProgressDialog loading=new LoadingProgressDialog(this);
        loading.show();
        String url="";
        final RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        if (apiMethod==Api_method.orderAppraise) {
            params.addBodyParameter("order",order);
            // This "1" is a fixed request value, independent of the type field.
            params.addBodyParameter("type","1");
            url = Constant.url + "/tender/orderAppraise";
        }else if (apiMethod==Api_method.getMyVisitDetail) {
            params.addBodyParameter("id",order);
            url = Constant.url + "/Patient/getMyVisitDetail";
        }else if (apiMethod == Api_method.getTender) {
            params.addBodyParameter("order",order);
            url = Constant.url + "/tender/getTender";
        }else if (apiMethod == Api_method.bidContent) {
            params.addBodyParameter("order",order);
            params.addBodyParameter("bid",bid);
            url = Constant.url + "/tender/bidContent";
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url,params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Failure only closes the dialog: there is no retry or message, and the
                        // affected section keeps its layout defaults.
                        loading.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loading.dismiss();
                        String response = arg0.result;
                        Logg.d("api:" + apiMethod + " " + params.toString());
                        Logg.i("result: " + response);
                        // A null body skips all parsing, so none of the section's views are
                        // updated.
                        if (response != null) {
                            if (apiMethod == Api_method.orderAppraise) {
                                try {
                                    OrderAppraiseResInfo resultInfo = DataHelper.getInstance().parserJsonToObj(response, OrderAppraiseResInfo.class);
                                    List<OrderAppraiseInfo> appraiseList=null;
                                    if (resultInfo != null) {
                                        // Success requires both status "1" and a msg equal to
                                        // Constant.SUCCESS; otherwise the list stays null.
                                        if("1".equals(resultInfo.getStatus()) && Constant.SUCCESS.equals(resultInfo.getMsg()))
                                        {
                                            appraiseList= resultInfo.getData();
                                        }
                                    }
                                    // Called even when the list is null, which hides both comment
                                    // layouts.
                                    updateCommentUI(appraiseList);
                                    // This branch covers the tender response arriving first:
                                    // tenderLoaded is already true, and bid was just set by
                                    // updateCommentUI.
                                    if (tenderLoaded && bid != null) {
                                        sendRequest(Api_method.bidContent);//获取应标详情
                                    }
                                } catch (Exception e) {
                                    // A failure inside updateCommentUI, such as an unparsable
                                    // grade, lands here and also skips the bidContent request
                                    // above.
                                    e.printStackTrace();
                                } 
                            }else if (apiMethod==Api_method.getMyVisitDetail) {
                                try {
                                    AppointmentDetailResInfo resInfo = DataHelper.getInstance().parserJsonToObj(response, AppointmentDetailResInfo.class);
                                    AppointmentDetailInfo data = null;
                                    if (resInfo != null) {

                                        if("1".equals(resInfo.getStatus()) && Constant.SUCCESS.equals(resInfo.getMsg()))
                                        {
                                            // updateAppointmentUI checks for null itself, so a
                                            // missing data object leaves the section unchanged.
                                            if (resInfo.getData() != null) {
                                                data = resInfo.getData();
                                            }
                                            updateAppointmentUI(data);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if (apiMethod==Api_method.getTender) {
                                try {
                                    TenderDetailResInfo resInfo = DataHelper.getInstance().parserJsonToObj(response, TenderDetailResInfo.class);
                                    TenderDetailInfo data=null;
                                    if (resInfo != null) {
                                        if("1".equals(resInfo.getStatus()) && Constant.SUCCESS.equals(resInfo.getMsg()))
                                        {
                                            data=resInfo.getData();
                                            // The data is used without a null check; if it is
                                            // null, the call throws into the catch below before
                                            // tenderLoaded is set, so bidContent is never sent.
                                            updateTenderDetailUI(data);
                                            tenderLoaded = true;
                                            // Chained only after getTender succeeds and once bid
                                            // is known. bid is assigned only in updateCommentUI
                                            // when the separate orderAppraise response is handled,
                                            // which sends the request itself if it comes later.
                                            if (bid != null) {
                                                sendRequest(Api_method.bidContent);//获取应标详情
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if (apiMethod==Api_method.bidContent) {
                                try {
                                    YingbiaoResInfo resInfo = DataHelper.getInstance().parserJsonToObj(response, YingbiaoResInfo.class);
                                    YingbiaoInfo data=null;
                                    if (resInfo != null) {
                                        if("1".equals(resInfo.getStatus()) && Constant.SUCCESS.equals(resInfo.getMsg()))
                                        {
                                            data=resInfo.getData();
                                            // updateYingBiaoUI ignores null data; the status and
                                            // msg test decides whether it is called at all.
                                            updateYingBiaoUI(data);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
    }
    /**
     * Both layouts are hidden first, so only roles present in the list become visible. An entry
     * whose user id equals uid fills "my" views and any other entry fills the doctor views; a
     * later entry of the same role overwrites an earlier one.
     */
    private void updateCommentUI(List<OrderAppraiseInfo> appraiseList) {
        doctorLayout.setVisibility(View.GONE);
        myLayout.setVisibility(View.GONE);
        if(appraiseList!=null)
        {
            for (OrderAppraiseInfo data:appraiseList) {
                // uid must be non-null here, or equals throws and the caller's catch ends the
                // update.
                if(uid.equals(data.getUserId())) //我的评论 UserId 患者id
                {
                    bindTextData(R.id.my_comment, data.getContent());
                    bindTextData(R.id.my_time, data.getTime());
                    bindTextData(R.id.mydoctorName, data.getB_nickname());
                    // The grade string becomes the star value, e.g. "4.5" gives 4.5 stars; a
                    // non-numeric grade throws NumberFormatException, which the caller catches.
                    my_ratingBar.setRating(Float.parseFloat(data.getGrade()));
                    imageLoader.display(myHead,data.getAvatar());
                    myLayout.setVisibility(View.VISIBLE);
                }else{        //医生的评论
                    bindTextData(R.id.doctorName, data.getNickname());
                    // mydoctorName is written here and in the branch above, so the text shown
                    // comes from whichever entry is processed last.
                    bindTextData(R.id.mydoctorName, data.getNickname());
                    bindTextData(R.id.doctor_comment, data.getContent());
                    bindTextData(R.id.doctor_time, data.getTime());
                    doctor_ratingBar.setRating(Float.parseFloat(data.getGrade()));
                    imageLoader.display(doctorHead,data.getAvatar());
                    doctorLayout.setVisibility(View.VISIBLE);
                }
                // Example: entries [doctor entry with bid "7", my entry with bid "9"] leave bid as
                // "9".
                bid=data.getBid();
            }
        }
    }

    private void updateAppointmentUI(final AppointmentDetailInfo data)
    {
        if (data != null) {
            bindTextData(R.id.order, order);
            bindTextData(R.id.doctor, data.getName());
            bindTextData(R.id.job_title, data.getTitle());
            bindTextData(R.id.hospital, data.getHospital());
            bindTextData(R.id.major, data.getMajor());
            // The amount is prefixed to the currency unit; a cash value of 200 shows as "200元".
            bindTextData(R.id.cost, ""+data.getCash()+"元");
            // Joins the day, then a space, then start and end times separated by a tilde, e.g.
            // "Mon 9:00~10:00".
            bindTextData(R.id.time, ""+data.getDayTime()+" "+data.getStartTime()+"~"+data.getEndTime());
            bindTextData(R.id.address, data.getVisit_address());
            bindTextData(R.id.pay_type, data.getPay_way());

            TextView statusTxt = (TextView) findViewById(R.id.status);
            String status = data.getStatus();
            // Only "1", "-1" and "2" are mapped; any other status leaves the status text as the
            // layout defines it.
            if ("1".equals(status))
            {
                statusTxt.setText(R.string.appointment_status_success);
            }
            else if ("-1".equals(status))
            {
                // Opaque red in ARGB, applied only for canceled appointments.
                statusTxt.setTextColor(0xffff0000);
                statusTxt.setText(R.string.appointment_status_canceled);
            }
            else if ("2".equals(status))
            {
                statusTxt.setText(R.string.appointment_status_complete);
            }
            
            // The tip is cleared and hidden in every case where data is present.
            bindTextData(R.id.tip, "");
            findViewById(R.id.tip).setVisibility(View.GONE);
        }
    }
    
    /**
     * Only called from the tender success path, with no null check of its own.
     */
    private void updateTenderDetailUI(TenderDetailInfo data) {
        bindTextData(R.id.detail_title, data.getTitle());
        bindTextData(R.id.detail_date, data.getTime());
        bindTextData(R.id.detail_content, data.getRemark());
        // A money value of 50 shows as "酬金: 50元".
        bindTextData(R.id.detail_cost, "酬金: "+data.getMoney()+"元");
        bindTextData(R.id.detail_label, "标签: "+data.getTag());
    }

    private void updateYingBiaoUI(final YingbiaoInfo data) {
        if (data!=null) {
            imageLoader.display(responseHead, data.getAvatar());
            bindTextData(R.id.response_name, data.getNickname());
            bindTextData(R.id.response_time, data.getAdd_time());
            bindTextData(R.id.response_score, "满意度: "+data.getAvg());
            // The level text is the fixed value "高", not taken from data.
            bindTextData(R.id.response_leval, "高");
            bindTextData(R.id.response_content, data.getRemark()); //应标内容
            // Clearing old thumbnails and resetting the counter keeps repeated calls from
            // appending duplicates and makes positions start at 0.
            imageWrap.removeAllViews();
            imageIndex=0;
            // A null picture list throws here, and the caller's catch stops the rest of the
            // update.
            for (String url:data.getMid_pic()) {
                ImageView imageView=new ImageView(MyCommentActivity.this);
                // Each thumbnail is a 50dp square with a 10dp left margin; at density 2.0 that is
                // 100px with a 20px margin.
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(dp2px(50), dp2px(50));
                lp.leftMargin=dp2px(10);
                imageLoader.display(imageView, url);
                // position of this image in the list, opened first in the viewer
                final int position = imageIndex;
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyCommentActivity.this,MyPic_Activity.class);
                        // The cast requires getMid_pic to return an ArrayList instance; the viewer
                        // receives the full list plus the tapped index.
                        intent.putStringArrayListExtra("imageList",(ArrayList<String>)data.getMid_pic());
                        intent.putExtra("current", position);
                        startActivity(intent);
                    }
                });
                imageWrap.addView(imageView, lp);
                imageIndex++;
            }
        }
    }
    /**
     * Adding 0.5 before truncation rounds to the nearest pixel, e.g. 50dp at density 0.75 gives
     * 37.5 + 0.5 = 38px.
     */
    int dp2px(int dipValue) {
	    float scale = getResources().getDisplayMetrics().density;
	    return (int) (dipValue*scale + 0.5f);
	}
    /**
     * Must run after setContentView. The title view is only needed once, so it stays a local
     * variable.
     */
    private void initView() {
        appointmentLayout=findViewById(R.id.appointment_layout);
        findSourceLayout=findViewById(R.id.findSource_layout);
        imageWrap = (LinearLayout)findViewById(R.id.response_iamge_warp);
           TextView navi_title = (TextView) findViewById(R.id.navi_title);
        navi_back = (ImageView) findViewById(R.id.navi_back);
        navi_back.setImageResource(R.drawable.back);
        navi_title.setText("评价详情");
        doctorHead=(CircleImageView)findViewById(R.id.doctor_head);
        doctor_ratingBar = (RatingBar)findViewById(R.id.doctor_ratingBar);
        doctorLayout=findViewById(R.id.doctor_layout);
        myHead=(CircleImageView)findViewById(R.id.my_head);
        my_ratingBar = (RatingBar)findViewById(R.id.my_ratingBar);
        myLayout=findViewById(R.id.my_layout);
        responseHead=(CircleImageView)findViewById(R.id.response_head);
       
    }

}
