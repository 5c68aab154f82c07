/*
 * Shows one visit appointment's details and lets the patient cancel or rate it. An appointment
 * passed in the intent fills the doctor header at once, while an intent carrying only an order id
 * leaves it blank. Either way onCreate then asks the server for full details, and updateDetailsUI
 * redraws fields and action buttons from the returned status. Cancel and rate dialogs store their
 * input in fields, and sendRequest posts those fields. A successful cancel or rating reloads the
 * details after a short delay so the screen shows the new status.
 */
package com.obnovan.wzt.patient.main.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.AppointmentDetailInfo;
import com.obnovan.wzt.patient.main.example.model.AppointmentDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.AppointmentInfo;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

/**
 * 查看预约详情界面
 */
public class AppointmentDetailActivity extends BaseActivity {

    /**
     * Picks both the endpoint and body that sendRequest builds and the branch the response
     * callback runs.
     */
    private enum Api_method {
        getMyVisitDetail, cancelVisit, visitApprise,
    }

    BitmapUtils imageLoader;
    AppointmentInfo appointEntry;
    HttpUtils httpUtils;
    /**
     * Rebuilt on every sendRequest call; the success handler also writes it to the log.
     */
    String url;
    Api_method apiMethod;

    TextView tipTxt;
    Button canel_appointmentBtn, comment_appointmentBtn;
    Button comment_appointment_completeBtn;

    View cancelOperatorlayout, cancelReasonLayout;// 取消操作者栏,取消页面底部原因栏

