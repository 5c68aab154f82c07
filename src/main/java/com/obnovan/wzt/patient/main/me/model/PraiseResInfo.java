package com.obnovan.wzt.patient.main.me.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply to /praise/add. Only msg is read: "2" on success, 40301 already praised, 40303 own post.
 */
public class PraiseResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

}
