/*
 * Questions, replies and thread messages live in in-memory lists and draw ids from one counter;
 * reply overwrites the id of the thread message it opens with the reply's own, so both share it. A
 * post passes its checks in order (session, fields, non-ASCII text, the same text within two
 * hours, over 0.6 similarity to the asker's latest question, blocked words) before ask stores it
 * and the uploaded pictures are attached. A reply, from reply or /stub/addReply, opens that
 * doctor's thread, and replay and /stub/addMessage need the thread to exist. Question lists run
 * newest first, threads oldest first, and page() cuts both into pages of PAGE.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend's paths for the home tab and the free consultations: banners, the update check, the
 * majors and symptoms, questions with pictures, doctors' replies, accepting a reply as best and the
 * follow-up thread between the asker and one doctor. Doctors have no app here: runs and tests add
 * their replies and messages with {@link #reply} and {@link #doctorMessage}, or over HTTP with the
 * stub-only paths /stub/addReply and /stub/addMessage (info_id, doctorId, message).
 * Lists of the Consultation controller answer lastPage "1" while more pages follow, "0" on the
 * last; /Public/majorList answers "0" while more follow (Constant.NOT_LAST_PAGE).
 */
public class ConsultArea implements StubServer.Area {
	public static final int PAGE = 10;

	public static class Question {
		public String id, uid, majorId, symptomId, content, old, sex;
		public long time;
		public int browseCount;
		/** Set once a reply was accepted (status "1"); adoptUid is then its doctor. */
		public boolean resolved;
		public String adoptUid = "";
		public final List<Map<String, String>> pics = new ArrayList<>();
		public final List<Reply> replies = new ArrayList<>();
	}

	public static class Reply {
		public String id, infoId, doctorId, message;
		public long time;
	}

	/**
	 * A message of the thread between a question's asker and one doctor, the doctor's reply first
	 * (role "1" the asker, "2" the doctor). A picture message reads "[图片]"; askAgain gives its
	 * pictures as pic_url, a JSON array of {mid_path, path, thumb_path} ("0" when none).
	 */
	public static class Msg {
		public String id, infoId, doctorId, uid, role, message;
		public long time;
		public final List<Map<String, String>> pics = new ArrayList<>();
	}

	private StubServer s;
	private int seq = 0;
	public final List<Question> questions = new ArrayList<>();
	public final List<Msg> messages = new ArrayList<>();
	/** Banner pictures by place: {pic, pc_url}. */
	public final Map<String, List<Map<String, String>>> banners = new HashMap<>();
	/** What the update check offers; the default is the app's own version, so no update. */
	public String updateVersion = "1.0", updateLink = "", updateType = "1";
	/** Words that get a question held back (msg 34104). */
	public final Set<String> blockedWords = new HashSet<>();