    /**
     * Filled by the dialog callbacks in onClick just before sendRequest runs, which reads them
     * into the POST body; they are strings because they are sent as body parameters.
     */
    String cancelResult, commentRating, commentType, commentAnonymous,
            commentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_detail);
        imageLoader = new BitmapUtils(this);
        imageLoader.configDefaultLoadingImage(R.drawable.no_net_head);
        imageLoader.configDefaultLoadFailedImage(R.drawable.no_net_head);
        httpUtils = new HttpUtils();
        tipTxt = (TextView) findViewById(R.id.tip);
        canel_appointmentBtn = (Button) findViewById(R.id.canel_appointment);
        comment_appointmentBtn = (Button) findViewById(R.id.comment_appointment);
        comment_appointment_completeBtn = (Button) findViewById(R.id.comment_appointment_complete);

        cancelOperatorlayout = findViewById(R.id.operator_layout);
        cancelReasonLayout = findViewById(R.id.cancel_reason_layout);

        // Both branches below leave appointEntry with an order id, which every request needs.
        appointEntry = (AppointmentInfo) getIntent().getSerializableExtra(
                "appointEntry");
        // With a passed entry the doctor header shows before the network returns; updateDetailsUI
        // later overwrites it with server values.
        if (appointEntry != null) {
            if (!TextUtils.isEmpty(appointEntry.getAvatar())) {
                CircleImageView image = (CircleImageView) this
                        .findViewById(R.id.icon);
                imageLoader.display(image, appointEntry.getAvatar());
            }

            bindTextData(R.id.name, appointEntry.getRealname());
            bindTextData(R.id.job_title, appointEntry.getTitle());
            bindTextData(R.id.hospital, appointEntry.getHospital());
            bindTextData(R.id.major, appointEntry.getMajor());
        } else { // 进来没有appointentry,则需要从网络加载
            // Only the order id is known here, so the header stays empty until the detail response
            // arrives.
            appointEntry = new AppointmentInfo();
            String orderid = getIntent().getStringExtra("orderId");
            appointEntry.setOrderid(orderid);
        }
        // Runs in both cases, so the passed entry is always refreshed from the server.
        sendRequest(Api_method.getMyVisitDetail);
    }

    /**
     * 绑定预约详情数据到界面
     */
    private void updateDetailsUI(AppointmentDetailInfo entry) {
        // The caller passes only a non-null entry, so no null check is made here.
        if (!TextUtils.isEmpty(entry.getAvatars())) {
            CircleImageView image = (CircleImageView) this
                    .findViewById(R.id.icon);
            imageLoader.display(image, entry.getAvatars());
        }

        bindTextData(R.id.name, entry.getName());
        bindTextData(R.id.job_title, entry.getTitle());
        bindTextData(R.id.hospital, entry.getHospital());
        bindTextData(R.id.major, entry.getMajor());
        // The order number is taken from appointEntry, not the response, so it always shows the id
        // that was requested.
        bindTextData(R.id.order_num, appointEntry.getOrderid());
        // A cash value of "200" is shown as "200元".
        bindTextData(R.id.cost, entry.getCash() + "元");
        bindTextData(R.id.address, entry.getVisit_address());
        bindTextData(R.id.cancel_reason, entry.getChance_resean());
        // Joins day and time range, e.g. day "D", start "10:00", end "10:30" give "D 10:00~10:30".
        bindTextData(R.id.order_time, entry.getDayTime() + " "
                + entry.getStartTime() + "~" + entry.getEndTime());
        bindTextData(R.id.pay_type, entry.getPay_way());

        // Role "1" shows patient and any other non-empty value shows doctor; an empty role leaves
        // the text unchanged.
        if (!TextUtils.isEmpty(entry.getOperator_role())) {
            bindTextData(R.id.operator,
                    entry.getOperator_role().equals("1") ? "患者" : "医生");
        }
        // Stays null when the status matches none of the three branches, and that null is then
        // bound to the status view.
        String statusTxtStirng = null;

        // Each branch sets the visibility of the action views, so a reload after cancelling or
        // rating replaces the previous layout instead of adding to it.
        if ("1".equals(entry.getStatus())) {// 预约成功
            ((TextView) findViewById(R.id.order_status)).setTextColor(this
                    .getResources().getColor(R.color.grey));
            statusTxtStirng = getString(R.string.appointment_status_success);
            // An isCancel of "2" hides the cancel button and shows the phone tip instead; any
            // other value allows cancelling.
            if ("2".equals(entry.getIsCancel())) {// 不可以取消
                tipTxt.setVisibility(View.VISIBLE);
                tipTxt.setText("离就诊不到24小时，如需临时取消预约，请联系示例客服: 123 4567 8900");
                canel_appointmentBtn.setVisibility(View.GONE);
            } else {
                tipTxt.setVisibility(View.GONE);
                canel_appointmentBtn.setVisibility(View.VISIBLE);
            }
            comment_appointmentBtn.setVisibility(View.GONE);
            comment_appointment_completeBtn.setVisibility(View.GONE);
            cancelOperatorlayout.setVisibility(View.GONE);
            cancelReasonLayout.setVisibility(View.GONE);

        } else if ("-1".equals(entry.getStatus())) {// 已经取消
            ((TextView) findViewById(R.id.order_status)).setTextColor(Color.RED);
            statusTxtStirng = getString(R.string.appointment_status_canceled);
            tipTxt.setVisibility(View.GONE);
            canel_appointmentBtn.setVisibility(View.GONE);
            comment_appointmentBtn.setVisibility(View.GONE);
            comment_appointment_completeBtn.setVisibility(View.GONE);
            cancelOperatorlayout.setVisibility(View.VISIBLE);
            cancelReasonLayout.setVisibility(View.VISIBLE);
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText("备注: 款项原路返还，预计两个工作日内到账");
        } else if ("2".equals(entry.getStatus())) {// 已经完成
            ((TextView) findViewById(R.id.order_status)).setTextColor(this
                    .getResources().getColor(R.color.grey));
            statusTxtStirng = getString(R.string.appointment_status_complete);
            tipTxt.setVisibility(View.GONE);
            canel_appointmentBtn.setVisibility(View.GONE);
            cancelOperatorlayout.setVisibility(View.GONE);
            cancelReasonLayout.setVisibility(View.GONE);
            // "0" shows the rate button and "1" the already-rated marker; any other value leaves
            // both buttons as they were.
            if ("0".equals(entry.getIsAppraise())) {// 没有评价过
                tipTxt.setVisibility(View.GONE);
                comment_appointmentBtn.setVisibility(View.VISIBLE);
                comment_appointment_completeBtn.setVisibility(View.GONE);
            } else if ("1".equals(entry.getIsAppraise())) {
                comment_appointmentBtn.setVisibility(View.GONE);
                comment_appointment_completeBtn.setVisibility(View.VISIBLE);
            }
        }
        bindTextData(R.id.order_status, statusTxtStirng);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every request posts uid and token plus the fields for the chosen kind, and shows a loading
     * dialog that both the failure and success callbacks dismiss.
     */
    public void sendRequest(Api_method apiMethod) {
        url = "";
        this.apiMethod = apiMethod;
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);

        // For example, cancelVisit posts uid, token, order and content to the cancel endpoint,
        // with content taken from cancelResult.
        if (apiMethod == Api_method.getMyVisitDetail) {
            params.addBodyParameter("id", appointEntry.getOrderid());
            url = Constant.url + "/Patient/getMyVisitDetail";
        } else if (apiMethod == Api_method.cancelVisit) {
            params.addBodyParameter("order", appointEntry.getOrderid());
            params.addBodyParameter("content", cancelResult);
            url = Constant.url + "/VisitOrder/cancelVisit";
        } else if (apiMethod == Api_method.visitApprise) {
            url = Constant.url + "/VisitOrder/visitApprise";
            params.addBodyParameter("order", appointEntry.getOrderid());
            params.addBodyParameter("star", commentRating);
            params.addBodyParameter("type", commentType);
            params.addBodyParameter("anonymous", commentAnonymous);
            params.addBodyParameter("content", commentContent);
        }
        // A new dialog is made for each call, so a reload started after a success gets its own
        // dialog.
        final LoadingProgressDialog loading = new LoadingProgressDialog(this);
        loading.show();
        httpUtils.send(HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        // Failure only dismisses the dialog and shows a toast; no retry is
                        // scheduled.
                        loading.dismiss();
                        Toast.makeText(AppointmentDetailActivity.this,
                                "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        loading.dismiss();
                        // The callback uses the apiMethod parameter captured when the request was
                        // sent, so the branch matches the request that produced this response.
                        Logg.d("apiMethod:" + apiMethod);
                        Logg.d("url:" + url + " " + params.toString());
                        Logg.i("result: " + result.toString());

                        if (apiMethod == Api_method.getMyVisitDetail) {// 预约详情
                            try {
                                AppointmentDetailResInfo resInfo = DataHelper
                                        .getInstance().parserJsonToObj(result,
                                                AppointmentDetailResInfo.class);

                                // Success needs status "1" and a msg equal to Constant.SUCCESS; a
                                // successful reply with null data changes nothing and shows no
                                // toast.
                                if (resInfo != null
                                        && "1".equals(resInfo.getStatus())
                                        && Constant.SUCCESS.equals(resInfo
                                        .getMsg())) {
                                    if (resInfo.getData() != null) {
                                        updateDetailsUI(resInfo.getData());
                                    }
                                } else {
                                    Toast.makeText(
                                            AppointmentDetailActivity.this,
                                            "数据更新失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                // Catches parse errors and any exception thrown while updating the
                                // views, and reports them the same way as a rejected reply.
                                e.printStackTrace();
                                Toast.makeText(AppointmentDetailActivity.this,
                                        "数据更新失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (apiMethod == Api_method.cancelVisit) {// 取消预约
                            try {
                                SimpeMsg msg = DataHelper.getInstance()
                                        .parserJsonToObj(result,
                                                SimpeMsg.class);
                                // In this reply the msg field holds either the success marker or
                                // an error code, which the else branch maps to a message.
                                String errCode = msg.getMsg();
                                String errMsg = null;
                                if ("1".equals(msg.getStatus())
                                        && Constant.SUCCESS.equals(errCode)) {
                                    Toast.makeText(
                                            AppointmentDetailActivity.this,
                                            "取消成功", Toast.LENGTH_LONG).show();
                                    // Reloads the details after 1000 ms so updateDetailsUI redraws
                                    // the buttons for the new status; the success toast stays
                                    // visible during the wait.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRequest(Api_method.getMyVisitDetail);
                                        }

                                    }, 1000);
                                } else {
                                    // Stays as the general failure text for codes not matched
                                    // below.
                                    errMsg = "取消失败";
                                    if ("103".equals(errCode)) {
                                        errMsg = "参数错误";
                                    } else if ("119".equals(errCode)) {
                                        errMsg = "无权限操作";
                                    } else if ("70007".equals(errCode)) {
                                        errMsg = "你已经完成看诊";
                                    } else if ("70008".equals(errCode)) {
                                        errMsg = "你已经取消了预约";
                                    } else if ("70009".equals(errCode)) {
                                        errMsg = "24小时内不能取消";
                                    }
                                    Toast.makeText(
                                            AppointmentDetailActivity.this,
                                            errMsg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(AppointmentDetailActivity.this,
                                        "取消失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (apiMethod == Api_method.visitApprise) {// 评价
                            try {
                                // Same reply shape as cancelVisit; only the success text, the
                                // error codes and the messages differ.
                                SimpeMsg msg = DataHelper.getInstance()
                                        .parserJsonToObj(result,
                                                SimpeMsg.class);
                                String errCode = msg.getMsg();
                                String errMsg = "";
                                if ("1".equals(msg.getStatus())
                                        && Constant.SUCCESS.equals(errCode)) {
                                    Toast.makeText(
                                            AppointmentDetailActivity.this,
                                            "评价成功", Toast.LENGTH_LONG).show();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRequest(Api_method.getMyVisitDetail);
                                        }

                                    }, 1000);
                                } else {
                                    // Stays as the general failure text for codes not matched
                                    // below.
                                    errMsg = "评价失败";
                                    if ("103".equals(errCode)) {
                                        errMsg = "参数错误";
                                    } else if ("119".equals(errCode)) {
                                        errMsg = "无权限操作";
                                    } else if ("33102".equals(errCode)) {
                                        errMsg = "你已经评价过";
                                    }
                                    Toast.makeText(
                                            AppointmentDetailActivity.this,
                                            errMsg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(AppointmentDetailActivity.this,
                                        "评价失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
    }

    /**
     * Dispatches by view id: the left nav closes the screen and the two action buttons open input
     * dialogs; other ids do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_left:
                finish();
                break;
            case R.id.canel_appointment:
                // The confirm callback must set cancelResult before calling sendRequest, because
                // the request body reads the reason from that field.
                AppointmentCancelDialog cancelDialog = new AppointmentCancelDialog(
                        this, R.style.Dialog, new AppointmentCancelDialog.CallBack() {
                    @Override
                    public void onConfrim(String reason) {
                        Logg.i("reason: " + reason);
                        cancelResult = reason;
                        sendRequest(Api_method.cancelVisit);
                    }
                });
                cancelDialog.show();

                break;
            case R.id.comment_appointment:
                AppointmentCommentDialog commentDialog = new AppointmentCommentDialog(
                        this, R.style.Dialog, new AppointmentCommentDialog.CallBack() {
                    @Override
                    public void onConfrim(float rating, String content,
                                          boolean anymous) {
                        // A rating of 4.5f is sent as "4.5"; the type is always "1".
                        commentRating = String.valueOf(rating);
                        commentType = "1";
                        // Anonymous maps to "2" and named to "1", e.g. a checked anonymous option
                        // posts anonymous=2.
                        commentAnonymous = anymous ? "2" : "1";
                        commentContent = content;

                        sendRequest(Api_method.visitApprise);
                    }
                });
                commentDialog.show();
                break;

        }

    }

}
