/*
 * The routes answer fail("129") without a session. Cards, posts, notices, comments, favourites,
 * résumé entries and recharge order numbers all draw from the one counter ids. Balances change
 * through s.money; a withdrawal's card details are kept in relations under its ledger id, and that
 * entry then reads "处理中". Changing a withdrawal password that is already set needs the one-time
 * ticket from withDrawPassVerify, which in turn needs the code LoginArea holds for the phone; the
 * ticket is dropped once used. The public helpers lock on the server and add data as the screens
 * would.
 */
package stubserver;

import com.obnovan.wzt.patient.tool.Constant;

import java.math.BigDecimal;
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
import java.util.UUID;

/**
 * The backend's paths for the me screens: the account (history, recharge, bank cards, withdrawal
 * and its password, phone binding), the WeChat prepay order of every pay screen, the community
 * (posts, praise, replies), system notices, favourites and the doctor-side résumé screens. Money
 * moves through s.money; the recharge order and its payment come through /Pay/createOrder type 2
 * and /Pay/payCallBack type 3 (VisitArea hands them here).
 * Notices are published by the operator: one is there from the start, notice(...) adds more.
 * Nothing in this app adds a favourite: collect(...) does.
 */
public class MeArea implements StubServer.Area {
	static final int PAGE = 10;
	/** The fields of a doctor's basic information, as /doctor/getinfo gives and /doctor/updateInfo saves them. */
	private static final String[] DOCTOR_FIELDS = {"real_name", "sex", "born_time", "mobile", "region", "hospital", "major", "title"};

	public static class Card {
		public String id, uid, bank_name, code, account_name, branch_name;
	}

	/** A community post, or (notice) a system notice; both take replies by their id (tid). */
	public static class Theme {
		public String id, uid, title, content, time;
		public boolean notice;
		public final List<String> pics = new ArrayList<>();
		public final Set<String> praisers = new HashSet<>();
	}

	public static class Reply {
		public String id, tid, pid, uid, content, time;
	}

	public static class Favourite {
		public String mc, uid, doctorId, addtime;
	}

	private StubServer s;
	private final List<Card> cards = new ArrayList<>();
	private final Map<String, String> withdrawPass = new HashMap<>();
	/** One-time tickets from /Patient/withDrawPassVerify, by uid. */
	private final Map<String, String> passTickets = new HashMap<>();
	/** Recharge orders: out_trade_no -> uid; removed when paid. */
	private final Map<String, String> rechargeOrders = new HashMap<>();
	/** Bank card data of withdrawals, by ledger entry id. */
	private final Map<String, Map<String, Object>> relations = new HashMap<>();
	private final List<Theme> themes = new ArrayList<>();
	private final List<Reply> replies = new ArrayList<>();
	private final List<Favourite> favourites = new ArrayList<>();
	/** The doctor-side résumé: profile fields, and work/education entries, by uid. */
	private final Map<String, Map<String, String>> doctorInfo = new HashMap<>();
	private final List<Map<String, String>> experiences = new ArrayList<>();
	private int ids;

	@Override
	public void register(StubServer s) {
		this.s = s;
		notice("欢迎使用微诊堂", "微诊堂为您提供免费咨询、悬赏求医和预约挂号服务。");
		account(s);
		cards(s);
		withdrawal(s);
		community(s);
		others(s);
	}

