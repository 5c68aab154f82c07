package stubserver;

import com.obnovan.wzt.patient.tool.Constant;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's paths for the tender screens ("悬赏"): a patient publishes a paid request
 * (/tender/publish makes it, unpaid, status 0; the payment callback, /Pay/payCallBack type 1, pays it
 * from coupons, the balance and Alipay or WeChat, and it goes out for bids, status 2). Doctors bid
 * on it; the publisher chooses one bid (3), contacts the doctor (4), pays the doctor (5) and rates
 * him; a tender without a chosen bid can be cancelled (6, orderStatus -2, paid money back to the
 * balance). Doctors have no app here: runs and tests add their bids with {@link #bid} or over HTTP
 * with the stub-only path /stub/addBid (order, doctorId, remark, mobile), and their messages on a
 * tender with {@link #message}. Ratings given on tenders and visits are kept here ({@link #appraise})
 * and listed by the doctor's ratings and the user's "我的评价". Lists answer lastPage "0" while more
 * pages follow (Constant.NOT_LAST_PAGE), "1" on the last.
 */
public class TenderArea implements StubServer.Area {
	public static final int PAGE = 10;
	/** Labels of the tender types 1..3 (the app's find_num, find_couch and find_other). */
	static final String[] TAGS = {"找号", "找陪诊", "其他"};
	/** The steps of a tender (deposit_status and name), as the process screens show them. */
	static final String[][] STEPS = {{"0", "发布"}, {"2", "应标"}, {"3", "公示"}, {"4", "约谈"}, {"5", "评价"},
			{"6", "结束"}};

	public static class Tender {
		public String order, uid, title, remark, category, money, endtime;
		/** The step (real_deposit): 0 unpaid, 2 open for bids, 3 bid chosen, 4 contacted, 5 doctor paid, 6 over. */
		public String status = "0";
		/** Once over: "2" finished, "-2" cancelled. */
		public String orderStatus = "1";
		/** The chosen doctor was paid / the publisher rated him. */
		public String isPay = "0", isAppraise = "0";
		public long pubtime;
		public int browse;
		public boolean paid;
		/** What paid it: coupons, the balance and the third-party payment. */
		public List<String> coupons = new ArrayList<>();
		public BigDecimal cash = BigDecimal.ZERO, third = BigDecimal.ZERO;
		public Bid chosen;
		public final List<Bid> bids = new ArrayList<>();
	}

	public static class Bid {
		public String bi, order, doctorId, remark, mobile, status = "2";
		public long time;
		public final List<String> pics = new ArrayList<>();
	}

	/** A rating: type "1" of a tender, "2" of a visit; from a user (or a doctor) to the other side. */
	public static class Appraisal {
		public String id, order, type, fromUid, toUid, grade, content, bid = "";
		public boolean anonymous;
		public long time;
	}

	/** A message about a tender between its publisher and a doctor. */
	public static class Msg {
		public String id, infoId, uid, replyUid, content, pic = "";
		public long time;
	}

	private StubServer s;
	private int seq = 0;
	public final List<Tender> tenders = new ArrayList<>();
	public final List<Appraisal> appraisals = new ArrayList<>();
	public final List<Msg> messages = new ArrayList<>();

	@Override
	public void register(StubServer s) {
		this.s = s;
		s.on("/tender/listTender", this::list);
		s.on("/Coupon/couponAccount", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("amount", s.money.balance(u.uid).setScale(0, RoundingMode.FLOOR).toPlainString());
			d.put("coupon", usable(u.uid, null).toPlainString());
			d.put("activity_name", "");
			return StubServer.ok(d);
		});
		s.on("/Coupon/couponList", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			List<Money.Coupon> mine = s.money.coupons(u.uid);
			return mine.isEmpty() ? no("102") : StubServer.ok(mine);
		});
		s.on("/tender/publish", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Date end = date(r.get("endtime"));
			BigDecimal money = amount(r.get("money"));
			int type = index(r.get("category"));
			if (end == null || money == null || money.signum() <= 0 || type < 0 || type >= TAGS.length || r.get("title").trim().isEmpty()
					|| r.get("remark").trim().isEmpty()) {
				return no("101");
			}
			if (!end.after(new Date())) {
				return no("33120");
			}
			Tender t = null;
			// Paying again after a failed payment publishes the same form again: it is the same tender.
			for (Tender o : tenders) {
				if (o.uid.equals(u.uid) && !o.paid && "0".equals(o.status) && o.title.equals(r.get("title").trim())
						&& o.remark.equals(r.get("remark").trim()) && o.money.equals(money.toPlainString())
						&& o.category.equals(r.get("category")) && o.endtime.equals(format(end))) {
					t = o;
				}
			}
			if (t == null) {
				t = new Tender();
				t.order = String.valueOf(100000 + ++seq);
				t.uid = u.uid;
				t.title = r.get("title").trim();
				t.remark = r.get("remark").trim();
				t.category = r.get("category");
				t.money = money.toPlainString();
				t.endtime = format(end);
				t.pubtime = System.currentTimeMillis();
				tenders.add(t);
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("tenderId", t.order);
			return StubServer.ok(d);
		});
		s.on("/tender/getTender", r -> {
			Users.User u = s.users.session(r);
			Tender t = tender(r.get("order"));
			if (t == null || !t.paid && (u == null || !t.uid.equals(u.uid))) {
				return no("119");
			}
			if (u == null || !t.uid.equals(u.uid)) {
				t.browse++;
			}
			return StubServer.ok(detail(t));
		});
		s.on("/tender/listBid", r -> {
			Tender t = tender(r.get("order"));
			if (t == null) {
				return no("119");
			}
			List<Object> out = new ArrayList<>();
			for (Bid b : t.bids) {
				out.add(bidRow(t, b));
			}
			return StubServer.ok(out);
		});
		s.on(Constant.getTenderProcess, r -> {
			Tender t = tender(r.get("id"));
			if (t == null) {
				return no("119");
			}
			int cur = 0;
			for (int i = 0; i < STEPS.length; i++) {
				cur = STEPS[i][0].equals(t.status) ? i : cur;
			}
			List<Object> out = new ArrayList<>();
			for (int i = 0; i < STEPS.length; i++) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("name", STEPS[i][1]);
				m.put("flag", i < cur ? "0" : i == cur ? "1" : "2");
				m.put("deposit_status", STEPS[i][0]);
				out.add(m);
			}
			return StubServer.ok(out);
		});
		s.on("/tender/bidContent", r -> {
			Tender t = tender(r.get("order"));
			Bid b = t == null ? null : bid(t, r.get("bid"));
			if (b == null) {
				return no("119");
			}
			Catalog.Doctor d = s.catalog.doctor(b.doctorId);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("userId", b.doctorId);
			m.put("nickname", d.realname);
			m.put("avatar", d.avatar);
			m.put("mobile", b.mobile);
			m.put("avg", average(b.doctorId));
			m.put("remark", b.remark);
			m.put("tmTime", format(new Date(b.time)));
			m.put("add_time", format(new Date(b.time)));
			m.put("order", t.order);
			m.put("mid_pic", b.pics);
			return StubServer.ok(m);
		});
		s.on("/tender/selectBid", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Tender t = mine(u, r.get("order"));
			Bid b = t == null ? null : bid(t, r.get("bid"));
			if (b == null) {
				return no("119");
			}
			if (t.chosen != null) {
				return no("33109");
			}
			return choose(t.order, b.bi) ? StubServer.ok(null) : no("0");
		});
		s.on("/tender/tenderContact", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Tender t = mine(u, r.get("order"));
			if (t == null || t.chosen == null || "6".equals(t.status)) {
				return no("119");
			}
			if ("3".equals(t.status)) {
				step(t, "4");
			}
			return StubServer.ok(null);
		});
		s.on("/Pay/payTenderConfirm", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Tender t = mine(u, r.get("tenderId"));
			BigDecimal amount = amount(r.get("amount"));
			if (t == null || t.chosen == null || !t.chosen.bi.equals(r.get("orderId"))
					|| !t.chosen.doctorId.equals(r.get("doctorId")) || amount == null
					|| amount.compareTo(new BigDecimal(t.money)) != 0) {
				return no("119");
			}
			if (!"0".equals(t.isPay) || !("3".equals(t.status) || "4".equals(t.status))) {
				return no("0");
			}
			t.isPay = "1";
			step(t, "5");
			Money.Entry e = s.money.move(t.chosen.doctorId, amount, true, "悬赏酬金", "8");
			e.desc = t.title;
			return StubServer.ok(null);
		});
		s.on("/tender/appraise", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Tender t = mine(u, r.get("order"));
			int star = index(r.get("star")) + 1;
			if (t == null || t.chosen == null || !t.chosen.doctorId.equals(r.get("userId")) || star < 1 || star > 5
					|| r.get("content").trim().isEmpty()) {
				return no("119");
			}
			if ("1".equals(t.isAppraise)) {
				return no("33102");
			}
			if (!"5".equals(t.status)) {
				return no("0");
			}
			Appraisal a = appraise(t.order, "1", u.uid, t.chosen.doctorId, String.valueOf(star), r.get("content").trim(),
					"2".equals(r.get("anonymous")));
			a.bid = t.chosen.bi;
			t.isAppraise = "1";
			return StubServer.ok(null);
		});
		s.on("/tender/orderAppraise", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			List<Object> out = new ArrayList<>();
			for (Appraisal a : all()) {
				if (a.order.equals(r.get("order")) && (a.fromUid.equals(u.uid) || a.toUid.equals(u.uid))) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("userId", a.fromUid);
					m.put("content", a.content);
					m.put("time", format(new Date(a.time)));
					m.put("b_nickname", name(a.toUid));
					m.put("nickname", name(a.fromUid));
					m.put("grade", a.grade);
					m.put("avatar", avatar(a.fromUid));
					m.put("bid", a.bid);
					out.add(m);
				}
			}
			return StubServer.ok(out);
		});
		s.on("/tender/getAvg", r -> {
			int[] n = new int[5];
			for (Appraisal a : all()) {
				int g = Integer.parseInt(a.grade);
				if (a.toUid.equals(r.get("userId")) && g >= 1 && g <= 5) {
					n[g - 1]++;
				}
			}
			Map<String, Object> d = new LinkedHashMap<>();
			for (int i = 0; i < 5; i++) {
				d.put("star" + (i + 1), String.valueOf(n[i]));
			}
			return StubServer.ok(d);
		});
		s.on("/tender/listDoctorAppraise", r -> {
			List<Object> out = new ArrayList<>();
			for (Appraisal a : all()) {
				String grade = r.get("grade");
				if (a.toUid.equals(r.get("userId")) && (grade.isEmpty() || "0".equals(grade) || grade.equals(a.grade))) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("thumb_avatar", a.anonymous ? "" : avatar(a.fromUid));
					m.put("phone", phone(a.fromUid));
					m.put("content", a.content);
					m.put("time", format(new Date(a.time)));
					m.put("grade", a.grade);
					out.add(0, m);
				}
			}
			return StubServer.ok(out);
		});
		s.on(Constant.meAppraise, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			boolean sent = "1".equals(r.get("type"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Appraisal a : all()) {
				String grade = r.get("grade");
				if ((sent ? a.fromUid : a.toUid).equals(u.uid) && (grade.isEmpty() || grade.equals(a.grade))) {
					String other = sent ? a.toUid : a.fromUid;
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("nickname", name(other));
					m.put("thumb_avatar", avatar(other));
					m.put("phone", phone(a.fromUid));
					m.put("content", a.content);
					m.put("grade", a.grade);
					m.put("time", format(new Date(a.time)));
					m.put("ordercode", a.order);
					m.put("type", a.type);
					rows.add(0, m);
				}
			}
			return page(rows, r);
		});
		s.on("/Pay/cancelTender", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			Tender t = mine(u, r.get("order"));
			if (t == null) {
				return no("119");
			}
			if (!("0".equals(t.status) || "2".equals(t.status)) || t.chosen != null) {
				return no("0");
			}
			for (Money.Coupon c : s.money.coupons(u.uid)) {
				if (t.coupons.contains(c.id)) {
					c.status = "1";
				}
			}
			BigDecimal back = t.cash.add(t.third);
			if (back.signum() > 0) {
				Money.Entry e = s.money.move(u.uid, back, true, "悬赏退款", "13");
				e.desc = t.title;
			}
			t.status = "6";
			t.orderStatus = "-2";
			return StubServer.ok(null);
		});
		s.on("/Patient/getDoctorInfo", r -> {
			Catalog.Doctor d = s.catalog.doctor(r.get("id"));
			if (d == null) {
				return no("119");
			}
			Catalog.Major m = s.catalog.majorById(d.majorId);
			Catalog.Hospital h = s.catalog.hospitalById(d.hospitalId);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("realname", d.realname);
			o.put("major", m == null ? "" : m.name);
			o.put("title", d.title);
			o.put("hospital", h == null ? "" : h.name);
			o.put("adept", d.adept);
			o.put("resume", d.resume);
			return StubServer.ok(o);
		});
		s.on(Constant.contactRecord, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Msg g : messages) {
				if (g.infoId.equals(r.get("info_id")) && (g.uid.equals(u.uid) || g.replyUid.equals(u.uid))) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", g.id);
					m.put("uid", g.uid);
					m.put("nickname", name(g.uid));
					m.put("avatar", avatar(g.uid));
					m.put("thumb_avatar", avatar(g.uid));
					m.put("content", g.content);
					m.put("fullpath", g.pic);
					m.put("time", String.valueOf(g.time / 1000));
					m.put("timeFormat", format(new Date(g.time)));
					rows.add(m);
				}
			}
			return page(rows, r);
		});
		s.on(Constant.replay, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
			List<String> pic = r.files.get("pic");
			Tender t = tender(r.get("info_id"));
			if (t == null || r.get("reply_uid").isEmpty() || r.get("message").trim().isEmpty() && pic == null) {
				return no("101");
			}
			return StubServer.ok(message(t.order, u.uid, r.get("reply_uid"), r.get("message").trim(),
					pic == null ? "" : pic.get(0)).id);
		});
		s.on("/stub/addBid", r -> {
			Bid b = bid(r.get("order"), r.get("doctorId"), r.get("remark"), r.get("mobile"));
			return b == null ? no("119") : StubServer.ok(b.bi);
		});
	}

	/** A published and paid tender, open for bids for a week, as a run or a test needs one. */
	public Tender open(String uid, String category, String title, String remark, String money) {
		synchronized (s) {
			Tender t = new Tender();
			t.order = String.valueOf(100000 + ++seq);
			t.uid = uid;
			t.category = category;
			t.title = title;
			t.remark = remark;
			t.money = money;
			t.pubtime = System.currentTimeMillis();
			t.endtime = format(new Date(t.pubtime + 7 * 86400000L));
			t.third = new BigDecimal(money);
			t.paid = true;
			t.status = "2";
			tenders.add(t);
			return t;
		}
	}

	/** The publisher chooses a bid of an open tender (as /tender/selectBid does); false when it cannot. */
	public boolean choose(String order, String bi) {
		synchronized (s) {
			Tender t = tender(order);
			Bid b = t == null ? null : bid(t, bi);
			if (b == null || t.chosen != null || !"2".equals(t.status)) {
				return false;
			}
			t.chosen = b;
			step(t, "3");
			return true;
		}
	}

	/** A refusal; its data is null, which the screens' models read as no data. */
	private static Map<String, Object> no(String msg) {
		Map<String, Object> m = StubServer.fail(msg);
		m.put("data", null);
		return m;
	}

	/** A doctor bids on an open tender (status 2); null when there is no such tender or doctor. */
	public Bid bid(String order, String doctorId, String remark, String mobile) {
		synchronized (s) {
			Tender t = tender(order);
			if (t == null || !"2".equals(t.status) || s.catalog.doctor(doctorId) == null) {
				return null;
			}
			Bid b = new Bid();
			b.bi = String.valueOf(++seq);
			b.order = t.order;
			b.doctorId = doctorId;
			b.remark = remark == null ? "" : remark;
			b.mobile = mobile == null || mobile.isEmpty() ? String.format("139%08d", Integer.parseInt(doctorId)) : mobile;
			b.time = System.currentTimeMillis();
			t.bids.add(b);
			return b;
		}
	}

	/** The ratings of tenders kept here and those of visits (type "2") kept by VisitArea. */
	private List<Appraisal> all() {
		List<Appraisal> out = new ArrayList<>(appraisals);
		for (VisitArea.Appraisal v : s.area(VisitArea.class).appraisals) {
			Appraisal a = new Appraisal();
			a.order = v.orderid;
			a.type = "2";
			a.fromUid = v.uid;
			a.toUid = v.doctorId;
			a.grade = String.valueOf((int) Float.parseFloat(v.grade));
			a.content = v.content;
			a.anonymous = v.anonymous;
			a.time = date(v.date).getTime();
			out.add(a);
		}
		out.sort((x, y) -> Long.compare(x.time, y.time));
		return out;
	}

	/** Keeps a rating (type "1" tender, "2" visit). */
	public Appraisal appraise(String order, String type, String fromUid, String toUid, String grade, String content,
			boolean anonymous) {
		synchronized (s) {
			Appraisal a = new Appraisal();
			a.id = String.valueOf(++seq);
			a.order = order;
			a.type = type;
			a.fromUid = fromUid;
			a.toUid = toUid;
			a.grade = grade;
			a.content = content;
			a.anonymous = anonymous;
			a.time = System.currentTimeMillis();
			appraisals.add(a);
			return a;
		}
	}

	/** A message about a tender, from uid (the publisher or a doctor) to replyUid. */
	public Msg message(String infoId, String uid, String replyUid, String content, String pic) {
		synchronized (s) {
			Msg g = new Msg();
			g.id = String.valueOf(++seq);
			g.infoId = infoId;
			g.uid = uid;
			g.replyUid = replyUid;
			g.content = content;
			g.pic = pic;
			g.time = System.currentTimeMillis();
			messages.add(g);
			return g;
		}
	}

	public Tender tender(String order) {
		for (Tender t : tenders) {
			if (t.order.equals(order)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * The tender payment (/Pay/payCallBack type 1, called from there): out_trade_no is the tender,
	 * couponId the coupons used, cashAmount the part taken from the balance and total_fee the part Alipay
	 * (payTool 1, resultStatus 9000) or WeChat (payTool 2, wxStatus 0) paid; payTool 0 pays nothing
	 * outside. Together they must cover the amount. tenderId names the unpaid tender this one
	 * replaces when it was edited and published again.
	 */
	public Map<String, Object> payTender(StubServer.Req r) {
		Users.User u = s.users.session(r);
		if (u == null) {
			return no("129");
		}
		Tender t = mine(u, r.get("out_trade_no"));
		BigDecimal third = amount(r.get("total_fee").isEmpty() ? "0" : r.get("total_fee"));
		BigDecimal cash = amount(r.get("cashAmount").isEmpty() ? "0" : r.get("cashAmount"));
		if (t == null || third == null || cash == null) {
			return no("103");
		}
		boolean outside = "1".equals(r.get("payTool")) ? "9000".equals(r.get("resultStatus"))
				: "2".equals(r.get("payTool")) ? "0".equals(r.get("wxStatus"))
				: "0".equals(r.get("payTool")) && third.signum() == 0;
		if (t.paid || !"0".equals(t.status) || !outside) {
			return no("0");
		}
		List<String> ids = r.get("couponId").isEmpty() ? new ArrayList<>() : Arrays.asList(r.get("couponId").split(","));
		BigDecimal coupons = usable(u.uid, ids);
		if (coupons == null) {
			return no("0");
		}
		BigDecimal need = new BigDecimal(t.money).subtract(coupons).subtract(third).max(BigDecimal.ZERO);
		if (cash.compareTo(need) < 0 || s.money.balance(u.uid).compareTo(cash) < 0) {
			return no("0");
		}
		for (Money.Coupon c : s.money.coupons(u.uid)) {
			if (ids.contains(c.id)) {
				c.status = "2";
			}
		}
		if (cash.signum() > 0) {
			s.money.move(u.uid, cash, false, "悬赏支付", "8").desc = t.title;
		}
		t.coupons = ids;
		t.cash = cash;
		t.third = third;
		t.paid = true;
		t.status = "2";
		Tender old = mine(u, r.get("tenderId"));
		if (old != null && old != t && !old.paid) {
			tenders.remove(old);
		}
		return StubServer.ok(null);
	}

	/**
	 * The sum of the user's usable coupons (Coupon.usable): all of them when ids
	 * is null, else those named; null when one named is not usable.
	 */
	private BigDecimal usable(String uid, List<String> ids) {
		BigDecimal sum = BigDecimal.ZERO;
		int found = 0;
		for (Money.Coupon c : s.money.coupons(uid)) {
			if (c.usable() && (ids == null || ids.contains(c.id))) {
				sum = sum.add(new BigDecimal(c.amount));
				found++;
			}
		}
		return ids != null && found != ids.size() ? null : sum;
	}

	/** /tender/listTender: with a uid the user's own tenders, else the paid ones not cancelled. */
	private Object list(StubServer.Req r) {
		Users.User u = null;
		if (!r.get("uid").isEmpty()) {
			u = s.users.session(r);
			if (u == null) {
				return no("129");
			}
		}
		int type = index(r.get("type"));
		String filter = r.get("filter").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Tender t : tenders) {
			boolean shown = u != null ? t.uid.equals(u.uid) : t.paid && !"-2".equals(t.orderStatus);
			if (shown && (type < 0 || t.category.equals(String.valueOf(type + 1)))
					&& (t.title.contains(filter) || t.remark.contains(filter))) {
				rows.add(0, row(t));
			}
		}
		return page(rows, r);
	}

	private Map<String, Object> page(List<Map<String, Object>> rows, StubServer.Req r) {
		int size = index(r.get("count")) >= 0 ? index(r.get("count")) + 1 : PAGE;
		int page = Math.max(1, index(r.get("currentPage")) + 1);
		List<Object> out = new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * size),
				Math.min(rows.size(), page * size)));
		Map<String, Object> m = StubServer.ok(out);
		m.put("lastPage", page * size >= rows.size() ? "1" : "0");
		return m;
	}

	private Map<String, Object> row(Tender t) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", Integer.parseInt(t.order));
		m.put("orderVal", t.pubtime);
		m.put("order", t.order);
		m.put("money", t.money);
		m.put("status", t.status);
		m.put("tagNum", t.category);
		m.put("mid", t.uid);
		m.put("title", t.title);
		m.put("content", t.remark);
		m.put("pubtime", format(new Date(t.pubtime)));
		m.put("tag", tag(t));
		m.put("isPay", t.isPay);
		m.put("isAppraise", t.isAppraise);
		m.put("orderStatus", t.orderStatus);
		return m;
	}

	private Map<String, Object> detail(Tender t) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("title", t.title);
		m.put("tag", tag(t));
		m.put("money", t.money);
		m.put("remark", t.remark);
		m.put("pubtime", format(new Date(t.pubtime)));
		m.put("time", format(new Date(t.pubtime)));
		m.put("endtime", t.endtime);
		m.put("livetime", live(t));
		m.put("browse_num", String.valueOf(t.browse));
		m.put("deposit", t.money);
		m.put("real_deposit", t.status);
		m.put("isPay", t.isPay);
		m.put("isAppraise", t.isAppraise);
		m.put("orderStatus", t.orderStatus);
		m.put("meId", t.uid);
		return m;
	}

	private Map<String, Object> bidRow(Tender t, Bid b) {
		Catalog.Doctor d = s.catalog.doctor(b.doctorId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bi", b.bi);
		m.put("order", t.order);
		m.put("orderId", b.bi);
		m.put("status", b.status);
		m.put("userId", b.doctorId);
		m.put("nickname", d.realname);
		m.put("avatar", d.avatar);
		m.put("mobile", b.mobile);
		m.put("time", format(new Date(b.time)));
		m.put("vocation", "1");
		return m;
	}

	/** Moves the tender to a step; the chosen bid follows it. */
	private static void step(Tender t, String status) {
		t.status = status;
		t.chosen.status = status;
	}

	/** What is left until the deadline ("2天3小时"), or "已结束". */
	private static String live(Tender t) {
		long left = date(t.endtime).getTime() - System.currentTimeMillis();
		if ("6".equals(t.status) || left <= 0) {
			return "已结束";
		}
		long min = left / 60000;
		return (min >= 1440 ? min / 1440 + "天" : "") + (min % 1440) / 60 + "小时" + min % 60 + "分";
	}

	private String average(String doctorId) {
		int n = 0, sum = 0;
		for (Appraisal a : all()) {
			if (a.toUid.equals(doctorId)) {
				n++;
				sum += Integer.parseInt(a.grade);
			}
		}
		return n == 0 ? "0" : new BigDecimal(sum).divide(new BigDecimal(n), 1, RoundingMode.HALF_UP).toPlainString();
	}

	private Tender mine(Users.User u, String order) {
		Tender t = tender(order);
		return t != null && t.uid.equals(u.uid) ? t : null;
	}

	private static Bid bid(Tender t, String bi) {
		for (Bid b : t.bids) {
			if (b.bi.equals(bi)) {
				return b;
			}
		}
		return null;
	}

	private static String tag(Tender t) {
		return TAGS[Integer.parseInt(t.category) - 1];
	}

	/** A user's or a doctor's name, avatar and phone. */
	private String name(String id) {
		Catalog.Doctor d = s.catalog.doctor(id);
		Users.User u = s.users.get(id);
		Object nick = u == null ? null : u.info.get("nickname");
		return d != null ? d.realname : nick != null && !"".equals(nick) ? nick.toString() : u != null ? u.telphone : "";
	}

	private String avatar(String id) {
		Catalog.Doctor d = s.catalog.doctor(id);
		Users.User u = s.users.get(id);
		Object a = u == null ? null : u.info.get("avatar");
		return d != null ? d.avatar : a == null ? "" : a.toString();
	}

	private String phone(String id) {
		Users.User u = s.users.get(id);
		return u != null ? u.telphone : String.format("139%08d", Integer.parseInt(id));
	}

	/** 1, 2, 3 for "1".."3" style numbers: the number minus one, or -1 when not a positive number. */
	private static int index(String v) {
		try {
			return Integer.parseInt(v.trim()) - 1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static BigDecimal amount(String v) {
		try {
			return new BigDecimal(v.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The app sends deadlines as "yyyy-MM-d HH:mm" (or a date alone). */
	static Date date(String v) {
		for (String f : new String[] {"yyyy-M-d H:mm", "yyyy-M-d"}) {
			try {
				SimpleDateFormat p = new SimpleDateFormat(f);
				p.setLenient(false);
				return p.parse(v.trim());
			} catch (ParseException e) {
				// the next form
			}
		}
		return null;
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}
}
