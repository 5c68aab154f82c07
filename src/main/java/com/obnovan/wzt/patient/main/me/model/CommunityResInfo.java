/*
 * Models a paged list response in three nested levels. The outer object holds msg, status and a
 * data object. That object holds paging values and a list of items, and each item holds its own
 * fields, one author object and a list of picture entries. Every nested type is an inner
 * (non-static) class, so each instance keeps a hidden reference to its enclosing instance.
 * Creating one outside its parent needs the form outer.new Inner(), and serializing an inner
 * object writes its enclosing objects as well. All five classes are Serializable, and each fixes
 * its own serialVersionUID, numbered 1 to 5.
 */
package com.obnovan.wzt.patient.main.me.model;

import java.io.Serializable;
import java.util.List;

public class CommunityResInfo  implements Serializable{

	/**
	 * A fixed UID keeps already-serialized copies readable after changes that serialization treats
	 * as compatible, such as adding a field.
	 */
	private static final long serialVersionUID = 1L;
	private String msg;
	private String status;
	
	/**
	 * Null until setData is called; the getter returns whatever was last stored.
	 */
	private CommunityListInfo data;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public CommunityListInfo getData() {
		return data;
	}

	public void setData(CommunityListInfo data) {
		this.data = data;
	}
	
	
	/**
	 * Being an inner class, each instance is bound to one CommunityResInfo. Serializing it
	 * therefore also serializes that outer object through the implicit reference.
	 */
	public class CommunityListInfo implements Serializable {
		private static final long serialVersionUID = 3L;
		/**
		 * The paging values are strings, so callers must parse them before comparing or doing
		 * arithmetic; for example, "10" sorts before "9" as text.
		 */
		private String currentPage;
		private String host;
		private String lastPage;
		private String totalCount;
		
		/**
		 * The getter returns this same list object, so changes made through it alter this instance
		 * directly.
		 */
		private List<CommunityListItemInfo> themes;

		public String getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(String currentPage) {
			this.currentPage = currentPage;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public String getLastPage() {
			return lastPage;
		}

		public void setLastPage(String lastPage) {
			this.lastPage = lastPage;
		}

		public String getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(String totalCount) {
			this.totalCount = totalCount;
		}

		public List<CommunityListItemInfo> getThemes() {
			return themes;
		}

		public void setThemes(List<CommunityListItemInfo> themes) {
			this.themes = themes;
		}
		
		
		/**
		 * Nested two levels deep, so an instance needs an enclosing CommunityListInfo, which in
		 * turn needs a CommunityResInfo.
		 */
		public class CommunityListItemInfo implements Serializable {
			private static final long serialVersionUID = 2L;
			private String pk_ct;
			private String pk_me;
			private String me_id;
			private String ct_title;
			private String ct_content;
			private String ct_level;
			private String ct_reply_num;
			private String ct_praise_num;
			private String ct_send_time;
			/**
			 * Each item has its own host value, separate from the one on the enclosing list
			 * object.
			 */
			private String host;
			
			/**
			 * The author is a single nested object, while pictures form a list; either stays null
			 * if it is never set.
			 */
			private CommunityListItemMeInfo me;
			
			private List<CommunityListItemPicInfo> pic;
			
			

			public String getCt_level() {
				return ct_level;
			}

			public void setCt_level(String ct_level) {
				this.ct_level = ct_level;
			}

			public String getCt_praise_num() {
				return ct_praise_num;
			}

			public void setCt_praise_num(String ct_praise_num) {
				this.ct_praise_num = ct_praise_num;
			}

			public String getCt_reply_num() {
				return ct_reply_num;
			}

			public void setCt_reply_num(String ct_reply_num) {
				this.ct_reply_num = ct_reply_num;
			}

			public String getCt_send_time() {
				return ct_send_time;
			}

			public void setCt_send_time(String ct_send_time) {
				this.ct_send_time = ct_send_time;
			}

			public String getCt_title() {
				return ct_title;
			}

			public void setCt_title(String ct_title) {
				this.ct_title = ct_title;
			}

			public String getPk_ct() {
				return pk_ct;
			}

			public void setPk_ct(String pk_ct) {
				this.pk_ct = pk_ct;
			}

			public String getPk_me() {
				return pk_me;
			}

			public void setPk_me(String pk_me) {
				this.pk_me = pk_me;
			}

			public String getMe_id() {
				return me_id;
			}

			public void setMe_id(String me_id) {
				this.me_id = me_id;
			}

			public CommunityListItemMeInfo getMe() {
				return me;
			}

			public void setMe(CommunityListItemMeInfo me) {
				this.me = me;
			}

			public List<CommunityListItemPicInfo> getPic() {
				return pic;
			}

			public void setPic(List<CommunityListItemPicInfo> pic) {
				this.pic = pic;
			}

			public String getCt_content() {
				return ct_content;
			}

			public void setCt_content(String ct_content) {
				this.ct_content = ct_content;
			}

			public String getHost() {
				return host;
			}

			public void setHost(String host) {
				this.host = host;
			}

			/**
			 * A picture entry carries only a thumbnail path string.
			 */
			public class CommunityListItemPicInfo implements Serializable {
				private static final long serialVersionUID = 5L;
				private String pic_thumb_path;

				public String getPic_thumb_path() {
					return pic_thumb_path;
				}

				public void setPic_thumb_path(String pic_thumb_path) {
					this.pic_thumb_path = pic_thumb_path;
				}
			}
			
			/**
			 * A trimmed author record holding only a nickname and a thumbnail avatar.
			 */
			public class CommunityListItemMeInfo implements Serializable {
				private static final long serialVersionUID = 4L;
				private String me_nickname;
				private String me_thumb_avatar;

				public String getMe_nickname() {
					return me_nickname;
				}

				public void setMe_nickname(String me_nickname) {
					this.me_nickname = me_nickname;
				}

				public String getMe_thumb_avatar() {
					return me_thumb_avatar;
				}

				public void setMe_thumb_avatar(String me_thumb_avatar) {
					this.me_thumb_avatar = me_thumb_avatar;
				}
				
			}
		}
		
		

	}
	
	
	
}
