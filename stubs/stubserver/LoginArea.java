package stubserver;

import com.obnovan.wzt.patient.tool.Constant;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend's paths for the login screens: SMS codes, registration, sign-in by phone or by a
 * third-party account, a second role for an account, password reset, install statistics.
 * The SMS service is a stand-in: a code is kept here instead of being texted, and lastCode(phone)
 * tells it (tests read it as the user would read the SMS).
 */
public class LoginArea implements StubServer.Area {
	/** A phone may get a new code only this long after the last one. */
	static final long RESEND_MS = 120000;

	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> sentAt = new HashMap<>();
	/** Roles per uid ("1" patient); a user without an entry is a patient only. */
	private final Map<String, Set<String>> roles = new HashMap<>();
	/** Third-party accounts: auth_type + ":" + auth_uid -> uid. */
	private final Map<String, String> auths = new HashMap<>();
	private final List<Map<String, String>> installs = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private StubServer s;

	@Override
	public void register(StubServer s) {
		this.s = s;
		s.on("/privilege/sverify", r -> {
			String phone = r.get("mobile");
			if (!phone.matches("\\d{11}")) {
				return StubServer.fail("106");
			}
			boolean known = s.users.byPhone(phone) != null;
			if ("1".equals(r.get("type")) && known) {
				return StubServer.fail("112");
			}
			if ("2".equals(r.get("type")) && !known) {
				return StubServer.fail("104");
			}
			long now = System.currentTimeMillis();
			Long last = sentAt.get(phone);
			if (last != null && now - last < RESEND_MS) {
				return StubServer.fail("125");
			}
			sentAt.put(phone, now);
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return StubServer.ok(null);
		});
		s.on("/privilege/register", r -> {
			String phone = r.get("mobile");
			if (!phone.matches("\\d{11}")) {
				return StubServer.fail("106");
			}
			if (s.users.byPhone(phone) != null) {
				return StubServer.fail("112");
			}
			if (!useCode(phone, r.get("verif"))) {
				return StubServer.fail("107");
			}
			if (r.get("pwd").isEmpty()) {
				return StubServer.fail("0");
			}
			return signedIn(s.users.add(phone, r.get("pwd")), "1");
		});
		s.on("/privilege/login", r -> {
			Users.User u = s.users.byPhone(r.get("account"));
			if (u == null || u.telphone.isEmpty()) {
				return StubServer.fail("104");
			}
			if (!r.get("pwd").equals(u.pwd)) {
				return StubServer.fail("110");
			}
			if (!roles(u).contains(r.get("role"))) {
				return StubServer.fail("126");
			}
			return signedIn(u, r.get("role"));
		});
		s.on("/privilege/newRole", r -> {
			Users.User u = s.users.byPhone(r.get("account"));
			if (u == null || u.telphone.isEmpty()) {
				return StubServer.fail("104");
			}
			if (!r.get("pwd").equals(u.pwd)) {
				return StubServer.fail("110");
			}
			if (r.get("role").isEmpty()) {
				return StubServer.fail("101");
			}
			Set<String> rs = new HashSet<>(roles(u));
			rs.add(r.get("role"));
			roles.put(u.uid, rs);
			return signedIn(u, r.get("role"));
		});
		s.on(Constant.authLogin, r -> {
			String authUid = r.get("auth_uid");
			String type = r.get("auth_type");
			if (authUid.isEmpty() || !md5(authUid + type + Constant.MD_END).equals(r.get("auth_token"))) {
				return StubServer.fail("0");
			}
			Users.User u = s.users.get(auths.get(type + ":" + authUid));
			if (u == null) {
				u = s.users.add("", null);
				u.info.put("nickname", r.get("nickname"));
				u.info.put("avatar", r.get("pic"));
				auths.put(type + ":" + authUid, u.uid);
			}
			return signedIn(u, "1");
		});
		s.on("/privilege/getPassword", r -> {
			Users.User u = s.users.byPhone(r.get("mobile"));
			if (u == null || u.telphone.isEmpty()) {
				return StubServer.fail("104");
			}
			if (!useCode(u.telphone, r.get("verif"))) {
				return StubServer.fail("107");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("uid", u.uid);
			d.put("token", s.users.signIn(u));
			return StubServer.ok(d);
		});
		s.on("/privilege/updatePassword", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			String pwd = r.get("pwd");
			if (pwd.isEmpty() || !pwd.equals(r.get("repwd"))) {
				return StubServer.fail("0");
			}
			u.pwd = pwd;
			return StubServer.ok(null);
		});
		s.on(Constant.installStatistics, r -> {
			installs.add(new LinkedHashMap<>(r.p));
			return StubServer.ok(null);
		});
	}

	/** The last code sent to the phone and not yet used, or null. */
	public String lastCode(String phone) {
		synchronized (s) {
			return codes.get(phone);
		}
	}

	/** The install-statistics posts received, each with its fields. */
	public List<Map<String, String>> installs() {
		synchronized (s) {
			return new ArrayList<>(installs);
		}
	}

	/** An account that has only the given role (e.g. "2", a doctor), as another app would make it. */
	public Users.User addAccount(String phone, String pwd, String role) {
		synchronized (s) {
			Users.User u = s.users.add(phone, pwd);
			Set<String> rs = new HashSet<>();
			rs.add(role);
			roles.put(u.uid, rs);
			return u;
		}
	}

	/** The roles the account holds. */
	public Set<String> roles(Users.User u) {
		Set<String> rs = roles.get(u.uid);
		return rs != null ? rs : java.util.Collections.singleton("1");
	}

	private boolean useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	/** A new sign-in (new token) and the fields the login screens save. */
	private Map<String, Object> signedIn(Users.User u, String role) {
		String token = s.users.signIn(u);
		String nickname = str(u.info.get("nickname"));
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", u.uid);
		d.put("username", nickname.isEmpty() ? u.telphone : nickname);
		d.put("nickname", nickname);
		d.put("avatar", str(u.info.get("avatar")));
		d.put("role", role);
		d.put("telphone", u.telphone);
		d.put("token", token);
		return StubServer.ok(d);
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
