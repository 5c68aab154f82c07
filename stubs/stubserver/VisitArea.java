package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's paths for the visit screens: doctors (list, hospitals, search, near a point),
 * their visit days and time slots, booking and paying a slot (/Pay/createOrder type 3,
 * /Pay/payCallBack type 4), the patient's appointments, cancelling and rating them, and the
 * booking rules page. Each doctor's days are made on first use, relative to today; booked places
 * are kept. A visit is completed by the doctor, who has no app here: the stub-only path
 * /Stub/finishVisit (order=orderid) does it.
 */
public class VisitArea implements StubServer.Area {
	static final int PAGE = 10;
	static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	static final String[][] TIMES = {{"09:00", "11:00"}, {"14:00", "16:00"}};
	/** Places of each time slot. */
	public static int SOURCE = 5;

	/** What the catalogue does not know of a hospital: its level (3 = 三甲), address and phone. */
	public static class HospitalInfo {
		public int level = 1;
		public String address = "", tel = "";
	}

	public static class Slot {
		public String vptId, vpId, doctorId, day, startTime, endTime;
		public int source, booked;
	}

	public static class Day {
		public String vpId, doctorId, day;
		public final List<Slot> slots = new ArrayList<>();
	}

	public static class Order {
		public String outTradeNo, uid;
		public boolean paid;
	}

	public static class Visit {
		public String orderid, uid, vptId, doctorId, status = "1", cash, cashAmount, payWay, reason = "",
				operatorRole = "";
		public boolean appraised;
	}

	public static class Appraisal {
		public String orderid, uid, doctorId, grade, content, date;
		public boolean anonymous;
	}

	public final Map<String, HospitalInfo> hospitalInfo = new LinkedHashMap<>();
	private final Map<String, List<Day>> days = new LinkedHashMap<>();
	private final Map<String, Slot> slots = new LinkedHashMap<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Visit> visits = new ArrayList<>();
	public final List<Appraisal> appraisals = new ArrayList<>();
	private StubServer s;

