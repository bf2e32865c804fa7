// Stand-in for the camera SDK's native library (doyog_android): a Robolectric shadow of DoyogAPI's
// natives playing the cloud account and the cameras of DoyogWorld. Argument orders follow the callers.
package stubs.doyog;

import static stubs.doyog.DoyogWorld.AP;
import static stubs.doyog.DoyogWorld.cam;
import static stubs.doyog.DoyogWorld.cams;
import static stubs.doyog.DoyogWorld.exec;
import static stubs.doyog.DoyogWorld.later;
import static stubs.doyog.DoyogWorld.mode;
import static stubs.doyog.DoyogWorld.reachable;

import android.os.SystemClock;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import stubs.doyog.DoyogWorld.Cam;
import stubs.doyog.DoyogWorld.SdFile;

@Implements(DoyogAPI.class)
public class ShadowDoyogAPI {

	private static final int[][] SIZES = {{1920, 1080}, {1280, 720}, {800, 480}, {640, 480}, {2560, 1440}, {640, 360}, {3840, 2160}};
	private static final int LIVE = 1, SD = 2, CLOUD = 3, TICK_MS = 250;

	/** The one stream the library decodes at a time. pos: ms into the SD file, or epoch ms in the cloud. */
	private static final class Stream {
		final DoyogAPI api;
		final Cam cam;
		final int kind;
		SdFile file;
		volatile long pos;
		volatile boolean paused;
		OutputStream rec;
		ScheduledFuture<?> tick;
		byte[] buf;
		long samples;

		Stream(DoyogAPI api, Cam cam, int kind) {
			this.api = api;
			this.cam = cam;
			this.kind = kind;
		}
	}

	private static final class Download implements Runnable {
		DoyogAPI api;
		Cam cam;
		SdFile file;
		OutputStream out;
		int total, sent;
		ScheduledFuture<?> job;

		public void run() {
			int now;
			synchronized (this) {
				if (downloads.get(cam.id + "/" + file.name) != this) {
					return;
				}
				byte[] b = new byte[Math.min(128 * 1024, total - sent)];
				for (int i = 0; i < b.length; i++) {
					b[i] = (byte) (file.name.charAt((sent + i) % file.name.length()) + (sent + i) / 4096);
				}
				try {
					if (!reachable(cam)) {
						throw new IOException("camera gone");
					}
					out.write(b);
				} catch (IOException e) {
					end(-1);
					return;
				}
				now = sent += b.length;
				if (sent == total) {
					end(null);
				}
			}
			api.CurrentDownloadFileBytes(cam.id, file.name, total, now);
		}

		/** Ends the download; a stop code (0 stopped, -1 failed) is reported with total 0 from the stand-in's thread. */
		synchronized boolean end(final Integer stopCode) {
			if (!downloads.remove(cam.id + "/" + file.name, this)) {
				return false;
			}
			job.cancel(false);
			try {
				out.close();
			} catch (IOException e) {
			}
			if (stopCode != null) {
				exec().execute(() -> api.CurrentDownloadFileBytes(cam.id, file.name, 0, stopCode));
			}
			return true;
		}
	}

	private static volatile Stream stream;
	private static volatile boolean voice;
	private static final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();

	@RealObject
	private DoyogAPI api;

	static void stopAll() {
		stop(stream);
		for (Download d : downloads.values()) {
			d.end(null);
		}
		voice = false;
	}

	// ---- library, account and device list ----

