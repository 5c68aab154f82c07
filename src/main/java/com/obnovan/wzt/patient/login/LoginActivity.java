/*
 * Runs the patient login screen, which offers phone-and-password login and third-party login
 * through WeChat, QQ or Weibo using ShareSDK. onCreate sends an install-statistics request until
 * the stored "channel" flag is set, and it skips the screen and opens MainActivity when a uid is
 * already saved in the "user_info" preferences. Both kinds of login post a form through
 * BasicAsyncTask. Its callback stores the raw reply in result and type and posts a message, so
 * handleMessage parses the reply on the UI thread. A successful reply saves the profile to
 * preferences, then either opens MainActivity or returns RESULT_OK to the caller; a "126" reply
 * opens a dialog whose confirmation calls the newRole endpoint.
 */
package com.obnovan.wzt.patient.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obnovan.wzt.main.BaseModel;
import com.obnovan.wzt.patient.AuthManager;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.SignupListener;
import com.obnovan.wzt.patient.callback.DialogListeren;
import com.obnovan.wzt.patient.custom.view.CheckUserDialog;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.listeren.LoginEditChangedListener;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.AppConfig;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;
import com.obnovan.wzt.patient.tool.cache.MD5Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 登录
 * </p>
 */
public class LoginActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener, PlatformActionListener {
    private TextView navi_title;
    private ImageView navi_back;
    /**
     * Both context and activity refer to this instance; they are kept as fields so that anonymous
     * listeners and dialogs can use them.
     */
    private Context context = this;
    private Activity activity = this;
    private RelativeLayout loging_submit;
    private TextView register_user;
    private ImageView phone_iv, password_iv;
    private CustomEditText phone_numb, login_password;
    private LinearLayout login_wiexin_img_ly, login_qq_img_ly,
            login_weibo_img_ly;
    private TextView forget_password;
    private Intent intent;
    private ImageView iv_user_icon;
    private TextView share_login_text;
    private LinearLayout share_login_bottom;
    /**
     * Holds the last server reply written by the BasicAsyncTask callback, and handleMessage reads
     * it when message 1 or 3 arrives, so only the most recent reply is ever parsed.
     */
    private String result;
    private String type;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private CheckUserDialog dialog;
    private Handler handler;