	@Override
	public void register(StubServer s) {
		this.s = s;
		info("协和医院", 3, "北京市东城区示范路1号", "010-12340001");
		info("人民医院", 2, "北京市西城区示范路2号", "010-12340002");

		s.on("/VisitPatient/getDoctorList", this::doctorList);
		s.on("/VisitPatient/getHospitalList", r -> {
			List<Object> out = new ArrayList<>();
			out.add(hospitalRow("", "全部医院", s.catalog.doctors.size()));
			for (Catalog.Hospital h : s.catalog.hospitals) {
				int n = 0;
				for (Catalog.Doctor d : s.catalog.doctors) {
					n += h.id.equals(d.hospitalId) ? 1 : 0;
				}
				out.add(hospitalRow(h.id, h.name, n));
			}
			return StubServer.ok(out);
		});
		s.on("/VisitPatient/searchDoctor", r -> {
			List<Object> out = new ArrayList<>();
			String key = r.get("search").trim();
			for (Catalog.Doctor d : s.catalog.doctors) {
				if (!key.isEmpty() && d.realname.contains(key)) {
					out.add(nearRow(d));
				}
			}
			return StubServer.ok(out);
		});
		s.on("/VisitPatient/nearMap", r -> {
			String[] at = r.get("map").split(",");
			double distance;
			double lat, lng;
			try {
				lat = Double.parseDouble(at[0].trim());
				lng = Double.parseDouble(at[1].trim());
				distance = Double.parseDouble(r.get("distance"));
			} catch (RuntimeException e) {
				return StubServer.fail("103");
			}
			List<Catalog.Doctor> near = new ArrayList<>();
			for (Catalog.Doctor d : s.catalog.doctors) {
				if (meters(lat, lng, d.lat, d.lng) <= distance) {
					near.add(d);
				}
			}
			near.sort(Comparator.comparingDouble(d -> meters(lat, lng, d.lat, d.lng)));
			List<Object> out = new ArrayList<>();
			for (Catalog.Doctor d : near) {
				out.add(nearRow(d));
			}
			return StubServer.ok(out);
		});
		s.on("/VisitPatient/visitDoctorDetail", r -> {
			Catalog.Doctor d = s.catalog.doctor(r.get("doctorId"));
			if (d == null) {
				return StubServer.fail("103");
			}
			List<Object> dayRows = new ArrayList<>();
			for (Day day : days(d)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("day", day.day);
				m.put("week", WEEK[LocalDate.parse(day.day).getDayOfWeek().getValue() - 1]);
				m.put("vpId", day.vpId);
				m.put("availableSource", String.valueOf(available(day)));
				dayRows.add(m);
			}
			Map<String, Object> visit = new LinkedHashMap<>();
			visit.put("visitDetail", dayRows);
			visit.put("visitAmount", d.price);
			visit.put("visitedCount", String.valueOf(visitedCount(d)));
			List<Appraisal> mine = new ArrayList<>();
			BigDecimal sum = BigDecimal.ZERO;
			for (Appraisal a : appraisals) {
				if (a.doctorId.equals(d.id)) {
					mine.add(a);
					sum = sum.add(new BigDecimal(a.grade));
				}
			}
			Map<String, Object> appraise = new LinkedHashMap<>();
			appraise.put("count", String.valueOf(mine.size()));
			appraise.put("latestAppraise", mine.isEmpty() ? null : appraisalRow(mine.get(mine.size() - 1)));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("score", mine.isEmpty() ? "0" : sum.divide(BigDecimal.valueOf(mine.size()), 1, java.math.RoundingMode.HALF_UP).toPlainString());
			data.put("skill", d.adept);
			data.put("visit", visit);
			data.put("appraise", appraise);
			return StubServer.ok(data);
		});
		s.on("/VisitPatient/visitDetail", r -> {
			List<Object> out = new ArrayList<>();
			for (List<Day> list : days.values()) {
				for (Day day : list) {
					if (day.vpId.equals(r.get("id"))) {
						for (Slot t : day.slots) {
							out.add(slotRow(t));
						}
					}
				}
			}
			return StubServer.ok(out);
		});
		s.on("/VisitPatient/confirmVisit", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Slot t = slots.get(r.get("id"));
			String refused = refuse(t);
			if (refused != null) {
				return StubServer.fail(refused);
			}
			Map<String, Object> m = StubServer.ok(null);
			m.put("isPay", booked(u.uid, t) == null ? "0" : "1");
			return m;
		});
		s.on("/Pay/createOrder", r -> {
			// type 3 is a visit; recharge (type 2) and the tender flow go beside it here.
			switch (r.get("type")) {
			case "3":
				return visitOrder(r);
			case "2":
				return s.area(MeArea.class).rechargeOrder(r);
			default:
				return StubServer.fail("103");
			}
		});
		s.on("/Pay/payCallBack", r -> {
			// type 4 pays a visit; the tender (type 1) and recharge (type 3) callbacks go beside it.
			switch (r.get("type")) {
			case "4":
				return payVisit(r);
			case "3":
				return s.area(MeArea.class).rechargePaid(r);
			case "1":
				return s.area(TenderArea.class).payTender(r);
			default:
				return StubServer.fail("103");
			}
		});
		s.on("/Patient/getMyVisitList", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<Visit> mine = new ArrayList<>();
			for (Visit v : visits) {
				Catalog.Doctor d = s.catalog.doctor(v.doctorId);
				if (v.uid.equals(u.uid) && (r.get("type").isEmpty() || r.get("type").equals(v.status))
						&& d.realname.contains(r.get("name"))) {
					mine.add(0, v);
				}
			}
			int page = Math.max(1, parseInt(r.get("currentPage")));
			List<Object> out = new ArrayList<>();
			for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
				out.add(appointmentRow(mine.get(i)));
			}
			Map<String, Object> m = StubServer.ok(out);
			m.put("lastPage", page * PAGE >= mine.size() ? "1" : "0");
			return m;
		});
		s.on("/Patient/getMyVisitDetail", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Visit v = visit(u, r.get("id"));
			return v == null ? StubServer.fail("119") : StubServer.ok(detailRow(v));
		});
		s.on("/VisitOrder/cancelVisit", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			if (r.get("order").isEmpty() || r.get("content").isEmpty()) {
				return StubServer.fail("103");
			}
			Visit v = visit(u, r.get("order"));
			if (v == null) {
				return StubServer.fail("119");
			} else if ("2".equals(v.status)) {
				return StubServer.fail("70007");
			} else if ("-1".equals(v.status)) {
				return StubServer.fail("70008");
			} else if (!cancellable(slots.get(v.vptId))) {
				return StubServer.fail("70009");
			}
			v.status = "-1";
			v.reason = r.get("content");
			v.operatorRole = "1";
			slots.get(v.vptId).booked--;
			BigDecimal back = new BigDecimal(v.cashAmount);
			if (back.signum() > 0) {
				s.money.move(u.uid, back, true, "预约退款", "3");
			}
			return StubServer.ok(null);
		});
		s.on("/VisitOrder/visitApprise", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			float star;
			try {
				star = Float.parseFloat(r.get("star"));
			} catch (RuntimeException e) {
				return StubServer.fail("103");
			}
			if (r.get("content").isEmpty() || star < 0 || star > 5) {
				return StubServer.fail("103");
			}
			Visit v = visit(u, r.get("order"));
			if (v == null || !"2".equals(v.status)) {
				return StubServer.fail("119");
			} else if (v.appraised) {
				return StubServer.fail("33102");
			}
			Appraisal a = new Appraisal();
			a.orderid = v.orderid;
			a.uid = u.uid;
			a.doctorId = v.doctorId;
			a.grade = r.get("star");
			a.content = r.get("content");
			a.date = LocalDate.now().toString();
			a.anonymous = "2".equals(r.get("anonymous"));
			appraisals.add(a);
			v.appraised = true;
			return StubServer.ok(null);
		});
		s.on("/Stub/finishVisit", r -> finish(r.get("order")) ? StubServer.ok(null) : StubServer.fail("119"));
		s.on("/html/document/ruleDeclaration.html", r -> "<html><head><meta charset=\"utf-8\"><title>预约规则</title></head><body>"
				+ "<h3>预约规则</h3><ol><li>每个时段的号源有限，约满为止。</li><li>同一时段只能预约一次。</li>"
				+ "<li>当天24点以后不能预约次日的号源。</li><li>就诊前24小时内不能取消预约。</li>"
				+ "<li>取消预约后款项原路返还。</li></ol></body></html>");
	}

	/** Sets what the catalogue does not know of a hospital, by its name. */
	public HospitalInfo info(String hospital, int level, String address, String tel) {
		HospitalInfo h = new HospitalInfo();
		h.level = level;
		h.address = address;
		h.tel = tel;
		hospitalInfo.put(hospital, h);
		return h;
	}

	private HospitalInfo info(Catalog.Doctor d) {
		Catalog.Hospital h = s.catalog.hospitalById(d.hospitalId);
		HospitalInfo i = h == null ? null : hospitalInfo.get(h.name);
		return i == null ? new HospitalInfo() : i;
	}

	/** The doctor completes the visit (the doctor's side, which has no app here). */
	public boolean finish(String orderid) {
		for (Visit v : visits) {
			if (v.orderid.equals(orderid) && "1".equals(v.status)) {
				v.status = "2";
				return true;
			}
		}
		return false;
	}

	/**
	 * The doctor's visit days: three days from today on, starting one to three days ahead (by the
	 * doctor's place in the catalogue), each with a morning and an afternoon slot.
	 */
	public synchronized List<Day> days(Catalog.Doctor d) {
		List<Day> list = days.get(d.id);
		if (list == null) {
			list = new ArrayList<>();
			int first = 3 - s.catalog.doctors.indexOf(d) % 3;
			for (int i = 0; i < 3; i++) {
				Day day = new Day();
				day.vpId = String.valueOf(days.size() * 10 + i + 1);
				day.doctorId = d.id;
				day.day = LocalDate.now().plusDays(first + i).toString();
				for (String[] time : TIMES) {
					Slot t = new Slot();
					t.vptId = String.valueOf(slots.size() + 1);
					t.vpId = day.vpId;
					t.doctorId = d.id;
					t.day = day.day;
					t.startTime = time[0];
					t.endTime = time[1];
					t.source = SOURCE;
					day.slots.add(t);
					slots.put(t.vptId, t);
				}
				list.add(day);
			}
			days.put(d.id, list);
		}
		return list;
	}

	private Map<String, Object> doctorList(StubServer.Req r) {
		String key = r.get("key").trim();
		String major = r.get("majorName");
		List<Catalog.Doctor> found = new ArrayList<>();
		for (Catalog.Doctor d : s.catalog.doctors) {
			Catalog.Hospital h = s.catalog.hospitalById(d.hospitalId);
			Catalog.Major m = s.catalog.majorById(d.majorId);
			boolean keyed = key.isEmpty() || d.realname.contains(key) || h != null && h.name.contains(key)
					|| info(d).address.contains(key);
			if (keyed && (r.get("hospitalId").isEmpty() || r.get("hospitalId").equals(d.hospitalId))
					&& (major.isEmpty() || major.equals(d.majorId) || m != null && major.equals(m.name))) {
				found.add(d);
			}
		}
		switch (r.get("orderType")) {
		case "1":
			found.sort(Comparator.comparing(this::firstOpenDay));
			break;
		case "2":
			found.sort(Comparator.comparingInt(this::visitedCount).reversed());
			break;
		case "3":
			found.sort(Comparator.comparingInt((Catalog.Doctor d) -> info(d).level).reversed());
			break;
		default:
			break;
		}
		int page = Math.max(1, parseInt(r.get("currentPage")));
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
			Catalog.Doctor d = found.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("doctor_id", d.id);
			m.put("real_name", d.realname);
			m.put("avatar", d.avatar);
			m.put("major", majorName(d));
			m.put("hospital", hospitalName(d));
			m.put("title", d.title);
			int total = 0;
			for (Day day : days(d)) {
				total += available(day);
			}
			m.put("availableSourceTotal", String.valueOf(total));
			out.add(m);
		}
		Map<String, Object> reply = StubServer.ok(out);
		reply.put("ifLastPage", page * PAGE >= found.size() ? "1" : "0");
		return reply;
	}

	private String firstOpenDay(Catalog.Doctor d) {
		for (Day day : days(d)) {
			if (available(day) > 0) {
				return day.day;
			}
		}
		return "9999";
	}

	private int visitedCount(Catalog.Doctor d) {
		int n = 0;
		for (Visit v : visits) {
			n += v.doctorId.equals(d.id) && !"-1".equals(v.status) ? 1 : 0;
		}
		return n;
	}

	private static int available(Day day) {
		int n = 0;
		for (Slot t : day.slots) {
			n += t.source - t.booked;
		}
		return n;
	}

	/** Why a slot cannot be booked, or null: 103 unknown, 80001 not after today, 80002 full. */
	private static String refuse(Slot t) {
		if (t == null) {
			return "103";
		} else if (!LocalDate.parse(t.day).isAfter(LocalDate.now())) {
			return "80001";
		} else if (t.booked >= t.source) {
			return "80002";
		}
		return null;
	}

	private Visit booked(String uid, Slot t) {
		for (Visit v : visits) {
			if (v.uid.equals(uid) && v.vptId.equals(t.vptId) && "1".equals(v.status)) {
				return v;
			}
		}
		return null;
	}

	private Visit visit(Users.User u, String orderid) {
		for (Visit v : visits) {
			if (v.orderid.equals(orderid) && v.uid.equals(u.uid)) {
				return v;
			}
		}
		return null;
	}

	/** More than 24 hours before the slot starts. */
	private static boolean cancellable(Slot t) {
		return LocalDateTime.of(LocalDate.parse(t.day), LocalTime.parse(t.startTime)).isAfter(LocalDateTime.now().plusHours(24));
	}

	private Map<String, Object> visitOrder(StubServer.Req r) {
		Users.User u = s.users.session(r);
		if (u == null) {
			return StubServer.fail("129");
		}
		Order o = new Order();
		o.outTradeNo = String.format("V%d%04d", System.currentTimeMillis() / 1000, orders.size() + 1);
		o.uid = u.uid;
		orders.add(o);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("out_trade_no", o.outTradeNo);
		return StubServer.ok(data);
	}

	/**
	 * Pays a visit order: the balance part (cashAmount) leaves the balance, the rest (total_fee)
	 * must have been paid by Alipay (payTool 1, resultStatus 9000) or WeChat (payTool 2, wxStatus
	 * 0); with payTool 0 nothing is left to pay. The slot is booked; its order number is the
	 * appointment's orderid.
	 */
	private Map<String, Object> payVisit(StubServer.Req r) {
		Users.User u = s.users.session(r);
		if (u == null) {
			return StubServer.fail("129");
		}
		Order o = null;
		for (Order each : orders) {
			if (each.outTradeNo.equals(r.get("out_trade_no")) && each.uid.equals(u.uid) && !each.paid) {
				o = each;
			}
		}
		Slot t = slots.get(r.get("visitId"));
		BigDecimal amount, cash, other;
		try {
			amount = new BigDecimal(r.get("amount"));
			cash = new BigDecimal(r.get("cashAmount"));
			other = new BigDecimal(r.get("total_fee"));
		} catch (RuntimeException e) {
			return StubServer.fail("103");
		}
		if (o == null || t == null || cash.signum() < 0 || other.signum() < 0
				|| amount.compareTo(new BigDecimal(s.catalog.doctor(t.doctorId).price)) != 0
				|| cash.add(other).compareTo(amount) != 0) {
			return StubServer.fail("103");
		}
		String tool = r.get("payTool");
		boolean paid = "0".equals(tool) ? other.signum() == 0
				: "1".equals(tool) ? "9000".equals(r.get("resultStatus")) : "2".equals(tool) && "0".equals(r.get("wxStatus"));
		if (!paid) {
			return StubServer.fail("80003");
		}
		String refused = refuse(t);
		if (refused != null) {
			return StubServer.fail(refused);
		} else if (booked(u.uid, t) != null) {
			return StubServer.fail("80004");
		}
		if (cash.signum() > 0 && s.money.move(u.uid, cash, false, "预约挂号", "3") == null) {
			return StubServer.fail("80005");
		}
		o.paid = true;
		t.booked++;
		Visit v = new Visit();
		v.orderid = o.outTradeNo;
		v.uid = u.uid;
		v.vptId = t.vptId;
		v.doctorId = t.doctorId;
		v.cash = amount.toPlainString();
		v.cashAmount = cash.toPlainString();
		String third = "1".equals(tool) ? "支付宝" : "2".equals(tool) ? "微信" : "";
		v.payWay = third.isEmpty() ? "余额支付" : cash.signum() > 0 ? "余额+" + third : third;
		visits.add(v);
		return StubServer.ok(null);
	}

	private Map<String, Object> slotRow(Slot t) {
		Catalog.Doctor d = s.catalog.doctor(t.doctorId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("address", info(d).address);
		m.put("dayTime", t.day);
		m.put("startTime", t.startTime);
		m.put("endTime", t.endTime);
		m.put("source", String.valueOf(t.source));
		m.put("availableSource", String.valueOf(t.source - t.booked));
		m.put("vptId", t.vptId);
		m.put("map", d.lat + "," + d.lng);
		m.put("phone", info(d).tel);
		return m;
	}

	private Map<String, Object> nearRow(Catalog.Doctor d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("map", d.lat + "," + d.lng);
		m.put("hospital", hospitalName(d));
		m.put("address", info(d).address);
		m.put("doctor_name", d.realname);
		m.put("major", majorName(d));
		m.put("title", d.title);
		m.put("tel", info(d).tel);
		m.put("doctor_uid", d.id);
		m.put("avatar", d.avatar);
		return m;
	}

	private Map<String, Object> appointmentRow(Visit v) {
		Catalog.Doctor d = s.catalog.doctor(v.doctorId);
		Slot t = slots.get(v.vptId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("orderid", v.orderid);
		m.put("realname", d.realname);
		m.put("title", d.title);
		m.put("hospital", hospitalName(d));
		m.put("major", majorName(d));
		m.put("visitData", t.day + " " + t.startTime + "-" + t.endTime);
		m.put("address", info(d).address);
		m.put("status", v.status);
		m.put("avatar", d.avatar);
		return m;
	}

	private Map<String, Object> detailRow(Visit v) {
		Catalog.Doctor d = s.catalog.doctor(v.doctorId);
		Slot t = slots.get(v.vptId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("avatars", d.avatar);
		m.put("name", d.realname);
		m.put("title", d.title);
		m.put("hospital", hospitalName(d));
		m.put("major", majorName(d));
		m.put("cash", v.cash);
		m.put("visit_address", info(d).address);
		m.put("chance_resean", v.reason);
		m.put("dayTime", t.day);
		m.put("startTime", t.startTime);
		m.put("endTime", t.endTime);
		m.put("pay_way", v.payWay);
		m.put("operator_role", v.operatorRole);
		m.put("status", v.status);
		m.put("isCancel", cancellable(t) ? "1" : "2");
		m.put("isAppraise", v.appraised ? "1" : "0");
		return m;
	}

	private Map<String, Object> appraisalRow(Appraisal a) {
		Users.User u = s.users.get(a.uid);
		Object name = u == null ? null : u.info.get("real_name");
		Object avatar = u == null ? null : u.info.get("avatar");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("grade", a.grade);
		m.put("content", a.content);
		m.put("date", a.date);
		m.put("avatar", a.anonymous || avatar == null ? "" : avatar);
		m.put("realname", a.anonymous ? "匿名用户" : name == null || "".equals(name) ? u.telphone : name);
		return m;
	}

	private static Map<String, Object> hospitalRow(String id, String name, int count) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("hospitalId", id);
		m.put("hospitalName", name);
		m.put("doctorCount", String.valueOf(count));
		return m;
	}

	private String hospitalName(Catalog.Doctor d) {
		Catalog.Hospital h = s.catalog.hospitalById(d.hospitalId);
		return h == null ? "" : h.name;
	}

	private String majorName(Catalog.Doctor d) {
		Catalog.Major m = s.catalog.majorById(d.majorId);
		return m == null ? "" : m.name;
	}

	private static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	/** Distance on the earth's surface in metres. */
	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