	@Override
	public void register(StubServer s) {
		this.s = s;
		s.on("/Public/getAppPic", r -> {
			List<Map<String, String>> list = banners.get(r.get("place"));
			return StubServer.ok(list == null ? new ArrayList<>() : list);
		});
		s.on("/privilege/updateApp", r -> {
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("version", updateVersion);
			d.put("link", updateLink);
			d.put("updateType", updateType);
			return StubServer.ok(d);
		});
		s.on("/ConsultationAttention/showAttention", r -> {
			// No path stores what a user follows, so "全部" (all) is the one selected.
			List<Map<String, String>> majors = new ArrayList<>(), symptoms = new ArrayList<>();
			majors.add(entry("0", "全部", true, ""));
			for (Catalog.Major m : s.catalog.majors) {
				majors.add(entry(m.id, m.name, false, m.pic));
			}
			symptoms.add(entry("0", "全部", true, null));
			for (Catalog.Symptom y : s.catalog.symptoms) {
				symptoms.add(entry(y.id, y.name, false, null));
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("major", majors);
			d.put("symptom", symptoms);
			return StubServer.ok(d);
		});
		s.on("/Public/majorList", r -> {
			List<Map<String, String>> all = new ArrayList<>();
			all.add(entry("0", "全部", false, null));
			for (Catalog.Major m : s.catalog.majors) {
				all.add(entry(m.id, m.name, false, null));
			}
			int count = number(r.get("count"), PAGE);
			List<Map<String, String>> page = page(all, number(r.get("currentPage"), 1), count);
			Map<String, Object> m = StubServer.ok(page);
			m.put("lastPage", number(r.get("currentPage"), 1) * count < all.size() ? "0" : "1");
			return m;
		});
		s.on("/Consultation/getConsultation", r -> {
			Users.User u = s.users.session(r);
			boolean own = "0".equals(r.get("listflag"));
			if (own && u == null) {
				return StubServer.fail("129");
			}
			Set<String> majors = ids(r.get("major")), symptoms = ids(r.get("symptomId"));
			String key = r.get("key").trim();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = questions.size() - 1; i >= 0; i--) {
				Question q = questions.get(i);
				boolean filtered = !majors.isEmpty() || !symptoms.isEmpty();
				if (own && !q.uid.equals(u.uid)
						|| filtered && !majors.contains(q.majorId) && !symptoms.contains(q.symptomId)
						|| !key.isEmpty() && !q.content.contains(key)) {
					continue;
				}
				rows.add(row(q));
			}
			int current = number(r.get("currentPage"), 1);
			Map<String, Object> m = StubServer.ok(page(rows, current, PAGE));
			m.put("lastPage", current * PAGE < rows.size() ? "1" : "0");
			return m;
		});
		s.on("/Tag/getTagList", r -> {
			if (s.users.session(r) == null) {
				return StubServer.fail("129");
			}
			List<Map<String, String>> tags = new ArrayList<>();
			for (Catalog.Major m : s.catalog.majors) {
				if (m.name.contains(r.get("name"))) {
					tags.add(entry(m.id, m.name, false, null));
				}
			}
			return StubServer.ok(tags);
		});
		s.on("/Consultation/publishConsultation", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			String content = r.get("content").trim();
			if (content.isEmpty() || s.catalog.majorById(r.get("majorId")) == null || symptom(r.get("symptom")) == null) {
				return StubServer.fail("101");
			}
			if (!content.matches(".*[^\\x00-\\x7F].*")) {
				return StubServer.fail("34101");
			}
			Question last = null;
			for (Question q : questions) {
				if (q.uid.equals(u.uid)) {
					if (q.content.equals(content) && now() - q.time < 2 * 3600) {
						return StubServer.fail("34102");
					}
					last = q;
				}
			}
			if (last != null && similarity(last.content, content) > 0.6) {
				return StubServer.fail("34103");
			}
			for (String w : blockedWords) {
				if (content.contains(w)) {
					return StubServer.fail("34104");
				}
			}
			Question q = ask(u.uid, r.get("majorId"), r.get("symptom"), content);
			q.old = r.get("old");
			q.sex = r.get("sex");
			for (int i = 0; r.files.containsKey("pic+" + i + "[]"); i++) {
				for (String url : r.files.get("pic+" + i + "[]")) {
					q.pics.add(pic(url));
				}
			}
			return StubServer.ok(q.id);
		});
		s.on("/Consultation/getConsultationDetail", r -> {
			Question q = question(r.get("id"));
			if (q == null) {
				return StubServer.fail("110");
			}
			q.browseCount++;
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", q.id);
			d.put("uid", q.uid);
			d.put("adopt_uid", q.adoptUid);
			d.put("status", status(q));
			d.put("sex", q.sex);
			d.put("old", q.old);
			d.put("majName", majName(q));
			d.put("symptom", symptomName(q));
			d.put("content", q.content);
			d.put("time", String.valueOf(q.time));
			d.put("browseCount", String.valueOf(q.browseCount));
			d.put("pic", q.pics);
			List<Map<String, Object>> replay = new ArrayList<>();
			for (Reply p : q.replies) {
				Catalog.Doctor doc = s.catalog.doctor(p.doctorId);
				Catalog.Hospital h = doc == null ? null : s.catalog.hospitalById(doc.hospitalId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", p.id);
				m.put("info_id", p.infoId);
				m.put("uid", p.doctorId);
				m.put("real_name", doc == null ? null : doc.realname);
				m.put("thumb_avatar", doc == null ? "" : doc.avatar);
				m.put("hospital", h == null ? "" : h.name);
				m.put("message", p.message);
				m.put("add_time", String.valueOf(p.time));
				m.put("unreadCount", 0);
				replay.add(m);
			}
			d.put("replay", replay);
			return StubServer.ok(d);
		});
		s.on("/ConsultationMessage/makeBest", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Question q = question(r.get("info_id"));
			Reply p = q == null ? null : reply(q, r.get("id"));
			if (p == null || !q.uid.equals(u.uid) || q.resolved) {
				return StubServer.fail("110");
			}
			q.resolved = true;
			q.adoptUid = p.doctorId;
			return StubServer.ok(null);
		});
		s.on("/ConsultationMessage/askAgain", r -> {
			if (!r.get("uid").isEmpty() && s.users.session(r) == null) {
				return StubServer.fail("129");
			}
			Question q = question(r.get("info_id"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Msg g : q == null ? new ArrayList<Msg>() : thread(q.id, r.get("doctorId"))) {
				rows.add(row(g));
			}
			int current = number(r.get("currentPage"), 1);
			Map<String, Object> m = StubServer.ok(page(rows, current, PAGE));
			m.put("lastPage", current * PAGE < rows.size() ? "1" : "0");
			m.put("ifBest", q != null && q.adoptUid.equals(r.get("doctorId")) ? "1" : "0");
			return m;
		});
		s.on("/ConsultationMessage/replay", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Question q = question(r.get("info_id"));
			List<String> files = r.files.get("pic");
			if (q == null || !q.uid.equals(u.uid) || thread(q.id, r.get("reply_uid")).isEmpty()
					|| r.get("message").trim().isEmpty() && files == null) {
				return StubServer.fail("110");
			}
			Msg g = message(q, r.get("reply_uid"), u.uid, "1", files == null ? r.get("message").trim() : "[图片]");
			if (files != null) {
				g.pics.add(pic(files.get(0)));
			}
			return StubServer.ok(g.id);
		});
		s.on("/stub/addReply", r -> {
			Question q = question(r.get("info_id"));
			if (q == null || s.catalog.doctor(r.get("doctorId")) == null) {
				return StubServer.fail("110");
			}
			return StubServer.ok(reply(q.id, r.get("doctorId"), r.get("message")).id);
		});
		s.on("/stub/addMessage", r -> {
			Question q = question(r.get("info_id"));
			if (q == null || thread(q.id, r.get("doctorId")).isEmpty()) {
				return StubServer.fail("110");
			}
			return StubServer.ok(doctorMessage(q.id, r.get("doctorId"), r.get("message")).id);
		});
	}

	/** Adds a banner picture (its address, and the page a tap opens) to a place of the app. */
	public void banner(String place, String pic, String pcUrl) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("pic", pic);
		m.put("pc_url", pcUrl);
		banners.computeIfAbsent(place, k -> new ArrayList<>()).add(m);
	}

	/** A user asks a question (as the app's post does, without its checks). */
	public Question ask(String uid, String majorId, String symptomId, String content) {
		Question q = new Question();
		q.id = next();
		q.uid = uid;
		q.majorId = majorId;
		q.symptomId = symptomId;
		q.content = content;
		q.old = "30";
		q.sex = "1";
		q.time = now();
		questions.add(q);
		return q;
	}

	public Question question(String id) {
		for (Question q : questions) {
			if (q.id.equals(id)) {
				return q;
			}
		}
		return null;
	}

	/** A doctor answers a question: the reply is listed in its detail and opens the thread with that doctor. */
	public Reply reply(String questionId, String doctorId, String message) {
		Question q = question(questionId);
		Reply p = new Reply();
		p.id = next();
		p.infoId = q.id;
		p.doctorId = doctorId;
		p.message = message;
		p.time = now();
		q.replies.add(p);
		Msg g = message(q, doctorId, doctorId, "2", message);
		g.id = p.id;
		return p;
	}

	/** A doctor writes in the thread of a question he answered. */
	public Msg doctorMessage(String questionId, String doctorId, String message) {
		return message(question(questionId), doctorId, doctorId, "2", message);
	}

	/** The thread between the asker of a question and one doctor, oldest first. */
	public List<Msg> thread(String questionId, String doctorId) {
		List<Msg> list = new ArrayList<>();
		for (Msg g : messages) {
			if (g.infoId.equals(questionId) && g.doctorId.equals(doctorId)) {
				list.add(g);
			}
		}
		return list;
	}

	private Msg message(Question q, String doctorId, String sender, String role, String text) {
		Msg g = new Msg();
		g.id = next();
		g.infoId = q.id;
		g.doctorId = doctorId;
		g.uid = sender;
		g.role = role;
		g.message = text;
		g.time = now();
		messages.add(g);
		return g;
	}

	private static Reply reply(Question q, String id) {
		for (Reply p : q.replies) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private Map<String, Object> row(Question q) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", q.id);
		m.put("content", q.content);
		m.put("time", String.valueOf(q.time));
		m.put("majName", majName(q));
		m.put("symptom", symptomName(q));
		m.put("browseCount", String.valueOf(q.browseCount));
		m.put("count", String.valueOf(q.replies.size()));
		m.put("status", status(q));
		m.put("publish_uid", q.uid);
		return m;
	}

	private Map<String, Object> row(Msg g) {
		Map<String, Object> m = new LinkedHashMap<>();
		String avatar = "";
		String name;
		Catalog.Doctor doc = s.catalog.doctor(g.uid);
		Users.User u = s.users.get(g.uid);
		if (doc != null) {
			avatar = doc.avatar;
			name = doc.realname;
		} else {
			Object a = u == null ? null : u.info.get("avatar");
			avatar = a == null ? "" : a.toString();
			Object n = u == null ? null : u.info.get("nickname");
			name = n == null || "".equals(n) ? (u == null ? "" : u.telphone) : n.toString();
		}
		m.put("id", g.id);
		m.put("uid", g.uid);
		m.put("role", g.role);
		m.put("userName", name);
		m.put("avatar", avatar);
		m.put("thumb_avatar", avatar);
		m.put("message", g.message);
		m.put("pic_url", g.pics.isEmpty() ? "0" : StubServer.GSON.toJson(g.pics));
		m.put("time", String.valueOf(g.time));
		m.put("timeFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(g.time * 1000)));
		return m;
	}

	/** "0" no reply yet, "2" answered, "1" a reply was accepted. */
	private static String status(Question q) {
		return q.resolved ? "1" : q.replies.isEmpty() ? "0" : "2";
	}

	private String majName(Question q) {
		Catalog.Major m = s.catalog.majorById(q.majorId);
		return m == null ? "" : m.name;
	}

	private String symptomName(Question q) {
		Catalog.Symptom y = symptom(q.symptomId);
		return y == null ? "" : y.name;
	}

	private Catalog.Symptom symptom(String id) {
		for (Catalog.Symptom y : s.catalog.symptoms) {
			if (y.id.equals(id)) {
				return y;
			}
		}
		return null;
	}

	private static Map<String, String> entry(String id, String name, boolean selected, String pic) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("name", name);
		m.put("selected", selected ? "1" : "0");
		if (pic != null) {
			m.put("pic", pic);
		}
		return m;
	}

	private static Map<String, String> pic(String url) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("mid_path", url);
		m.put("path", url);
		m.put("thumb_path", url);
		return m;
	}

	/** The ids of a comma list; "", "0" (全部) and "-1" mean no filter. */
	private static Set<String> ids(String list) {
		Set<String> set = new HashSet<>(Arrays.asList(list.split(",")));
		set.remove("");
		if (set.contains("0") || set.contains("-1")) {
			set.clear();
		}
		return set;
	}

	private static <T> List<T> page(List<T> all, int current, int count) {
		int from = Math.min(all.size(), Math.max(0, (current - 1) * count));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private static int number(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** Share of the longer text made of a common subsequence of both. */
	private static double similarity(String a, String b) {
		int[][] l = new int[a.length() + 1][b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				l[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? l[i - 1][j - 1] + 1 : Math.max(l[i - 1][j], l[i][j - 1]);
			}
		}
		return (double) l[a.length()][b.length()] / Math.max(1, Math.max(a.length(), b.length()));
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
