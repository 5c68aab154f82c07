package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's balance, its history and coupons. Paying from the balance, recharging and
 * withdrawing all go through here, so every area sees the same money.
 */
public class Money implements StubServer.Area {
	public static class Entry {
		public String id, uid, title, money, money_type, type_id, time, desc;
	}

	public static class Coupon {
		public String id, uid, amount, endTime, status;

		/** Status 1 and its last day today or later. */
		public boolean usable() {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			return "1".equals(status) && day.format(new Date(Long.parseLong(endTime) * 1000L)).compareTo(day.format(new Date())) >= 0;
		}
	}

	private final Map<String, BigDecimal> balances = new HashMap<>();
	public final List<Entry> entries = new ArrayList<>();
	public final List<Coupon> coupons = new ArrayList<>();

	@Override
	public void register(StubServer s) {
	}

	public BigDecimal balance(String uid) {
		BigDecimal b = balances.get(uid);
		return b == null ? BigDecimal.ZERO : b;
	}

	/**
	 * Moves money in (income, money_type "1") or out (expense, "2") of the balance and records it;
	 * an expense larger than the balance is refused with null.
	 */
	public Entry move(String uid, BigDecimal amount, boolean income, String title, String typeId) {
		BigDecimal now = balance(uid);
		BigDecimal next = income ? now.add(amount) : now.subtract(amount);
		if (next.signum() < 0) {
			return null;
		}
		balances.put(uid, next);
		Entry e = new Entry();
		e.id = String.valueOf(entries.size() + 1);
		e.uid = uid;
		e.title = title;
		e.money = amount.toPlainString();
		e.money_type = income ? "1" : "2";
		e.type_id = typeId;
		e.time = String.valueOf(System.currentTimeMillis() / 1000);
		e.desc = "";
		entries.add(e);
		return e;
	}

	public List<Entry> entries(String uid) {
		List<Entry> out = new ArrayList<>();
		for (Entry e : entries) {
			if (e.uid.equals(uid)) {
				out.add(e);
			}
		}
		return out;
	}

	public Coupon addCoupon(String uid, String amount, String endTime) {
		Coupon c = new Coupon();
		c.id = String.valueOf(coupons.size() + 1);
		c.uid = uid;
		c.amount = amount;
		c.endTime = endTime;
		c.status = "1";
		coupons.add(c);
		return c;
	}

	public List<Coupon> coupons(String uid) {
		List<Coupon> out = new ArrayList<>();
		for (Coupon c : coupons) {
			if (c.uid.equals(uid)) {
				out.add(c);
			}
		}
		return out;
	}
}
