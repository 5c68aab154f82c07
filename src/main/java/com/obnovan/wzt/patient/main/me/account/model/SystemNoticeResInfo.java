package com.obnovan.wzt.patient.main.me.account.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply to /apibase/getNotice. Its only user reads the reply with JSONObject, so nothing beyond
 * msg and status is modelled.
 */
public class SystemNoticeResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

}