	private void account(StubServer s) {
		s.on(Constant.hasAccoutCharge, r -> {
			Users.User u = s.users.session(r);
			return u == null ? StubServer.fail("129") : StubServer.ok(s.money.entries(u.uid).isEmpty() ? "0" : "1");
		});
		s.on("/Patient/accoutChargeList", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<Object> out = new ArrayList<>();
			for (Money.Entry e : s.money.entries(u.uid)) {
				out.add(0, entry(e));
			}
			return StubServer.ok(out);
		});
		s.on("/Patient/accoutChargeDetail", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			for (Money.Entry e : s.money.entries(u.uid)) {
				if (e.id.equals(r.get("id"))) {
					return StubServer.ok(entry(e));
				}
			}
			return StubServer.fail("104");
		});
		s.on("/Pay/getWxPay", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			if (amount(r.get("cash")) == null || r.get("out_trade_no").isEmpty()) {
				return StubServer.fail("103");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("appid", "wx_stub");
			d.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			d.put("packageValue", "Sign=WXPay");
			d.put("partnerid", "stub");
			d.put("prepayid", "wx" + r.get("out_trade_no"));
			d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			d.put("sign", UUID.randomUUID().toString().replace("-", ""));
			return StubServer.ok(d);
		});
	}

	/** A recharge order (/Pay/createOrder type 2). */
	public Map<String, Object> rechargeOrder(StubServer.Req r) {
		Users.User u = s.users.session(r);
		if (u == null) {
			return StubServer.fail("129");
		}
		String no = String.format("R%d%04d", System.currentTimeMillis() / 1000, ++ids);
		rechargeOrders.put(no, u.uid);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("out_trade_no", no);
		return StubServer.ok(d);
	}

	/**
	 * A recharge paid (/Pay/payCallBack type 3): the amount comes into the balance when Alipay
	 * (payTool 1, resultStatus 9000) or WeChat (payTool 2, wxStatus 0) paid the order.
	 */
	public Map<String, Object> rechargePaid(StubServer.Req r) {
		Users.User u = s.users.session(r);
		if (u == null) {
			return StubServer.fail("129");
		}
		BigDecimal amount = amount(r.get("amount"));
		boolean paid = "1".equals(r.get("payTool")) ? "9000".equals(r.get("resultStatus"))
				: "2".equals(r.get("payTool")) && "0".equals(r.get("wxStatus"));
		if (!u.uid.equals(rechargeOrders.get(r.get("outTradeNo"))) || amount == null) {
			return StubServer.fail("103");
		}
		if (!paid) {
			return StubServer.fail("0");
		}
		rechargeOrders.remove(r.get("outTradeNo"));
		Money.Entry e = s.money.move(u.uid, amount, true, "账户充值", "8");
		e.desc = "1".equals(r.get("payTool")) ? "支付宝充值" : "微信充值";
		return StubServer.ok(null);
	}

	private void cards(StubServer s) {
		s.on(Constant.getBankCardList, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<Card> mine = new ArrayList<>();
			for (Card c : cards) {
				if (c.uid.equals(u.uid)) {
					mine.add(c);
				}
			}
			Map<String, Object> m = StubServer.ok(null);
			m.put("data", mine.isEmpty() ? null : mine);
			return m;
		});
		s.on(Constant.bindBankCard, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			String code = r.get("code").replace(" ", "");
			if (r.get("account_name").isEmpty()) {
				return StubServer.fail("20603");
			} else if (!code.matches("\\d{16,19}")) {
				return StubServer.fail("20601");
			} else if (code.length() == 16 && (code.startsWith("4") || code.startsWith("5"))) {
				return StubServer.fail("20602");
			}
			for (Card c : cards) {
				if (c.uid.equals(u.uid) && c.code.equals(code)) {
					return StubServer.fail("20604");
				}
			}
			card(u.uid, code, r.get("account_name"), r.get("branch_name"));
			return StubServer.ok(null);
		});
		s.on(Constant.deleteBankCard, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<String> ids = Arrays.asList(r.get("id").split(","));
			return cards.removeIf(c -> c.uid.equals(u.uid) && ids.contains(c.id)) ? StubServer.ok(null) : StubServer.fail("0");
		});
	}

	private void withdrawal(StubServer s) {
		s.on(Constant.isSetWithDrawPass, r -> {
			Users.User u = s.users.session(r);
			return u == null ? StubServer.fail("129") : StubServer.ok(withdrawPass.containsKey(u.uid) ? "1" : "0");
		});
		s.on(Constant.setWithDrawPass, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			String pass = r.get("withdraw_pass");
			// a set password changes only with the ticket of an SMS check
			if (withdrawPass.containsKey(u.uid) && !r.get("verify").equals(passTickets.get(u.uid))) {
				return StubServer.fail("107");
			} else if (pass.length() < 8 || pass.length() > 20) {
				return StubServer.fail("20701");
			} else if (!pass.matches("[A-Za-z0-9]*([A-Za-z][0-9]|[0-9][A-Za-z])[A-Za-z0-9]*")) {
				return StubServer.fail("20702");
			}
			passTickets.remove(u.uid);
			withdrawPass.put(u.uid, pass);
			return StubServer.ok(null);
		});
		s.on("/Patient/withDrawPassVerify", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			if (u.telphone == null || !u.telphone.equals(r.get("mobile"))) {
				return StubServer.fail("104");
			} else if (!codeMatches(r.get("mobile"), r.get("verify"))) {
				return StubServer.fail("107");
			}
			String ticket = UUID.randomUUID().toString().replace("-", "");
			passTickets.put(u.uid, ticket);
			return StubServer.ok(ticket);
		});
		s.on("/Patient/getWithDraw", r -> {
			Users.User u = s.users.session(r);
			return u == null ? StubServer.fail("129") : StubServer.ok(s.money.balance(u.uid).toPlainString());
		});
		s.on(Constant.withDraw, r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Card card = null;
			for (Card c : cards) {
				if (c.uid.equals(u.uid) && c.id.equals(r.get("account_id"))) {
					card = c;
				}
			}
			BigDecimal amount = amount(r.get("amount"));
			if (card == null || amount == null) {
				return StubServer.fail("103");
			} else if (!r.get("withdraw_pass").equals(withdrawPass.get(u.uid))) {
				return StubServer.fail("20708");
			}
			Money.Entry e = s.money.move(u.uid, amount, false, "余额提现", "2");
			if (e == null) {
				return StubServer.fail("20704");
			}
			Map<String, Object> rel = new LinkedHashMap<>();
			rel.put("bank_name", card.bank_name);
			rel.put("bank_card", card.code);
			rel.put("account_name", card.account_name);
			rel.put("withdraw_status", "1");
			relations.put(e.id, rel);
			return StubServer.ok(null);
		});
		s.on("/Apibase/isBindPhone", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			return u.telphone == null || u.telphone.isEmpty() ? StubServer.fail("44105") : StubServer.ok(null);
		});
		s.on("/Apibase/BindPhone", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			String phone = r.get("phone");
			Users.User holder = s.users.byPhone(phone);
			if (!phone.matches("\\d{11}")) {
				return StubServer.fail("204");
			} else if (holder != null && holder != u) {
				return StubServer.fail("44107");
			} else if (!codeMatches(phone, r.get("verif"))) {
				return StubServer.fail("107");
			} else if (r.get("pwd").length() < 8 || !r.get("pwd").equals(r.get("repwd"))) {
				return StubServer.fail("0");
			}
			u.telphone = phone;
			u.pwd = r.get("pwd");
			return StubServer.ok(null);
		});
	}

	private void community(StubServer s) {
		s.on("/Community/index", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<Theme> posts = new ArrayList<>();
			for (Theme t : themes) {
				if (!t.notice) {
					posts.add(0, t);
				}
			}
			int page = Math.max(1, parseInt(r.get("page")));
			List<Object> rows = new ArrayList<>();
			for (int i = (page - 1) * PAGE; i < Math.min(posts.size(), page * PAGE); i++) {
				rows.add(themeRow(posts.get(i)));
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("currentPage", String.valueOf(page));
			d.put("lastPage", page * PAGE < posts.size() ? Constant.NOT_LAST_PAGE : "1");
			d.put("totalCount", String.valueOf(posts.size()));
			d.put("host", host());
			d.put("themes", rows);
			return StubServer.ok(d);
		});
		s.on("/Community/publish", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			if (r.get("content").trim().isEmpty()) {
				return StubServer.fail("101");
			}
			Theme t = post(u.uid, r.get("content"));
			for (Map.Entry<String, List<String>> f : r.files.entrySet()) {
				if (f.getKey().startsWith("pic")) {
					for (String url : f.getValue()) {
						t.pics.add(url.substring(s.base().length()));
					}
				}
			}
			return StubServer.ok(null);
		});
		s.on("/praise/add", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Theme t = theme(r.get("tid"));
			if (t == null) {
				return StubServer.fail("40302");
			} else if (t.uid.equals(u.uid)) {
				return StubServer.fail("40303");
			}
			return t.praisers.add(u.uid) ? StubServer.ok(null) : StubServer.fail("40301");
		});
		s.on("/Comment/Comment", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Theme t = theme(r.get("tid"));
			String pid = r.get("pid").isEmpty() ? "0" : r.get("pid");
			if (t == null || r.get("content").trim().isEmpty() || !"0".equals(pid) && reply(t.id, pid) == null) {
				return StubServer.fail("103");
			}
			Reply c = new Reply();
			c.id = String.valueOf(++ids);
			c.tid = t.id;
			c.pid = pid;
			c.uid = u.uid;
			c.content = r.get("content");
			c.time = time(System.currentTimeMillis() / 1000);
			replies.add(c);
			return StubServer.ok(null);
		});
		s.on("/Comment/index", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Theme t = theme(r.get("tid"));
			return t == null ? StubServer.fail("103") : StubServer.ok(replyRows(t.id));
		});
		s.on("/apibase/getNotice", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Theme t = theme(r.get("id"));
			return t == null || !t.notice ? StubServer.fail("103") : StubServer.ok(noticeRow(t));
		});
		// the notices page (Message.html) lists them with their replies
		s.on("/apibase/noticeList", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<Object> out = new ArrayList<>();
			for (Theme t : themes) {
				if (t.notice) {
					out.add(0, noticeRow(t));
				}
			}
			return StubServer.ok(out);
		});
	}

	private void others(StubServer s) {
		s.on("/patient/getcolllistNew", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<Favourite> mine = new ArrayList<>();
			for (Favourite f : favourites) {
				if (f.uid.equals(u.uid)) {
					mine.add(0, f);
				}
			}
			int page = Math.max(1, parseInt(r.get("p")));
			List<Object> out = new ArrayList<>();
			for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
				Favourite f = mine.get(i);
				Catalog.Doctor d = s.catalog.doctor(f.doctorId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("uid", d.id);
				m.put("me_avatar", d.avatar);
				m.put("me_thumb_avatar", d.avatar);
				m.put("do_hospital", s.catalog.hospitalById(d.hospitalId).name);
				m.put("do_major", s.catalog.majorById(d.majorId).name);
				m.put("do_mobile", "");
				m.put("visit_place", "");
				m.put("mp_real_name", d.realname);
				m.put("mc", f.mc);
				m.put("addtime", f.addtime);
				m.put("resid", d.id);
				m.put("ty", "1");
				out.add(m);
			}
			return StubServer.ok(out);
		});
		s.on("/patient/delCollection", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<String> ids = Arrays.asList(r.get("id").split(","));
			return favourites.removeIf(f -> f.uid.equals(u.uid) && ids.contains(f.mc)) ? StubServer.ok(null) : StubServer.fail("0");
		});
		s.on("/doctor/getinfo", r -> {
			Users.User u = s.users.session(r);
			return u == null ? StubServer.fail("129") : StubServer.ok(doctorInfo(u));
		});
		s.on("/doctor/updateInfo", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Map<String, String> d = doctorInfo(u);
			for (String k : DOCTOR_FIELDS) {
				d.put(k, r.get(k));
			}
			return StubServer.ok(null);
		});
		String[] work = {"workunit", "work_post", "work_dept"};
		String[] education = {"school", "special", "education"};
		s.on("/doctor/addWork", r -> experience(r, "work", work, false));
		s.on("/doctor/addEducation", r -> experience(r, "education", education, false));
		s.on("/doctor/editWork", r -> experience(r, "work", work, true));
		s.on("/doctor/editEducation", r -> experience(r, "education", education, true));
	}

	/** Adds or (edit) changes a résumé entry of the signed-in user: the fields and start/end dates. */
	private Map<String, Object> experience(StubServer.Req r, String kind, String[] fields, boolean edit) {
		Users.User u = s.users.session(r);
		if (u == null) {
			return StubServer.fail("129");
		}
		Map<String, String> e = null;
		for (Map<String, String> each : experiences) {
			if (each.get("uid").equals(u.uid) && each.get("kind").equals(kind) && each.get("id").equals(r.get("id"))) {
				e = each;
			}
		}
		if (edit && e == null) {
			return StubServer.fail("104");
		}
		for (String k : fields) {
			if (r.get(k).isEmpty()) {
				return StubServer.fail("20612");
			}
		}
		String start = r.get("start_time"), end = r.get("end_time");
		if (!start.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return StubServer.fail("20201");
		} else if (!end.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return StubServer.fail("20202");
		} else if (end.compareTo(start) <= 0) {
			return StubServer.fail("20203");
		}
		if (e == null) {
			e = new LinkedHashMap<>();
			e.put("id", String.valueOf(++ids));
			e.put("uid", u.uid);
			e.put("kind", kind);
			experiences.add(e);
		}
		for (String k : fields) {
			e.put(k, r.get(k));
		}
		e.put("start_time", start);
		e.put("end_time", end);
		return StubServer.ok(null);
	}

	/** The user's work ("work") or education ("education") entries, each with its fields. */
	public List<Map<String, String>> experiences(String uid, String kind) {
		synchronized (s) {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> e : experiences) {
				if (e.get("uid").equals(uid) && e.get("kind").equals(kind)) {
					out.add(new LinkedHashMap<>(e));
				}
			}
			return out;
		}
	}

	/** The doctor-side profile of the user (empty fields until saved). */
	public Map<String, String> doctorInfo(Users.User u) {
		synchronized (s) {
			return doctorInfo.computeIfAbsent(u.uid, k -> {
				Map<String, String> d = new LinkedHashMap<>();
				for (String f : DOCTOR_FIELDS) {
					d.put(f, "");
				}
				d.put("mobile", u.telphone == null ? "" : u.telphone);
				return d;
			});
		}
	}

	/** A bank card bound to the user, as the add-card screen binds it. */
	public Card card(String uid, String code, String accountName, String branchName) {
		synchronized (s) {
			Card c = new Card();
			c.id = String.valueOf(++ids);
			c.uid = uid;
			c.code = code;
			c.bank_name = bankName(code);
			c.account_name = accountName;
			c.branch_name = branchName;
			cards.add(c);
			return c;
		}
	}

	/** Sets the user's withdrawal password, as the password screen does. */
	public void withdrawPass(String uid, String pass) {
		synchronized (s) {
			withdrawPass.put(uid, pass);
		}
	}

	/** A post by the user, as the community screen would publish it. */
	public Theme post(String uid, String content) {
		synchronized (s) {
			Theme t = new Theme();
			t.id = String.valueOf(++ids);
			t.uid = uid;
			t.title = content;
			t.content = content;
			t.time = time(System.currentTimeMillis() / 1000);
			themes.add(t);
			return t;
		}
	}

	/** A system notice, as the operator publishes it. */
	public Theme notice(String title, String content) {
		synchronized (s) {
			Theme t = post("0", content);
			t.title = title;
			t.notice = true;
			return t;
		}
	}

	/** A doctor among the user's favourites. */
	public Favourite collect(String uid, String doctorId) {
		synchronized (s) {
			Favourite f = new Favourite();
			f.mc = String.valueOf(++ids);
			f.uid = uid;
			f.doctorId = doctorId;
			f.addtime = time(System.currentTimeMillis() / 1000);
			favourites.add(f);
			return f;
		}
	}

	/** The code /privilege/sverify sent to the phone. */
	private boolean codeMatches(String phone, String code) {
		return !code.isEmpty() && code.equals(s.area(LoginArea.class).lastCode(phone));
	}

	private Map<String, Object> entry(Money.Entry e) {
		Map<String, Object> m = new LinkedHashMap<>();
		boolean in = "1".equals(e.money_type);
		m.put("id", e.id);
		m.put("type_id", e.type_id);
		m.put("title", e.title);
		m.put("time", time(Long.parseLong(e.time)));
		m.put("cal", in ? "+" : "-");
		m.put("money", e.money);
		m.put("status", relations.containsKey(e.id) ? "处理中" : "已完成");
		m.put("desc", e.desc);
		m.put("money_type", in ? 1 : 2);
		m.put("relations", relations.get(e.id));
		return m;
	}

	private Map<String, Object> themeRow(Theme t) {
		Users.User u = s.users.get(t.uid);
		Map<String, Object> me = new LinkedHashMap<>();
		me.put("me_nickname", name(u));
		me.put("me_thumb_avatar", u == null ? "" : str(u.info.get("avatar")));
		List<Object> pics = new ArrayList<>();
		for (String p : t.pics) {
			pics.add(java.util.Collections.singletonMap("pic_thumb_path", p));
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("pk_ct", t.id);
		m.put("pk_me", t.uid);
		m.put("me_id", t.uid);
		m.put("ct_title", t.title);
		m.put("ct_content", t.content);
		m.put("ct_level", "0");
		m.put("ct_reply_num", String.valueOf(replyRows(t.id).size()));
		m.put("ct_praise_num", String.valueOf(t.praisers.size()));
		m.put("ct_send_time", t.time);
		m.put("host", host());
		m.put("me", me);
		m.put("pic", pics);
		return m;
	}

	private Map<String, Object> noticeRow(Theme t) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", t.id);
		m.put("title", t.title);
		m.put("content", t.content);
		m.put("pubtime", t.time);
		m.put("replies", replyRows(t.id));
		return m;
	}

	private List<Object> replyRows(String tid) {
		List<Object> out = new ArrayList<>();
		for (Reply c : replies) {
			if (c.tid.equals(tid)) {
				Users.User u = s.users.get(c.uid);
				Reply parent = reply(tid, c.pid);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("pk_cr", c.id);
				m.put("cr_content", c.content);
				m.put("cr_send_time", c.time);
				m.put("cr_pid", c.pid);
				m.put("me_username", u == null ? "" : u.telphone);
				m.put("me_thumb_avatar", u == null ? "" : str(u.info.get("avatar")));
				m.put("me_nickname", name(u));
				m.put("pk_me", c.uid);
				m.put("reName", parent == null ? "" : name(s.users.get(parent.uid)));
				out.add(m);
			}
		}
		return out;
	}

	private Theme theme(String id) {
		for (Theme t : themes) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private Reply reply(String tid, String id) {
		for (Reply c : replies) {
			if (c.tid.equals(tid) && c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** How a user is shown to others: nickname, else real name, else the phone. */
	private static String name(Users.User u) {
		if (u == null) {
			return "微诊堂";
		}
		for (String k : new String[] {"nickname", "real_name"}) {
			if (!str(u.info.get(k)).isEmpty()) {
				return str(u.info.get(k));
			}
		}
		return u.telphone == null ? "" : u.telphone;
	}

	/** The bank of a card number, by its first digits (BIN). */
	private static String bankName(String code) {
		String[][] bins = {{"622202", "中国工商银行"}, {"621700", "中国建设银行"}, {"622700", "中国建设银行"},
				{"622848", "中国农业银行"}, {"621661", "中国银行"}, {"622588", "招商银行"}, {"622260", "交通银行"}};
		for (String[] b : bins) {
			if (code.startsWith(b[0])) {
				return b[1];
			}
		}
		return "银联卡";
	}

	private String host() {
		return s.base().substring("http://".length());
	}

	/** A positive amount of money with at most two decimals, else null. */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal a = new BigDecimal(text);
			return a.signum() > 0 && a.scale() <= 2 ? a : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}
}
