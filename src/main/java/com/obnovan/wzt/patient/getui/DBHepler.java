package com.obnovan.wzt.patient.getui;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obnovan.wzt.patient.getui.bean.PointMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Red-point queries over the unread PointMessage rows. type 1 is a tender, type 2 a consultation.
 * A database error counts as "nothing unread".
 */
public class DBHepler {

	/**
	 * Whether any message of this type is unread (the tabs of "我的").
	 */
	public static boolean checkTypeShowPoint(int type, DbUtils db) {
		for (PointMessage pm : findUnread(db)) {
			if (pm.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the tender or consultation id has an unread message (a row of a list).
	 */
	public static boolean checkListShowPoint(String id, int type, DbUtils db) {
		for (PointMessage pm : findUnread(db)) {
			if (pm.getType() == type && equals(id, pm.getInfoId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the given doctor left an unread message on the tender or consultation infoId.
	 */
	public static boolean checkShowPointForUser(String infoId, String doctorUid, int type, DbUtils db) {
		for (PointMessage pm : findUnread(db)) {
			if (pm.getType() == type && equals(infoId, pm.getInfoId()) && equals(doctorUid, pm.getDoctorId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks every message of this doctor on infoId as read.
	 */
	public static void setMesIsReadForDoctor(String infoId, String doctorId, DbUtils db) {
		try {
			for (PointMessage pm : findUnread(db)) {
				if (equals(infoId, pm.getInfoId()) && equals(doctorId, pm.getDoctorId())) {
					pm.setIsRead(1);
					db.update(pm);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private static List<PointMessage> findUnread(DbUtils db) {
		List<PointMessage> list = null;
		try {
			list = db.findAll(Selector.from(PointMessage.class).where("isRead", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<PointMessage>() : list;
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
