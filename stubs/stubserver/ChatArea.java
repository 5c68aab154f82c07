/*
 * Handlers answer fail("129") without a session from s.users. Groups stay in the map under their
 * composed id, so repeating createGroup for one question, patient and doctor reuses the group and
 * answers isFirstAnswer "0". getUserHead prefers a catalog doctor to a user and prefixes relative
 * avatars with s.base().
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's paths for the chat screens: the IM token of a user, the chat groups (one per
 * consultation or tender and doctor, named "id_patientUid_doctorUid" as the chat screen reads it),
 * the names and avatars of the people in a chat, and pictures uploaded for a chat.
 */
public class ChatArea implements StubServer.Area {
	public static class Group {
		public String id, infoId, patientId, doctorId;
	}

	public final Map<String, Group> groups = new LinkedHashMap<>();

	@Override
	public void register(StubServer s) {
		s.on("/Im/getToken", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("ry_token", io.rong.imlib.RongIMClient.tokenFor(u.uid));
			return StubServer.ok(d);
		});
		s.on("/Im/getUserGroups", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			List<String> ids = new ArrayList<>();
			for (Group g : groups.values()) {
				if (u.uid.equals(g.patientId) || u.uid.equals(g.doctorId)) {
					ids.add(g.id);
				}
			}
			return StubServer.ok(ids);
		});
		s.on("/Im/createGroup", r -> {
			Users.User u = s.users.session(r);
			if (u == null) {
				return StubServer.fail("129");
			}
			if (r.get("id").isEmpty() || r.get("userId").isEmpty()) {
				return StubServer.fail("101");
			}
			String id = r.get("id") + "_" + u.uid + "_" + r.get("userId");
			boolean first = !groups.containsKey(id);
			if (first) {
				Group g = new Group();
				g.id = id;
				g.infoId = r.get("id");
				g.patientId = u.uid;
				g.doctorId = r.get("userId");
				groups.put(id, g);
			}
			Map<String, Object> m = StubServer.ok(id);
			m.put("isFirstAnswer", first ? "1" : "0");
			return m;
		});
		s.on("/Im/getUserHead", r -> {
			if (s.users.session(r) == null) {
				return StubServer.fail("129");
			}
			String name, head;
			Catalog.Doctor d = s.catalog.doctor(r.get("userId"));
			Users.User u = s.users.get(r.get("userId"));
			if (d != null) {
				name = d.realname;
				head = d.avatar;
			} else if (u != null) {
				Object n = u.info.get("real_name");
				name = n == null || "".equals(n) ? u.telphone : n.toString();
				Object a = u.info.get("avatar");
				head = a == null ? "" : a.toString();
			} else {
				return StubServer.fail("110");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", name);
			m.put("head", head == null || head.isEmpty() || head.startsWith("http") ? head : s.base() + head);
			return StubServer.ok(m);
		});
		s.on("/Im/ImUpFile", r -> {
			if (s.users.session(r) == null) {
				return StubServer.fail("129");
			}
			List<String> pic = r.files.get("pic");
			if (pic == null) {
				return StubServer.fail("101");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("url", pic.get(0));
			return StubServer.ok(m);
		});
	}
}