	@Implementation
	protected int DoyogLibInit(String workPath, String userId, String localIp, int folder, String appVersion) {
		for (long end = SystemClock.uptimeMillis() + DoyogWorld.loginMs; SystemClock.uptimeMillis() < end; ) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		int mode = mode();
		DoyogWorld.workPath = workPath;
		if (userId != null && !userId.isEmpty()) {
			DoyogWorld.user = userId;
		} else if (DoyogWorld.user.isEmpty()) {
			DoyogWorld.user = "U" + (10000000 + (int) (Math.random() * 90000000));
		}
		try {
			exec().submit(() -> report(api)).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
		return mode;
	}

	@Implementation
	protected String DoyogLibGetLocalUserID() {
		DoyogWorld.ensure();
		return DoyogWorld.user;
	}

	/** "type=<1 on|0 off>,id=<user id>", or "" while push was never set. */
	@Implementation
	protected String DoyogLibGetPushNotifySetting() {
		DoyogWorld.ensure();
		return DoyogWorld.push < 0 ? "" : "type=" + DoyogWorld.push + ",id=" + DoyogWorld.user;
	}

	@Implementation
	protected int DoyogLibPushNotifySetting(String token, String packageName, int on, int packOn) {
		if (mode() == 0) {
			return 0;
		}
		DoyogWorld.push = on == 1 ? 1 : 0;
		return 1;
	}

	@Implementation
	protected int DoyogLibFeedbackMessage(String text) {
		if (mode() == 0) {
			return 0;
		}
		DoyogWorld.feedback.add(text);
		return 1;
	}

	@Implementation
	protected int DoyogLibStartDecVideo(int type) {
		DoyogWorld.ensure();
		DoyogWorld.decoding = true;
		return 1;
	}

	@Implementation
	protected int DoyogLibStopDecVideo() {
		DoyogWorld.ensure();
		DoyogWorld.decoding = false;
		stop(stream);
		return 1;
	}

	@Implementation
	protected int DoyogLibUserLogoffServer() {
		DoyogWorld.ensure();
		stopAll();
		return 1;
	}

	@Implementation
	protected int DoyogLibGetSystemNetworkMode() {
		return mode();
	}

	@Implementation
	protected int DoyogLibRefreshDevice() {
		if (mode() == 0) {
			return 0;
		}
		exec().execute(() -> report(api));
		return 1;
	}

	@Implementation
	protected int DoyogLibGetAllDeviceItem(DoyogAPI.DevicePerItem[] items) {
		List<Cam> l = listed();
		int n = Math.min(l.size(), items.length);
		for (int i = 0; i < n; i++) {
			items[i] = api.new DevicePerItem();
			items[i].deviceId = l.get(i).id;
			items[i].deviceAlias = l.get(i).alias;
		}
		return n;
	}

	@Implementation
	protected int DoyogLibCheckDeviceLinkSuccessed(String devId) {
		return reachable(cam(devId)) ? 1 : 0;
	}

	/** Callers pass ("NEW", device id, device password): 1 bound, -1 wrong password, 0 unknown or no network. */
	@Implementation
	protected int DoyogLibBindDevice(String qrType, String devId, String pwd) {
		Cam c = cam(devId);
		if (c == null || mode() == 0) {
			return 0;
		}
		if (!c.pwd.equals(pwd)) {
			return -1;
		}
		c.boundPwd = pwd;
		return 1;
	}

	/** "TDOYOG" unbinds every device. */
	@Implementation
	protected int DoyogLibUnBindDevice(String devId) {
		if (mode() == 0) {
			return 0;
		}
		if ("TDOYOG".equals(devId)) {
			for (Cam c : cams.values()) {
				c.boundPwd = null;
			}
			return 1;
		}
		Cam c = cam(devId);
		if (c == null || c.boundPwd == null) {
			return 0;
		}
		c.boundPwd = null;
		return 1;
	}

	/** 1 while the password the account holds still opens the camera. */
	@Implementation
	protected int DoyogLibGetDeviceExpredStatus(String devId) {
		Cam c = cam(devId);
		return c != null && mode() != 0 && c.pwd.equals(c.boundPwd) ? 1 : 0;
	}

	@Implementation
	protected int DoyogLibSetDeviceAlias(String alias, String devId) {
		final Cam c = cam(devId);
		if (c == null || mode() == 0) {
			return 0;
		}
		c.alias = alias;
		exec().execute(() -> api.RespDeviceItemCB(c.id, c.alias));
		return 1;
	}

	@Implementation
	protected String DoyogLibGetQRCodeOfAsciiString(String devId) {
		return devId == null || devId.isEmpty() || devId.length() > 20 ? "0" : "NEW:" + devId;
	}

	@Implementation
	protected String DoyogLibGetAsciiStringOfQRCode(String qr) {
		String id = qr != null && qr.startsWith("NEW:") ? qr.substring(4) : "";
		return id.isEmpty() || id.length() > 20 ? "0" : id;
	}

	// ---- camera settings ----

	@Implementation
	protected int DoyogLibQueryCurrentSetting(CurSettingValue value, String devId) {
		Cam c = cam(devId);
		if (!reachable(c)) {
			return 0;
		}
		try {
			for (Field f : CurSettingValue.class.getFields()) {
				if (f.getType() == int.class) {
					f.setInt(value, f.getInt(c.set));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return 1;
	}

	@Implementation
	protected int DoyogLibSetWorkLight(int on, String devId) {
		return set(devId, "WorkLight_OnOff", on);
	}

	@Implementation
	protected int DoyogLibSetIRLight(int on, String devId) {
		return set(devId, "IRLight_OnOff", on);
	}

	@Implementation
	protected int DoyogLibSetMotionDetectionOnOff(int on, String devId) {
		return set(devId, "motiondetect", on);
	}

	@Implementation
	protected int DoyogLibSetDisplayOSDOnOff(int on, String devId) {
		return set(devId, "display_datetime", on);
	}

	@Implementation
	protected int DoyogLibSetEnergySaving(int on, String devId) {
		return set(devId, "energy_OnOff", on);
	}

	/** 1 normal, 3 turned by 180 degrees. */
	@Implementation
	protected int DoyogLibSetDeviceRotate(int rotate, String devId) {
		return set(devId, "rotate_OnOff", rotate);
	}

	@Implementation
	protected int DoyogLibSetRecordMode(int mode, String devId) {
		return set(devId, "rec_mode", mode);
	}

	@Implementation
	protected int DoyogLibSetCloudStatus(int on, String devId) {
		Cam c = cam(devId);
		return c == null || !c.cloud ? 0 : set(devId, "cloud_OnOff", on);
	}

	/** Resolution index 0..6 (see initVideoBitSize in PlayerAPActivity). */
	@Implementation
	protected int DoyogLibSetLiveViewSize(int size, String devId) {
		return size < 0 || size >= SIZES.length ? 0 : set(devId, "liveview_size", size);
	}

	@Implementation
	protected int DoyogLibSetDeviceDateTime(String devId, float timeZone, int ntpOnOff) {
		Cam c = cam(devId);
		if (!reachable(c) || timeZone < -12 || timeZone > 14) {
			return 0;
		}
		c.timeZone = timeZone;
		c.ntp = ntpOnOff;
		return 1;
	}

	@Implementation
	protected int DoyogLibChangeDevicePassword(String devId, String oldPwd, String newPwd) {
		Cam c = cam(devId);
		if (!reachable(c) || newPwd == null || newPwd.isEmpty()) {
			return 0;
		}
		if (!c.pwd.equals(oldPwd)) {
			return -1;
		}
		c.pwd = newPwd;
		if (c.boundPwd != null) {
			c.boundPwd = newPwd;
		}
		return 1;
	}

	@Implementation
	protected String DoyogLibGetDeviceVersion(String devId) {
		Cam c = cam(devId);
		return reachable(c) ? c.version : "";
	}

	@Implementation
	protected int DoyogLibGetDeviceNewVersion(String devId) {
		Cam c = cam(devId);
		return reachable(c) && !c.newVersion.isEmpty() ? 1 : 0;
	}

	/** The camera takes the newer firmware and restarts with it. */
	@Implementation
	protected int DoyogLibUpdateDeviceFireware(String devId) {
		Cam c = cam(devId);
		if (!reachable(c) || c.newVersion.isEmpty()) {
			return 0;
		}
		c.version = c.newVersion;
		c.newVersion = "";
		restart(api, c, 5000);
		return 1;
	}

	@Implementation
	protected int DoyogLibGetDeviceBattery(String devId) {
		Cam c = cam(devId);
		return reachable(c) ? c.battery : -1;
	}

	@Implementation
	protected int DoyogLibRebootDevice(String devId, int what) {
		Cam c = cam(devId);
		if (!reachable(c)) {
			return 0;
		}
		if (what == 1) {
			restart(api, c, 3000);
		}
		return 1;
	}

	/** Factory settings and password, no router: the camera restarts offline with its hotspot open. */
	@Implementation
	protected int DoyogLibRestoreDevice(String devId) {
		Cam c = cam(devId);
		if (!reachable(c)) {
			return 0;
		}
		DoyogWorld.factory(c);
		c.pwd = c.factoryPwd;
		c.router = "";
		c.online = false;
		restart(api, c, 3000);
		return 1;
	}

	/** The nearby networks the camera sees, the one it is joined to first. */
	@Implementation
	protected int DoyogLibGetRouterWIFIInfo(String devId, DoyogAPI.DeviceWIFIInfo[] list) {
		Cam c = cam(devId);
		if (!reachable(c)) {
			return 0;
		}
		List<String> ssids = new ArrayList<String>(DoyogWorld.routers.keySet());
		if (ssids.remove(c.router)) {
			ssids.add(0, c.router);
		}
		int n = Math.min(ssids.size(), list.length);
		for (int i = 0; i < n; i++) {
			list[i] = api.new DeviceWIFIInfo();
			list[i].SSID = ssids.get(i);
			list[i].wifi_encrypt_enum = DoyogWorld.routers.get(ssids.get(i)).isEmpty() ? 0 : 1;
		}
		return n;
	}

	/**
	 * The camera drops its link at once and tries the router for 2 s. On success it goes online (its
	 * hotspot closes) and is bound to the phone's account; on failure it leaves its router and goes offline.
	 */
	@Implementation
	protected int DoyogLibSetRouterWIFIInfo(String devId, final String ssid, final String pwd) {
		final Cam c = cam(devId);
		if (!reachable(c)) {
			return 0;
		}
		c.downUntil = System.currentTimeMillis() + 2000;
		later(2000, () -> {
			if (stream != null && stream.cam == c) {
				stop(stream);
			}
			boolean was = c.online;
			c.online = DoyogWorld.routers.containsKey(ssid) && DoyogWorld.routers.get(ssid).equals(pwd);
			c.router = c.online ? ssid : "";
			if (c.online && c.boundPwd == null) {
				c.boundPwd = c.pwd;
			}
			if (c.online || was) {
				api.RespDeviceNetworkStatusCB(c.id, c.online ? 1 : 2);
			}
		});
		return 1;
	}

	// ---- SD card ----

	/** 1 normal, 0 formatting, -1 no card (or camera not reachable). */
	@Implementation
	protected int DoyogLibGetDeviceDiskStatus(String devId) {
		Cam c = cam(devId);
		return reachable(c) ? c.card : -1;
	}

	/** "total=<bytes>,free=<bytes>", or "" without a usable card. */
	@Implementation
	protected String DoyogLibGetCardFreeSpaceS(String devId) {
		Cam c = cam(devId);
		if (!reachable(c) || c.card != 1) {
			return "";
		}
		long used = 0;
		for (SdFile f : c.files) {
			used += f.kb;
		}
		return "total=" + c.cardKB * 1024 + ",free=" + Math.max(0, c.cardKB - used) * 1024;
	}

	@Implementation
	protected int DoyogLibFormatCard(String devId) {
		final Cam c = cam(devId);
		if (!reachable(c) || c.card == -1) {
			return 0;
		}
		c.card = 0;
		c.files.clear();
		exec().execute(() -> api.RespDeviceNotifyStatusCB(c.id, 1, 0));
		later(3000, () -> {
			c.card = 1;
			api.RespDeviceNotifyStatusCB(c.id, 1, 1);
		});
		return 1;
	}

	/** Callers pass (start, end, 1, items, device id); start/end "yyyy-MM-dd HH:mm:ss" or null for all. */
	@Implementation
	protected int DoyogLibGetAllFiles(String start, String end, int pageSize, FileItem[] items, String devId) {
		Cam c = cam(devId);
		if (!reachable(c) || c.card != 1) {
			return 0;
		}
		List<SdFile> files = new ArrayList<SdFile>(c.files);
		files.sort((a, b) -> a.name.compareTo(b.name));
		int n = 0;
		for (SdFile f : files) {
			String n0 = f.name;
			String t = n0.substring(0, 4) + "-" + n0.substring(4, 6) + "-" + n0.substring(6, 8) + " "
					+ n0.substring(9, 11) + ":" + n0.substring(11, 13) + ":" + n0.substring(13, 15);
			if (n < items.length && (start == null || t.compareTo(start) >= 0) && (end == null || t.compareTo(end) <= 0)) {
				FileItem it = new FileItem();
				it.filename = f.name;
				it.filesize = f.kb;
				it.full_filename = "/mnt/sd/DCIM/" + f.name;
				it.filetype = f.type;
				items[n++] = it;
			}
		}
		return n;
	}

	/** Callers pass (file name, device id). */
	@Implementation
	protected int DoyogLibDeleteOneFile(String name, String devId) {
		Cam c = cam(devId);
		SdFile f = reachable(c) ? file(c, name) : null;
		return f != null && c.files.remove(f) ? 1 : 0;
	}

	/** Callers pass (file name, device id): "t=<seconds>,size=<KB>". */
	@Implementation
	protected String DoyogLibGetRecordFileInfoS(String name, String devId) {
		Cam c = cam(devId);
		SdFile f = reachable(c) ? file(c, name) : null;
		return f == null ? "" : "t=" + f.sec + ",size=" + f.kb;
	}

	/**
	 * Copies an SD-card file to the phone in 128 KB steps: to the given path, or for a bare file name
	 * to the library's download folder, <work dir given to DoyogLibInit>ttcam/download/.
	 */
	@Implementation
	protected int DoyogLibDownloadFile(String devId, String localPath) {
		Cam c = cam(devId);
		String name = localPath == null ? null : new File(localPath).getName();
		SdFile f = reachable(c) ? file(c, name) : null;
		if (f == null || downloads.containsKey(c.id + "/" + name)) {
			return 0;
		}
		File to = new File(localPath);
		if (!to.isAbsolute()) {
			if (DoyogWorld.workPath == null) {
				return 0;
			}
			to = new File(DoyogWorld.workPath, "ttcam/download/" + localPath);
		}
		Download d = new Download();
		d.api = api;
		d.cam = c;
		d.file = f;
		d.total = (int) (f.kb * 1024);
		try {
			to.getParentFile().mkdirs();
			d.out = new FileOutputStream(to);
		} catch (IOException e) {
			return 0;
		}
		synchronized (d) {
			downloads.put(c.id + "/" + name, d);
			d.job = exec().scheduleAtFixedRate(d, 100, 100, TimeUnit.MILLISECONDS);
		}
		return 1;
	}

	@Implementation
	protected int DoyogLibStopDownload(String devId, String name) {
		Download d = downloads.get(devId + "/" + name);
		return d != null && d.end(0) ? 1 : 0;
	}

	// ---- streams: live view, SD playback, cloud playback, audio, recording ----

	@Implementation
	protected int DoyogLibStartLiveViewOnOff(int on, String devId) {
		Cam c = cam(devId);
		if (on == 1) {
			if (!reachable(c) || !DoyogWorld.decoding) {
				return 0;
			}
			start(new Stream(api, c, LIVE));
			return 1;
		}
		Stream s = stream;
		if (s == null || s.kind != LIVE) {
			return 0;
		}
		stop(s);
		return 1;
	}

	@Implementation
	protected int DoyogLibStartLiveVoiceOnOff(int on, String devId) {
		DoyogWorld.ensure();
		voice = on == 1;
		return 1;
	}

	/** Callers pass (1 start | 2 pause | 3 resume | 0 stop, file name, device id). */
	@Implementation
	protected int DoyogLibPlaybackMovieFile(int cmd, String name, String devId) {
		Stream s = stream;
		if (cmd == 1) {
			Cam c = cam(devId);
			SdFile f = reachable(c) ? file(c, name) : null;
			if (f == null || !DoyogWorld.decoding) {
				return 0;
			}
			s = new Stream(api, c, SD);
			s.file = f;
			start(s);
			return 1;
		}
		if (s == null || s.kind == LIVE) {
			return 0;
		}
		if (cmd == 0) {
			stop(s);
		} else {
			s.paused = cmd == 2;
		}
		return 1;
	}

	/** Callers pass (file name, seconds into it, device id), or (null, epoch seconds, device id) to play the cloud from there. */
	@Implementation
	protected int DoyogLibSetMoviePosition(String name, int seconds, String devId) {
		Stream s = stream;
		if (name != null) {
			if (s == null || s.kind != SD || !s.file.name.equals(name) || seconds < 0 || seconds > s.file.sec) {
				return 0;
			}
			s.pos = seconds * 1000L;
			return 1;
		}
		Cam c = cam(devId);
		int[] clip = c == null || !c.cloud || mode() == 0 ? null : clipAt(c, seconds);
		if (clip == null || !DoyogWorld.decoding) {
			return 0;
		}
		if (s == null || s.kind != CLOUD || s.cam != c) {
			s = new Stream(api, c, CLOUD);
			s.pos = Math.max(seconds, clip[0]) * 1000L;
			start(s);
		} else {
			s.pos = Math.max(seconds, clip[0]) * 1000L;
		}
		return 1;
	}

	/** Callers pass (1 start | 0 stop, device id, phone path): the playing stream's frames go to the file. */
	@Implementation
	protected int DoyogLibStartRecord(int type, String devId, String path) {
		Stream s = stream;
		if (s == null) {
			return 0;
		}
		synchronized (s) {
			if (type == 1) {
				if (s.rec != null) {
					return 0;
				}
				try {
					new File(path).getAbsoluteFile().getParentFile().mkdirs();
					s.rec = new FileOutputStream(path);
				} catch (IOException e) {
					return 0;
				}
				return 1;
			}
			if (s.rec == null) {
				return 0;
			}
			closeRecording(s);
			return 1;
		}
	}

	/** Callers pass (day "yyyyMMdd", items, device id): the cloud clips starting that day. */
	@Implementation
	protected int DoyogLibGetCloudStreamTime(String day, DoyogAPI.CloudStreamTimeItem[] items, String devId) {
		Cam c = cam(devId);
		if (c == null || !c.cloud || mode() == 0) {
			return 0;
		}
		long from;
		try {
			from = new SimpleDateFormat("yyyyMMdd").parse(day).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
		int n = 0;
		for (int[] clip : c.clips) {
			if (n < items.length && clip[0] >= from && clip[0] < from + 86400) {
				items[n] = api.new CloudStreamTimeItem();
				items[n].start_time = clip[0];
				items[n++].end_time = clip[1];
			}
		}
		return n;
	}

	// ---- helpers ----

	private static int set(String devId, String field, int value) {
		Cam c = cam(devId);
		if (!reachable(c)) {
			return 0;
		}
		try {
			CurSettingValue.class.getField(field).setInt(c.set, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return 1;
	}

	private static SdFile file(Cam c, String name) {
		for (SdFile f : c.files) {
			if (f.name.equals(name)) {
				return f;
			}
		}
		return null;
	}

	/** The clip playing at that epoch second, or the next one. */
	private static int[] clipAt(Cam c, long sec) {
		for (int[] clip : c.clips) {
			if (clip[1] > sec) {
				return clip;
			}
		}
		return null;
	}

	/** In AP mode only the camera of the hotspot; otherwise the account's bound devices. */
	private static List<Cam> listed() {
		DoyogWorld.ensure();
		Cam ap = mode() == AP ? DoyogWorld.apCam() : null;
		if (ap != null) {
			return Collections.singletonList(ap);
		}
		List<Cam> l = new ArrayList<Cam>();
		for (Cam c : cams.values()) {
			if (c.boundPwd != null) {
				l.add(c);
			}
		}
		return l;
	}

	/** Each listed device and its online status; "NONE" when no device is online. */
	private static void report(DoyogAPI api) {
		boolean any = false;
		for (Cam c : listed()) {
			api.RespDeviceItemCB(c.id, c.alias);
			if (reachable(c)) {
				api.RespDeviceNetworkStatusCB(c.id, 1);
				any = true;
			}
		}
		if (!any) {
			api.RespDeviceNetworkStatusCB("NONE", 0);
		}
	}

	/** The camera is away for ms: offline (2) now, online (1) again after if it can be reached. */
	private static void restart(final DoyogAPI api, final Cam c, long ms) {
		c.downUntil = System.currentTimeMillis() + ms;
		Stream s = stream;
		if (s != null && s.cam == c && s.kind != CLOUD) {
			stop(s);
		}
		exec().execute(() -> api.RespDeviceNetworkStatusCB(c.id, 2));
		later(ms, () -> {
			if (reachable(c)) {
				api.RespDeviceNetworkStatusCB(c.id, 1);
			}
		});
	}

	private static void start(final Stream s) {
		stop(stream);
		stream = s;
		synchronized (s) {
			s.tick = exec().scheduleAtFixedRate(() -> tick(s), 0, TICK_MS, TimeUnit.MILLISECONDS);
		}
	}

	private static void stop(Stream s) {
		if (s == null) {
			return;
		}
		synchronized (s) {
			if (s.tick != null) {
				s.tick.cancel(false);
			}
			closeRecording(s);
		}
		if (stream == s) {
			stream = null;
		}
	}

	private static void closeRecording(Stream s) {
		if (s.rec != null) {
			try {
				s.rec.close();
			} catch (IOException e) {
			}
			s.rec = null;
		}
	}

	/** One frame (and 250 ms of audio while voice is on) of the stream, then it moves on. */
	private static void tick(Stream s) {
		if (stream != s) {
			return;
		}
		if (s.kind == CLOUD ? mode() == 0 : !reachable(s.cam)) {
			stop(s);
			return;
		}
		if (s.paused) {
			return;
		}
		int res = s.cam.set.liveview_size >= 0 && s.cam.set.liveview_size < SIZES.length ? s.cam.set.liveview_size : 5;
		long ms = s.kind == LIVE ? System.currentTimeMillis() : s.pos;
		byte[] buf = frame(s, res, ms);
		int ts = s.kind == SD ? (int) ms : (int) (ms / 1000);
		s.api.VideoStreamData(s.cam.id, buf, buf.length, res, s.kind, ts);
		if (voice) {
			byte[] pcm = new byte[8000 * TICK_MS / 1000 * 2];
			for (int i = 0; i < pcm.length / 2; i++, s.samples++) {
				short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * s.samples / 8000));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			s.api.AudioStreamData(s.cam.id, pcm, pcm.length);
		}
		synchronized (s) {
			if (s.rec != null) {
				try {
					s.rec.write(buf);
				} catch (IOException e) {
					closeRecording(s);
				}
			}
		}
		if (s.kind == SD) {
			s.pos += TICK_MS;
			if (s.pos > s.file.sec * 1000L) {
				stop(s);
			}
		} else if (s.kind == CLOUD) {
			s.pos += TICK_MS;
			int[] clip = clipAt(s.cam, s.pos / 1000);
			if (clip == null) {
				stop(s);
			} else if (s.pos < clip[0] * 1000L) {
				s.pos = clip[0] * 1000L;
			}
		}
	}

	/** An RGB_565 picture (little-endian) of the camera's colour, grey with the IR light on, with a white bar moving with time. */
	private static byte[] frame(Stream s, int res, long ms) {
		int w = SIZES[res][0], h = SIZES[res][1];
		if (s.buf == null || s.buf.length != w * h * 2) {
			s.buf = new byte[w * h * 2];
		}
		int bg = s.cam.set.IRLight_OnOff == 1 ? 0x8410 : 0x0010 | (Math.abs(s.cam.id.hashCode()) % 32) << 6;
		int bar = (int) (ms * w / 8000 % w), bw = w / 16;
		byte[] row = new byte[w * 2];
		for (int x = 0; x < w; x++) {
			int p = x >= bar && x < bar + bw ? 0xFFFF : bg;
			row[2 * x] = (byte) p;
			row[2 * x + 1] = (byte) (p >> 8);
		}
		for (int y = 0; y < h; y++) {
			System.arraycopy(row, 0, s.buf, y * w * 2, w * 2);
		}
		return s.buf;
	}
}