    /**
     * These message codes share the handler with the plain codes 1, 2 and 3 used for server
     * replies and the dialog, so new codes must not reuse 1 to 3 or 11 to 15.
     */
    private static final int MSG_USERID_FOUND = 11;
    private static final int MSG_LOGIN = 12;
    private static final int MSG_AUTH_CANCEL = 13;
    private static final int MSG_AUTH_ERROR = 14;
    private static final int MSG_AUTH_COMPLETE = 15;
    /**
     * Read from preferences in onCreate; getString returns null when no "cid" is stored, and that
     * value is then sent as the form field.
     */
    private String cid = "";
    /**
     * Selects the branch in getLogin; any other value makes getLogin do nothing.
     */
    private static final int APP_ACCOUNT = 1;
    private static final int SOCIAL_ACCOUNT = 2;
    /**
     * sendSocialLogin fills these from the authorized platform just before it calls getLogin with
     * SOCIAL_ACCOUNT. authType is set earlier, in onClick, when the user picks a platform.
     */
    private String authUid, authType;
    private String authToken;
    private String nickName;
    private String picUrl;
    /**
     * Set in onComplete and read when MSG_AUTH_COMPLETE is handled, which carries the platform
     * from the SDK callback over to the handler.
     */
    private Platform mPlatform = null;
    /**
     * Taken from the "activity" extra; the value "me" makes back navigation and successful login
     * open MainActivity instead of returning a result.
     */
    private String ac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes ahead of the
        // early return and the layout inflation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareSDK.initSDK(this);
        if (this.getIntent() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("activity")) {
                ac = b.getString("activity");
            }
        }
        // The handler is created on the UI thread with this activity as its Callback, so every
        // message below is handled by handleMessage on the main looper.
        handler = new Handler(this);
        SharedPreferences preferences0 = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // The statistics request is repeated on every launch until onGetResult stores channel=true
        // after a "2" reply.
        if (preferences0 != null) {
            if (!preferences0.getBoolean("channel", false)) {
                sendRequest();
            }
        } else {
            sendRequest();
        }
        SharedPreferences sp = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String user_Id = sp.getString("uid", null);
        cid = sp.getString("cid", null);
        // Registers this instance globally; onDestroy clears it only if it still points here.
        AppConfig.MAIN = this;
        // 初始化第三方登录
        auth();
        // A uid that is null, empty or the literal text "null" counts as logged out. Otherwise the
        // method returns before setContentView, so init and listeren never run and the view fields
        // stay null for this instance.
        if (!(user_Id == null || user_Id.equals("") || user_Id.equals("null"))) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.login);
        init();
        listeren();

    }

    /**
     * Binds the views, prefills the phone and password fields from what handleMessage saved on the
     * last successful login, and shows the saved avatar. It must run before listeren, because
     * listeren attaches listeners to the views bound here.
     */
    private void init() {
        navi_title = (TextView) findViewById(R.id.navi_title);
        navi_back = (ImageView) findViewById(R.id.navi_back);
        navi_back.setImageResource(R.drawable.back);
        navi_title.setText("登  录");
        loging_submit = (RelativeLayout) findViewById(R.id.loging_submit);
        register_user = (TextView) findViewById(R.id.login_register_user);
        forget_password = (TextView) findViewById(R.id.login_forget_password);
        phone_iv = (ImageView) findViewById(R.id.login_phone_iv);
        password_iv = (ImageView) findViewById(R.id.login_password_iv);
        phone_numb = (CustomEditText) findViewById(R.id.login_phone_numb);
        login_password = (CustomEditText) findViewById(R.id.login_password);
        // The string tags tell each LoginEditChangedListener which icon it drives as the field's
        // text changes.
        phone_numb.addTextChangedListener(new LoginEditChangedListener(context,
                phone_iv, phone_numb, "phone_iv"));
        login_password.addTextChangedListener(new LoginEditChangedListener(
                context, password_iv, login_password, "password_iv"));
        // 获取上一次使用的用户
        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        SharedPreferences sp = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String telphone = sp.getString("telphone", null);
        String password = sp.getString("pwd", null);
        String userIcon = sp.getString("userIcon", null);
        phone_numb.setText(telphone);
        login_password.setText(password);
        // A cached bitmap is used when one is present. Otherwise ImageDownload fetches the icon
        // and the callback sets the rounded bitmap later, once the download completes.
        if (Util.isNotBlank(userIcon)) {
            Bitmap bm = ImageCache.getInstance().get(userIcon);
            if (bm != null) {
                iv_user_icon.setImageBitmap(ImgHelper.toRoundBitmap(bm));
            } else {
                ImageDownload download = new ImageDownload(
                        new ImageCallbackListener() {

                            @Override
                            public void imageLoaded(Bitmap bitmap, Object tag) {
                                iv_user_icon.setImageBitmap(ImgHelper
                                        .toRoundBitmap(bitmap));
                            }
                        });
                download.execute(
                        new String[]{userIcon, "", "LRU"});
            }
        }
        // 分享的显示 下划线
        share_login_text = (TextView) findViewById(R.id.share_login_text);

        share_login_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        share_login_text.getPaint().setAntiAlias(true); // 抗锯齿
        share_login_bottom = (LinearLayout) findViewById(R.id.share_login_bottom);

        login_wiexin_img_ly = (LinearLayout) findViewById(R.id.login_wiexin_img_ly);
        login_qq_img_ly = (LinearLayout) findViewById(R.id.login_qq_img_ly);
        login_weibo_img_ly = (LinearLayout) findViewById(R.id.login_weibo_img_ly);
        // Moving focus to the title keeps both edit fields unfocused when the screen opens.
        navi_title.setFocusableInTouchMode(true);
        navi_title.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the navigation matches the back button in the title
        // bar, and super is still called afterwards.
        if (keyCode == 4) {
            if ("me".equals(ac)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void listeren() {

        share_login_text.setOnClickListener(this);
        login_wiexin_img_ly.setOnClickListener(this);
        login_qq_img_ly.setOnClickListener(this);
        login_weibo_img_ly.setOnClickListener(this);

        // Returns to MainActivity and clears the activities above it when opened from "me";
        // otherwise it reports RESULT_CANCELED to the caller.
        navi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("me".equals(ac)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        });

        loging_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so a password with leading or
                // trailing spaces is sent without them.
                String username = phone_numb.getText().toString().trim();
                String password = login_password.getText().toString().trim();
                getLogin(username, password, 1);
            }
        });

        register_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                // The RegisterActivity result is handled in onActivityResult, which keys on
                // resultCode rather than this request code.
                startActivityForResult(intent, 1);
            }
        });

        forget_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.setClass(LoginActivity.this,
                        ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Routes replies by the tag given to BasicAsyncTask: "login" (used by both phone and social
     * login) posts 1 and "newRole" posts 3. Any other tag is dropped, and result and type are
     * overwritten either way.
     */
    BasicTaskListeren listeren = new BasicTaskListeren() {

        @Override
        public void serverResult(String param, String queryType) {
            result = param;
            type = queryType;
            if (type.equals("login")) {
                handler.sendEmptyMessage(1);
            } else if (type.equals("newRole")) {
                handler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * Only the "submit" status of CheckUserDialog continues, through message 2, to RouseUser; any
     * other status does nothing.
     */
    DialogListeren diListeren = new DialogListeren() {

        @Override
        public void dialogResult(String status) {
            if (status.equals("submit")) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    protected void getLogin(String username, String password, int type) {
        // Checks run in order and stop at the first failure. "1380013800" has 10 digits and fails
        // the length check; "138001380000" passes it only if it has exactly 11 numeric characters;
        // a 5-character password is rejected by the length check after the empty check.
        if (type == APP_ACCOUNT) { // 手机号账号登录
            if (username == null || username.length() != 11
                    || !Util.isNumeric(username)) {
                Toast.makeText(LoginActivity.this, "请输入11位的手机号", 500).show();
            } else if (password == null || password.equals("")) {
                Toast.makeText(LoginActivity.this, "请输入密码", 500).show();
            } else if (password.length() < 6 || password.length() > 16) {
                Toast.makeText(LoginActivity.this, "请输入6-20位的密码", 500).show();
            } else {
                // The reply comes back through listeren tagged "login" and is handled as message
                // 1.
                String url = Constant.url + "/privilege/login";
                List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
                values.add(new BasicNameValuePair("account", username));
                values.add(new BasicNameValuePair("pwd", password));
                values.add(new BasicNameValuePair("role", "1"));
                values.add(new BasicNameValuePair("deviceType", Constant.DEVICE_TYPE));
                values.add(new BasicNameValuePair("devicetoken", Constant.DEVICE_TOKEN));
                values.add(new BasicNameValuePair("cid", cid));
                BasicAsyncTask asyTask = new BasicAsyncTask(context, url,
                        values, listeren, "login");
                asyTask.execute();
            }
        } else if (type == SOCIAL_ACCOUNT) {// 第三方账号登录
            String url = Constant.url + Constant.authLogin;
            List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
            values.add(new BasicNameValuePair("auth_uid", authUid));
            values.add(new BasicNameValuePair("auth_type", authType));
            values.add(new BasicNameValuePair("auth_token", authToken));
            values.add(new BasicNameValuePair("nickname", nickName));
            values.add(new BasicNameValuePair("pic", picUrl));
            values.add(new BasicNameValuePair("role", "1"));
            values.add(new BasicNameValuePair("deviceType", Constant.DEVICE_TYPE));
            values.add(new BasicNameValuePair("devicetoken", Constant.DEVICE_TOKEN));
            values.add(new BasicNameValuePair("cid", cid));
            // appChannel is sent only on social login, not on phone login.
            values.add(new BasicNameValuePair("appChannel", Util.getChannelCode(context)));
            BasicAsyncTask asyTask = new BasicAsyncTask(context, url,
                    values, listeren, "login");
            asyTask.execute();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Any child result with code 1 closes this screen; no other result code does anything
            // here.
            case 1:
                finish();
                break;
        }
    }

    /**
     * Re-reads the phone and password fields rather than reusing the values from the first
     * attempt, so edits made while the dialog was open are what get sent. It sends a fixed
     * deviceType of "2" and no devicetoken, and its reply arrives as message 3.
     */
    protected void RouseUser() {
        String url = Constant.url + "/privilege/newRole";
        List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
        String username = phone_numb.getText().toString().trim();
        String password = login_password.getText().toString().trim();
        values.add(new BasicNameValuePair("account", username));
        values.add(new BasicNameValuePair("pwd", password));
        values.add(new BasicNameValuePair("role", "1"));
        values.add(new BasicNameValuePair("deviceType", "2"));
        values.add(new BasicNameValuePair("cid", cid));
        BasicAsyncTask asyTask = new BasicAsyncTask(context, url,
                values, listeren, "newRole");
        asyTask.execute();
    }

    /**
     * 第三方授权并获取用户资料
     */
    private void authorize(Platform plat) {
        // A platform lookup that returned null ends here with a toast, and no listener is
        // attached.
        if (plat == null) {
            Toast.makeText(activity, "获取第三方登陆信息错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing the stored account makes each tap authorize again instead of reusing an earlier
        // token. showUser(null) then asks for the current user's profile, and the outcome arrives
        // in onComplete, onError or onCancel.
        plat.removeAccount();
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        // 获取用户资料
        plat.showUser(null);
    }


    /**
     * Posts MSG_LOGIN with only the platform name as its payload; userId and userInfo are not
     * passed on.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    /**
     * 授权
     */
    private void auth() {
        // Installs a SignupListener whose isSignup always returns true and whose doSignup shows a
        // toast and returns true.
        AuthManager.setSignupListener(new SignupListener() {

            @Override
            public boolean isSignup() {
                return true;
            }

            @Override
            public boolean doSignup(Platform platName) {
                Toast.makeText(getApplicationContext(), "微信", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only the user-info action is acted on; other actions are ignored. The platform is stored
        // before the message is posted, so the handler reads the right one.
        if (action == Platform.ACTION_USER_INFOR) {
            mPlatform = platform;
            handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            // Removing the account after a failed profile request means the next attempt starts
            // with a fresh authorization; the stack trace is printed for every action.
            platform.removeAccount();
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer LoginActivity that has already registered itself from
        // being cleared by an older instance being destroyed.
        if (AppConfig.MAIN == this) {
            AppConfig.MAIN = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.login_wiexin_img_ly:// 微信登录
                // authType is set before authorization starts because sendSocialLogin later uses
                // it both in the form and in the token hash.
                authType = Constant.WEB_CHAT;
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);

                break;
            case R.id.login_qq_img_ly:// QQ登录
                authType = Constant.QQ;
                Platform qzone = ShareSDK.getPlatform(QQ.NAME);
                authorize(qzone);
                break;
            case R.id.login_weibo_img_ly:// 微博
                authType = Constant.WEI_BO;
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 普通登录
                try {
                    // getString throws JSONException when "msg" is absent or the reply is not
                    // JSON; the catch then shows the generic failure toast.
                    JSONObject jsonObject = new JSONObject(result);
                    Logg.e("login_result: " + jsonObject.optString("msg"));
                    String msgCode = jsonObject.getString("msg");
                    if (msgCode.equals("1011")) {
                        Toast.makeText(LoginActivity.this, "无法连接网络，点击重新加载", 500)
                                .show();
                    } else if (msgCode.equals("4044")) {
                        Toast.makeText(LoginActivity.this, "无法连接网络，点击重新加载", 500)
                                .show();
                    } else if (msgCode.equals("2")) {
                        // "data" holds a JSON string that is parsed a second time. optString
                        // stores "" for any missing key here, while case 3 uses getString and
                        // fails instead.
                        String data = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data);
                        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uid", object.optString("uid"));
                        editor.putString("username", object.optString("username"));
                        editor.putString("avatar", object.optString("avatar"));
                        editor.putString("role", object.optString("role"));
                        editor.putString("telphone", object.optString("telphone"));
                        editor.putString("token", object.optString("token"));
                        editor.putString("real_name", object.optString("nickname"));
                        // The saved password is taken from the field, so for a social login it is
                        // whatever text the field holds.
                        editor.putString("pwd", login_password.getText().toString().trim());
                        editor.putString("status", "0");
                        editor.commit();
                        // The whole reply is parsed again into HttpResult; a type of "2" records a
                        // Umeng "socialRegisterCount" event with the username and duration 1.
                        HttpResult res = DataHelper.getInstance().parserJsonToObj(result, HttpResult.class);
                        if (res != null && "2".equals(res.getType())) {
                            int duration = 1;
                            Map<String, String> map_value = new HashMap<String, String>();
                            map_value.put("userName", object.getString("username"));
                            MobclickAgent.onEventValue(this, "socialRegisterCount", map_value, duration);
                        }
                        Toast.makeText(LoginActivity.this, "登录成功", 500).show();
                        intent = new Intent();
                        // When opened from "me", or when this is the task root with nothing
                        // beneath to return to, MainActivity is started; otherwise the caller gets
                        // RESULT_OK with the "isTourist" extra. The screen closes in both cases.
                        if ("me".equals(ac) || isTaskRoot()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            intent.putExtra("isTourist", "y_tourist");
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    } else if (msgCode.equals("110")) {
                        Toast.makeText(LoginActivity.this, "用户名或密码错误", 500).show();
                    } else if (msgCode.equals("104")) {
                        Toast.makeText(LoginActivity.this, "账号不存在，请注册帐号",
                                500).show();
                    } else if (msgCode.equals("111")) {
                        Toast.makeText(LoginActivity.this,
                                "账号被禁用，请联系示例医疗客服，QQ：123456789",
                                Toast.LENGTH_LONG).show();
                    } else if (msgCode.equals("10003")) {
                        Toast.makeText(LoginActivity.this, "您的账号已在其他设备登录", 500)
                                .show();
                    } else if (msgCode.equals("126")) {
                        // A "126" reply opens the dialog, and confirming it runs RouseUser through
                        // message 2.
                        dialog = new CheckUserDialog(activity, diListeren);
                        dialog.show();
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败，请重试", 500)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "登录失败，请重试", 500)
                            .show();
                }
                break;
            case 2:

                RouseUser();

                break;

            // Mirrors case 1 for the newRole reply, but a missing field makes getString throw, and
            // the catch only prints the trace, with no toast shown.
            case 3: // 激活新角色后的登录结果
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msgCode = jsonObject.getString("msg");
                    if (msgCode.equals("1011")) {
                        Toast.makeText(LoginActivity.this, "无法连接网络，点击重新加载", 500)
                                .show();
                    } else if (msgCode.equals("4044")) {
                        Toast.makeText(LoginActivity.this, "无法连接网络，点击重新加载", 500)
                                .show();
                    } else if (msgCode.equals("2")) {
                        String data = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data);

                        SharedPreferences sp = getSharedPreferences(
                                "user_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uid", object.getString("uid"));
                        editor.putString("avatar", object.getString("avatar"));
                        editor.putString("username", object.getString("username"));
                        editor.putString("role", object.getString("role"));
                        editor.putString("telphone", object.getString("telphone"));
                        editor.putString("token", object.getString("token"));
                        editor.putString("pwd", login_password.getText().toString().trim());
                        editor.putString("status", "0");
                        // Passing null to putString removes the "isReLogin" key on commit.
                        editor.putString("isReLogin", null);
                        editor.commit();

                        Toast.makeText(LoginActivity.this, "登录成功", 500).show();
                        intent = new Intent();
                        if ("me".equals(ac) || isTaskRoot()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            intent.putExtra("isTourist", "y_tourist");
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    } else if (msgCode.equals("110")) {
                        Toast.makeText(LoginActivity.this, "用户名或密码错误", 500).show();
                    } else if (msgCode.equals("104")) {
                        Toast.makeText(LoginActivity.this, "账号不存在，请注册帐号",
                                500).show();
                    } else if (msgCode.equals("111")) {
                        Toast.makeText(LoginActivity.this,
                                "账号被禁用，请联系示例医疗客服，QQ：123456789",
                                500).show();
                    } else if (msgCode.equals("10003")) {
                        Toast.makeText(LoginActivity.this, "您的账号已在其他设备登录", 500)
                                .show();
                    } else if (msgCode.equals("126")) {
                        dialog = new CheckUserDialog(activity, diListeren);
                        dialog.show();
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败，请重试", 500)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_AUTH_CANCEL: {
                // 取消授权
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case MSG_AUTH_ERROR: {
                // 授权失败
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            // mPlatform was set in onComplete just before this message was posted.
            case MSG_AUTH_COMPLETE: {
                // 授权成功
                sendSocialLogin(mPlatform);
            }
            break;
            case MSG_USERID_FOUND: { // 用户已经存在
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case MSG_LOGIN: {
                // Converts the platform name carried in msg.obj into its ShareSDK id for
                // AuthManager.
                AuthManager.showDetailPage(this,
                        ShareSDK.platformNameToId(String.valueOf(msg.obj)));

            }
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Reads the user id, name and icon URL from the platform's stored profile, logs a Umeng
     * "userLoginCount" event, then builds the token and sends the social login form.
     */
    private void sendSocialLogin(Platform plat) {
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put("userName", plat.getDb().getUserName());
        MobclickAgent.onEvent(this, "userLoginCount", map_value);
        authUid = plat.getDb().getUserId();
        nickName = plat.getDb().getUserName();
        picUrl = plat.getDb().getUserIcon();

        // The token is the MD5 of the plain concatenation uid + authType + Constant.MD_END; for
        // uid "abc" it hashes "abc" followed by the authType text and the suffix.
        authToken = MD5Util.MD5(authUid + authType + Constant.MD_END);
        // Empty strings are passed because the social branch of getLogin ignores both arguments.
        getLogin("", "", SOCIAL_ACCOUNT);
    }

    /**
     * Reports this install with platform and type "1" and the app channel code. It shows no
     * progress indicator, and the reply comes back to onGetResult.
     */
    public void sendRequest() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", "1");
        map.put("type", "1");
        map.put("from", Util.getChannelCode(this));
        String url = Constant.url + Constant.installStatistics;
        Params params = new Params();
        params.isShowProgress = false;
        params.listener = this;
        params.url = url;
        params.params = map;
        new NetWorkTask().executeProxy(params);
    }

    @Override
    public void onGetResult(Object tag, int flog) {
        super.onGetResult(tag, flog);
        // A null reply leaves the flag unset, so the next launch sends the request again. Only a
        // reply whose msg is "2" sets "channel", which stops further requests from onCreate.
        if (tag != null) {
            SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            if ("2".equals(DataHelper.getInstance().parserJsonToObj(tag, BaseModel.class).getMsg())) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("channel", true);
                editor.commit();
            }
        }
    }

}
