/*
 * Process-wide startup. When the error_collect string resource equals "1", it installs
 * CrashHandler as the default uncaught-exception handler. It then initializes RongIM only in the
 * process whose name, as returned by RongIMManager.getCurProcessName, matches the package name.
 */
package com.obnovan.wzt.patient.main;

import android.app.Application;
import android.text.TextUtils;

import com.obnovan.wzt.main.CrashHandler;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.newest.RongIMManager;

import io.rong.imkit.RongIM;

/**
 * 程序入口Application
 *
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Any other value leaves the default uncaught-exception handler in place.
        if (TextUtils.equals("1", getResources().getString(R.string.error_collect))) { // 强制收集错误日志
            // 注册未捕获异常监听器(有必要子线程最好也加)
            CrashHandler crashHandler = CrashHandler.getInstance();
            // Initialized with a context before it is registered, so it is ready before any crash
            // reaches it.
            crashHandler.init(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        // === 融云 ===
        /**
         * OnCreate 会被多个进程重入，这段保护代码，确保只有应用主进程执行了 init。
		 */
        if (getApplicationInfo().packageName.equals(RongIMManager.getCurProcessName(getApplicationContext()))) {
            Logg.d("application  oncreate()...........");
            /**
             * IMKit SDK调用第一步 初始化
             */
            RongIM.init(this);
        }
    }

}
