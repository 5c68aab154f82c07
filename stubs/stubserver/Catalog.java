/*
 * Register fills four in-memory lists with five majors, each with one symptom, two hospitals and
 * three doctors. Ids are list size plus one (doctors from 1001), and the lookups scan linearly,
 * giving null when absent.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * What the backend knows before any user comes: departments (majors), symptoms, hospitals and
 * doctors (doctors have no app here). Every area reads them; runs and tests may add more.
 */
public class Catalog implements StubServer.Area {
	public static class Major {
		public String id, name, pic;
	}

	public static class Symptom {
		public String id, name, pic, majorId;
	}

	public static class Hospital {
		public String id, name;
	}

	public static class Doctor {
		public String id, realname, avatar, hospitalId, majorId, title, adept, resume, price;
		public double lat, lng;
	}

	public final List<Major> majors = new ArrayList<>();
	public final List<Symptom> symptoms = new ArrayList<>();
	public final List<Hospital> hospitals = new ArrayList<>();
	public final List<Doctor> doctors = new ArrayList<>();

	@Override
	public void register(StubServer s) {
		String[][] majors = {{"内科", "感冒"}, {"外科", "骨折"}, {"儿科", "发烧"}, {"妇产科", "孕检"}, {"眼科", "近视"}};
		for (String[] m : majors) {
			Major major = major(m[0]);
			symptom(m[1], major.id);
		}
		hospital("协和医院");
		hospital("人民医院");
		doctor("张明", "1", "1", "主任医师", 39.9100, 116.4000);
		doctor("李华", "2", "2", "副主任医师", 39.9200, 116.4100);
		doctor("王芳", "1", "3", "主治医师", 39.9000, 116.3900);
	}

	public Major major(String name) {
		Major m = new Major();
		m.id = String.valueOf(majors.size() + 1);
		m.name = name;
		m.pic = "";
		majors.add(m);
		return m;
	}

	public Symptom symptom(String name, String majorId) {
		Symptom y = new Symptom();
		y.id = String.valueOf(symptoms.size() + 1);
		y.name = name;
		y.pic = "";
		y.majorId = majorId;
		symptoms.add(y);
		return y;
	}

	public Hospital hospital(String name) {
		Hospital h = new Hospital();
		h.id = String.valueOf(hospitals.size() + 1);
		h.name = name;
		hospitals.add(h);
		return h;
	}

	public Doctor doctor(String name, String hospitalId, String majorId, String title, double lat, double lng) {
		Doctor d = new Doctor();
		d.id = String.valueOf(1000 + doctors.size() + 1);
		d.realname = name;
		d.avatar = "";
		d.hospitalId = hospitalId;
		d.majorId = majorId;
		d.title = title;
		d.adept = "";
		d.resume = "";
		d.price = "100";
		d.lat = lat;
		d.lng = lng;
		doctors.add(d);
		return d;
	}

	public Doctor doctor(String id) {
		for (Doctor d : doctors) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	public Major majorById(String id) {
		for (Major m : majors) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	public Hospital hospitalById(String id) {
		for (Hospital h : hospitals) {
			if (h.id.equals(id)) {
				return h;
			}
		}
		return null;
	}
}
