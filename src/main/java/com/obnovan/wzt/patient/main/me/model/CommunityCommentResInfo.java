package com.obnovan.wzt.patient.main.me.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply to /Comment/index: the replies of one community post, oldest first.
 */
public class CommunityCommentResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private List<CommunityCommentDetailInfo> data;

	public List<CommunityCommentDetailInfo> getData() {
		return data;
	}

}
