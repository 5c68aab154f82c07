/*
 * Mirrors the reply's nesting: data holds score and skill text, a Visit with the day list, fee and
 * booked count, and an Appraise with a count and one LatestAppraise. Each nested class is static,
 * so each can be built without an outer instance, and all have getters only.
 */
package com.obnovan.wzt.patient.newest.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /VisitPatient/visitDoctorDetail: the doctor's score and skill, visit days with fee and
 * booked count, and the review count with the latest review.
 */
public class VisitDetailResInfo extends BaseModel {
	private VisitDetailDate data;

	public VisitDetailDate getData() {
		return data;
	}

	/**
	 * Holds the reply's data object; nothing here links its parts beyond plain references.
	 */
	public static class VisitDetailDate {
		private String score;
		private String skill;
		private Visit visit;
		private Appraise appraise;

		public String getScore() {
			return score;
		}
		public String getSkill() {
			return skill;
		}
		public Visit getVisit() {
			return visit;
		}
		public Appraise getAppraise() {
			return appraise;
		}

		public static class Visit {
			/**
			 * The visit days in reply order; each VisitDetail carries its own vpId.
			 */
			private List<VisitDetail> visitDetail;
			private String visitAmount;
			private String visitedCount;

			public List<VisitDetail> getVisitDetail() {
				return visitDetail;
			}
			public String getVisitAmount() {
				return visitAmount;
			}
			public String getVisitedCount() {
				return visitedCount;
			}
		}

		public static class Appraise {
			private String count;
			private LatestAppraise latestAppraise;

			public String getCount() {
				return count;
			}
			public LatestAppraise getLatestAppraise() {
				return latestAppraise;
			}
		}

		/**
		 * Declared beside Appraise rather than inside it, so it is named
		 * VisitDetailDate.LatestAppraise.
		 */
		public static class LatestAppraise {
			private String grade;
			private String content;
			private String date;
			private String avatar;
			private String realname;

			public String getGrade() {
				return grade;
			}
			public String getContent() {
				return content;
			}
			public String getDate() {
				return date;
			}
			public String getAvatar() {
				return avatar;
			}
			public String getRealname() {
				return realname;
			}
		}
	}
}
