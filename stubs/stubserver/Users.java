package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The stub server's accounts and sessions: a user signs in with phone and password and gets a token. */
public class Users implements StubServer.Area {
	public static class User {
		public String uid, telphone, pwd, token;
		public final Map<String, Object> info = new LinkedHashMap<>();
	}

	private final Map<String, User> byUid = new LinkedHashMap<>();

	@Override
	public void register(StubServer s) {
		s.on("/patient/perInfo", r -> {
			User u = session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			for (String k : PROFILE) {
				Object v = u.info.get(k);
				d.put(k, v == null ? "" : v);
			}
			int usable = 0;
			for (Money.Coupon c : s.money.coupons(u.uid)) {
				usable += c.usable() ? 1 : 0;
			}
			Map<String, Object> cash = new LinkedHashMap<>();
			cash.put("cashAmount", s.money.balance(u.uid).toPlainString());
			cash.put("couponCount", String.valueOf(usable));
			d.put("cashCoupon", cash);
			return StubServer.ok(d);
		});
		s.on("/patient/submitPerInfo", r -> {
			User u = session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			for (String k : PROFILE) {
				if (r.p.containsKey(k)) {
					u.info.put(k, r.p.get(k));
				}
			}
			// the screens send the birth date as yyyy-MM-dd; it is kept (and read back) as seconds
			String born = r.get("born_time");
			if (born.matches("\\d{4}-\\d{2}-\\d{2}")) {
				u.info.put("born_time", String.valueOf(java.time.LocalDate.parse(born)
						.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()));
			}
			for (java.util.List<String> f : r.files.values()) {
				u.info.put("avatar", f.get(0));
			}
			return StubServer.ok(null);
		});
	}

	/** The profile fields the app reads and writes. */
	public static final String[] PROFILE = {"real_name", "sex", "nickname", "born_time", "avatar", "illhistory", "allergy"};

	public User add(String phone, String pwd) {
		User u = new User();
		u.uid = String.valueOf(byUid.size() + 1);
		u.telphone = phone;
		u.pwd = pwd;
		byUid.put(u.uid, u);
		return u;
	}

	public User byPhone(String phone) {
		for (User u : byUid.values()) {
			if (phone.equals(u.telphone)) {
				return u;
			}
		}
		return null;
	}

	public User get(String uid) {
		return byUid.get(uid);
	}

	/** A new sign-in: the user's earlier token stops working (its holder gets "129"). */
	public String signIn(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}

	/** The signed-in user a request speaks for, or null when its uid and token don't match. */
	public User session(StubServer.Req r) {
		User u = byUid.get(r.get("uid"));
		return u != null && u.token != null && u.token.equals(r.get("token")) ? u : null;
	}
}
