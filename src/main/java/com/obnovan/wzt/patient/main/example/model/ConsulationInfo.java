package com.obnovan.wzt.patient.main.example.model;

/**
 * One consultation of the /Consultation/getConsultation list. Also cached in the default database
 * (id is the primary key; time, symptom and majName are queried as columns). time is in epoch
 * seconds; count "0" means no reply yet; status "1" means resolved.
 */
public class ConsulationInfo {
	private String id;
	private String content;
	private String time;
	private String majName;
	private String symptom;
	private String browseCount;
	private String count;
	private String status;
	private String publish_uid;

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	public String getMajName() {
		return majName;
	}
	public String getSymptom() {
		return symptom;
	}
	public String getBrowseCount() {
		return browseCount;
	}
	public String getCount() {
		return count;
	}
	public String getStatus() {
		return status;
	}
	public String getPublish_uid() {
		return publish_uid;
	}

	/**
	 * The adapter keeps rows in a LinkedHashSet, so the same consultation from the cache and from
	 * the server counts once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ConsulationInfo)) {
			return false;
		}
		ConsulationInfo other = (ConsulationInfo) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
