/*
 * Two boolean methods; the second receives a ShareSDK Platform to act on.
 */
package com.obnovan.wzt.patient;

import cn.sharesdk.framework.Platform;

public interface SignupListener {
    public boolean isSignup();

    public boolean doSignup(Platform platform);
}
