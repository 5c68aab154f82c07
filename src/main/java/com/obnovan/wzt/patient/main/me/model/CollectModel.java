/*
 * A serializable bean made only of String fields, each paired with a getter and setter that store
 * or return the value unchanged. The first four fields are private and reachable only through the
 * accessors. The rest are public and can also be written directly, so a value may change without
 * any setter being called. The class declares no serialVersionUID, so Java derives one from the
 * class structure. Adding, removing or retyping a field therefore changes it, and copies
 * serialized before the change will no longer deserialize.
 */
package com.obnovan.wzt.patient.main.me.model;

import java.io.Serializable;

public class CollectModel implements Serializable{

	private String mc;
	private String addtime;
	private String resid;
	private String ty;
	public String mp_real_name;
	/**
	 * Held as text rather than as a boolean, and nothing here limits which strings it may contain.
	 */
	public String isSelect;
	public String uid;
	public String me_avatar;
	public String me_thumb_avatar;
	public String do_hospital;
	public String do_major;
	public String do_mobile;
	public String visit_place;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMe_avatar() {
		return me_avatar;
	}
	public void setMe_avatar(String me_avatar) {
		this.me_avatar = me_avatar;
	}
	public String getMe_thumb_avatar() {
		return me_thumb_avatar;
	}
	public void setMe_thumb_avatar(String me_thumb_avatar) {
		this.me_thumb_avatar = me_thumb_avatar;
	}
	public String getDo_hospital() {
		return do_hospital;
	}
	public void setDo_hospital(String do_hospital) {
		this.do_hospital = do_hospital;
	}
	public String getDo_major() {
		return do_major;
	}
	public void setDo_major(String do_major) {
		this.do_major = do_major;
	}
	public String getDo_mobile() {
		return do_mobile;
	}
	public void setDo_mobile(String do_mobile) {
		this.do_mobile = do_mobile;
	}
	public String getVisit_place() {
		return visit_place;
	}
	public void setVisit_place(String visit_place) {
		this.visit_place = visit_place;
	}
	public String getMc() {
		return mc;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getResid() {
		return resid;
	}
	public void setResid(String resid) {
		this.resid = resid;
	}
	public String getTy() {
		return ty;
	}
	public void setTy(String ty) {
		this.ty = ty;
	}
	public String getMp_real_name() {
		return mp_real_name;
	}
	public void setMp_real_name(String mp_real_name) {
		this.mp_real_name = mp_real_name;
	}
	public String getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
	
	
}
