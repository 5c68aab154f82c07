package com.obnovan.wzt.patient.main.example.model;

import java.util.List;

/**
 * The "data" object of /Consultation/getConsultationDetail: the question, its asker (uid), the
 * adopted reply's author (adopt_uid) and the replies. sex "1" is male; time is in epoch seconds.
 */
public class ConsultationDetailResInfo {
	private String id;
	private String uid;
	private String adopt_uid;
	private String status;
	private String sex;
	private String old;
	private String majName;
	private String symptom;
	private String content;
	private String time;
	private String browseCount;
	private List<ConsultationMsgPic> pic;
	private List<ReplayInfo> replay;

	public String getId() {
		return id;
	}
	public String getUid() {
		return uid;
	}
	public String getAdopt_uid() {
		return adopt_uid;
	}
	public String getStatus() {
		return status;
	}
	public String getSex() {
		return sex;
	}
	public String getOld() {
		return old;
	}
	public String getMajName() {
		return majName;
	}
	public String getSymptom() {
		return symptom;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	public String getBrowseCount() {
		return browseCount;
	}
	public List<ConsultationMsgPic> getPic() {
		return pic;
	}
	public List<ReplayInfo> getReplay() {
		return replay;
	}
}
