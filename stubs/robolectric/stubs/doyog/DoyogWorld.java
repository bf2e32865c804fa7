// Stand-in world of the camera SDK stand-in (ShadowDoyogAPI): the cloud account, its cameras and the
// routers they can join, read from stubs/doyog-world.properties or the file named by -Ddoyog.world.
package stubs.doyog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;

import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DoyogWorld {

	static final int AP = -268374014, IP = -268374012;

	static final class SdFile {
		String name;
		long kb;
		int type, sec;
	}

	static final class Cam {
		String id, pwd, factoryPwd, alias, hotspot, router, boundPwd, version, newVersion;
		boolean online, cloud;
		int battery, card, ntp;
		long cardKB, downUntil;
		float timeZone;
		final CurSettingValue set = new CurSettingValue();
		final List<SdFile> files = new CopyOnWriteArrayList<SdFile>();
		final List<int[]> clips = new ArrayList<int[]>();
	}

	static final Map<String, Cam> cams = new LinkedHashMap<String, Cam>();
	static final Map<String, String> routers = new LinkedHashMap<String, String>();
	static final List<String> feedback = new CopyOnWriteArrayList<String>();
	static volatile String user = "", workPath;
	static volatile int push = -1;
	static volatile long loginMs;
	static volatile boolean decoding = true;
	private static ScheduledExecutorService exec;
	private static volatile boolean loaded;

	private DoyogWorld() {}

	/** Loads the default world again (-Ddoyog.world or stubs/doyog-world.properties), stopping streams and downloads. */
	public static void reset() {
		load(System.getProperty("doyog.world", "stubs/doyog-world.properties"));
	}

	/** Replaces the world by the one in the given settings file. */
	public static synchronized void load(String path) {
		Properties p = new Properties();
		try (Reader r = new FileReader(path)) {
			p.load(r);
		} catch (IOException e) {
			throw new IllegalStateException("doyog world: " + path, e);
		}
		ShadowDoyogAPI.stopAll();
		if (exec != null) {
			exec.shutdownNow();
		}
		exec = Executors.newScheduledThreadPool(3, r -> {
			Thread t = new Thread(r, "doyog-sdk");
			t.setDaemon(true);
			return t;
		});
		cams.clear();
		routers.clear();
		feedback.clear();
		user = p.getProperty("user", "");
		workPath = null;
		push = Integer.parseInt(p.getProperty("push", "-1"));
		loginMs = Long.parseLong(p.getProperty("login", "0"));
		decoding = true;
		for (String r : list(p.getProperty("routers"))) {
			String[] kv = r.split(":", 2);
			routers.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (String id : list(p.getProperty("cameras"))) {
			Cam c = new Cam();
			c.id = id;
			c.pwd = c.factoryPwd = p.getProperty(id + ".password", "admin");
			c.alias = p.getProperty(id + ".alias", id);
			c.hotspot = p.getProperty(id + ".hotspot", "TTCAM_" + id);
			c.router = p.getProperty(id + ".router", "");
			c.online = Boolean.parseBoolean(p.getProperty(id + ".online"));
			if (Boolean.parseBoolean(p.getProperty(id + ".bound"))) {
				c.boundPwd = p.getProperty(id + ".boundPassword", c.pwd);
			}
			c.version = p.getProperty(id + ".version", "V1.0.0");
			c.newVersion = p.getProperty(id + ".newVersion", "");
			c.cloud = Boolean.parseBoolean(p.getProperty(id + ".cloud"));
			c.battery = Integer.parseInt(p.getProperty(id + ".battery", "0"));
			c.card = Integer.parseInt(p.getProperty(id + ".card", "1"));
			c.cardKB = Long.parseLong(p.getProperty(id + ".cardKB", "31457280"));
			factory(c);
			for (Field f : CurSettingValue.class.getFields()) {
				String v = p.getProperty(id + "." + f.getName());
				if (v != null) {
					try {
						f.setInt(c.set, Integer.parseInt(v.trim()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (String f : list(p.getProperty(id + ".files"))) {
				String[] a = f.split(":");
				SdFile s = new SdFile();
				s.name = a[0];
				s.kb = Long.parseLong(a[1]);
				s.type = Integer.parseInt(a[2]);
				s.sec = Integer.parseInt(a[3]);
				c.files.add(s);
			}
			for (String clip : list(p.getProperty(id + ".clips"))) {
				String[] a = clip.split("[@-]");
				Calendar d = (Calendar) day.clone();
				d.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(a[0]));
				long base = d.getTimeInMillis() / 1000;
				c.clips.add(new int[] {(int) (base + minutes(a[1]) * 60), (int) (base + minutes(a[2]) * 60)});
			}
			c.clips.sort((x, y) -> x[0] - y[0]);
			cams.put(id, c);
		}
		loaded = true;
	}

	/** Whether the camera is bound to the account. */
	public static boolean isBound(String id) {
		Cam c = cam(id);
		return c != null && c.boundPwd != null;
	}

	/** Whether the camera is on its router network (its hotspot is then off). */
	public static boolean isOnline(String id) {
		Cam c = cam(id);
		return c != null && c.online;
	}

	/** The feedback texts the account has received. */
	public static List<String> feedback() {
		ensure();
		return new ArrayList<String>(feedback);
	}

	/**
	 * The camera sees motion: with motion detection on it records a 10 s alarm clip (type 3) on its
	 * card, and with push on it sends the account a push message for a bound, online camera.
	 */
	public static void motion(String id) {
		Cam c = cam(id);
		if (c == null || c.set.motiondetect <= 0) {
			return;
		}
		if (c.card == 1) {
			SdFile s = new SdFile();
			s.name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".mp4";
			s.kb = 1024;
			s.type = 3;
			s.sec = 10;
			c.files.add(s);
		}
		if (push == 1 && c.boundPwd != null && c.online) {
			final DoyogAPI api = DoyogAPI.getInstance();
			exec().execute(() -> api.RespDevicePushNotifyCB(c.id, 1, c.alias + ": motion detected"));
		}
	}

	/** A card is put into (true) or taken out of the camera, which reports the card's status (1 ready, -1 none). */
	public static void card(String id, boolean in) {
		final Cam c = cam(id);
		c.card = in ? 1 : -1;
		final DoyogAPI api = DoyogAPI.getInstance();
		exec().execute(() -> api.RespDeviceNotifyStatusCB(c.id, 1, c.card));
	}

	/** A bound camera joins (true) or leaves its router network, and the account reports its status (1 online, 2 offline). */
	public static void online(String id, final boolean on) {
		final Cam c = cam(id);
		c.online = on;
		final DoyogAPI api = DoyogAPI.getInstance();
		exec().execute(() -> api.RespDeviceNetworkStatusCB(c.id, on ? 1 : 2));
	}

	/** A camera's state by name: a Cam field (alias, pwd, version, timeZone, files, ...) or a CurSettingValue field. */
	public static Object state(String id, String name) {
		Cam c = cam(id);
		try {
			for (Field f : Cam.class.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					return f.get(c);
				}
			}
			return CurSettingValue.class.getField(name).get(c.set);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	static void ensure() {
		if (!loaded) {
			synchronized (DoyogWorld.class) {
				if (!loaded) {
					reset();
				}
			}
		}
	}

	static ScheduledExecutorService exec() {
		ensure();
		return exec;
	}

	static void later(long ms, Runnable r) {
		exec().schedule(r, ms, TimeUnit.MILLISECONDS);
	}

	static Cam cam(String id) {
		ensure();
		return id == null ? null : cams.get(id);
	}

	static void factory(Cam c) {
		CurSettingValue s = c.set;
		s.IRLight_OnOff = s.WorkLight_OnOff = s.recording_status = s.energy_OnOff = s.rec_mode = 0;
		s.motiondetect = s.exposure_value = s.auto_recording = s.language = s.TVformat = s.snaprec_setting = 0;
		s.liveview_size = 5;
		s.voicedetect = s.record_audio = s.HDR = s.record_size = s.display_datetime = s.rotate_OnOff = 1;
		s.poweroff_setting = 0;
		s.capture_size = 0;
		s.rec_cyclic = 5;
		s.rec_max_times = 0;
		s.gSensor = 2;
		s.cloud_OnOff = c.cloud ? 0 : 255;
	}

	/** The camera whose open hotspot the phone's Wi-Fi is joined to, or null. */
	static Cam apCam() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.isWifiEnabled() ? wm.getConnectionInfo() : null;
		String ssid = info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
		for (Cam c : cams.values()) {
			if (c.hotspot.equals(ssid) && !c.online) {
				return c;
			}
		}
		return null;
	}

	/** AP when the phone is on a camera's hotspot, IP on any other network, 0 with none. */
	static int mode() {
		ensure();
		if (apCam() != null) {
			return AP;
		}
		Context ctx = RuntimeEnvironment.getApplication();
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.isWifiEnabled() ? wm.getConnectionInfo() : null;
		boolean wifi = info != null && info.getSSID() != null && !info.getSSID().contains("<unknown ssid>");
		return (ni != null && ni.isConnected()) || wifi ? IP : 0;
	}

	/** The phone can talk to the camera: over its hotspot, or over the network while it is online. */
	static boolean reachable(Cam c) {
		if (c == null || System.currentTimeMillis() < c.downUntil) {
			return false;
		}
		Cam ap = apCam();
		return ap == c || (ap == null && c.online && mode() == IP);
	}

	private static int minutes(String hm) {
		String[] a = hm.split(":");
		return Integer.parseInt(a[0].trim()) * 60 + Integer.parseInt(a[1].trim());
	}

	private static List<String> list(String v) {
		List<String> l = new ArrayList<String>();
		if (v != null) {
			for (String s : v.split(",")) {
				if (!s.trim().isEmpty()) {
					l.add(s.trim());
				}
			}
		}
		return l;
	}
}
