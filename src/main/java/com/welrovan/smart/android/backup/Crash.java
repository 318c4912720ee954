/*
 * Collects crash reports and posts them as JSON to a crash-report server, either right after a
 * crash (postContent with the report text) or on a later start (onStart, which picks a recent
 * report file from a directory). postContent rate-limits reports using the static lastCrash time,
 * which is mirrored in the "crash" shared preferences under "time". sendCrashV2 builds the payload
 * and chooses an HTTP path by API level. A report file is deleted only after the server answers
 * with success, so a failed send leaves it on disk for a later onStart. getUserid supplies a
 * per-install ID kept in user.lock.
 */
package com.welrovan.smart.android.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;
import com.welrovan.smart.android.weather.util.GameZopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Crash {

	private static final String USER_FILE = "user.lock";
	/**
	 * Time in ms of the last report attempt in this process; 0 means it has not yet been loaded
	 * from preferences.
	 */
	private static long lastCrash = 0;
	/**
	 * Cached install ID; stays null until getUserid first runs, after which it is never reset.
	 */
	private static String sID = null;
	// The crash-report server's address; the system property crash.url points it elsewhere.
	private static final String URL_BASE_V2 = System.getProperty("crash.url", API._URL_BASE_V2);

	/**
	 * Retrofit endpoint; the legacy HttpURLConnection path appends the same relative report path
	 * to the base by hand.
	 */
	public interface API {
		String _URL_BASE = "http://www.launcher-site.example/";
		String _URL_BASE_V2 = "https://crash-reports.example:8443/";

		@POST("cmm/api/v1/report")
		Call<ResponseBody> sendCrashV2(@Body RequestBody log);
	}

	public static void checkCountry(Context context) {
		// The flag is set before the asynchronous country load and is not cleared here, so later
		// calls in the same process return at once.
		if (GameZopUtils.isRunning) {
			return;
		}
		GameZopUtils.isRunning = true;
		TrendsApiFactory.INSTANCE.loadCountry(context, ok -> {
			GameZopUtils.loadJSON(context);
		});
	}

	/**
	 * Sends at most one stored report per call, passing no inline content so postContent reads the
	 * report from the file.
	 */
	public static void onStart(Context context, File location) {
		File crashFile = findLatestCrashFile(location);
		if (crashFile != null) {
			postContent(context, null, crashFile);
		}
	}

	private static File findLatestCrashFile(File location) {
		if (!location.exists() || !location.isDirectory()) {
			return null;
		}
		try {
			File[] files = location.listFiles();
			if (files == null) {
				return null;
			}
			// Returns the first regular file in listFiles order that is under 36 hours
			// (129,600,000 ms) old, which is not necessarily the newest. Any exception, and a
			// missing or non-directory location, gives null.
			for (File file : files) {
				if (!file.isFile()) {
					continue;
				}
				// only files modified within the last 36 hours
				if (System.currentTimeMillis() - file.lastModified() < 1000L * 3600L * 36) {
					return file;
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	private static String readCrashFile(File file) {
		if (file == null) {
			return null;
		}
		String result = null;
		try {
			FileInputStream fin = null;
			try {
				// Reads the whole file as UTF-8; an IOException yields null, which postContent
				// treats like an empty file.
				fin = new FileInputStream(file.getAbsolutePath());
				int length = fin.available();
				byte[] data = new byte[length];
				fin.read(data);
				result = new String(data, "UTF-8");
			} finally {
				if (fin != null) {
					fin.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Entry point for both fresh and stored reports; it does nothing when crash sending is turned
	 * off in LauncherApplication.
	 */
	static void postContent(final Context context, String content, final File file) {
		if (!LauncherApplication.LAUNCHER_SEND_CRASH) {
			return;
		}
		if (content == null || content.isEmpty()) {
			if (file != null && file.exists()) {
				// With no inline content the file is the only source; an unreadable or empty file
				// is deleted so it is not picked again.
				content = readCrashFile(file);
			}
			if (content == null || content.isEmpty()) {
				if (file != null) {
					file.delete();
				}
				return;
			}
			// A stored report is sent only if it carries the Version: line for the running version
			// name, as written by CustomExceptionHandler; otherwise it is left on disk.
			if (!content.contains("Version: " + context.getString(R.string.version_name))) {
				return;
			}
		}
		// Loaded once per process so the 10 s window spans restarts; the preference holds only the
		// time of the last successful send.
		if (lastCrash == 0) {
			lastCrash = context.getSharedPreferences("crash", Context.MODE_PRIVATE).getLong("time", 0L);
		}
		// a second crash within 10 seconds: stop instead of reporting again
		if (System.currentTimeMillis() - lastCrash < 10000L) {
			System.exit(0);
			return;
		}
		// Recorded before sending, so a second report in this process within 10 s exits instead;
		// for example, reports at t=0 and t=4,000 ms end in System.exit(0).
		lastCrash = System.currentTimeMillis();
		sendCrashV2(context, file, content);
	}

	private static void sendCrashV2(final Context context, final File file, final String errorContent) {
		long time = 0;
		String updateTime = "";
		int versionCode = 0;
		try {
			// A failure to read package info, or later to build the JSON, drops the report without
			// sending it.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
			time = pInfo.firstInstallTime;
			// updateTime stays empty unless the app was updated after its first install.
			if (time < pInfo.lastUpdateTime) {
				updateTime = new Date(pInfo.lastUpdateTime).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String installTime = new Date(time).toString();
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("userid", getUserid(context));
			jObj.put("installtime", "" + installTime);
			jObj.put("updatetime", "" + updateTime);
			jObj.put("appversion", "" + versionCode);
			jObj.put("androidversion", "" + Build.VERSION.RELEASE);
			jObj.put("device", Build.DEVICE);
			jObj.put("model", Build.MODEL);
			jObj.put("product", Build.PRODUCT);
			jObj.put("brand", Build.BRAND);
			jObj.put("apiversion", "" + Build.VERSION.SDK_INT);
			jObj.put("locale", "" + Locale.getDefault());
			jObj.put("errorcontent", errorContent);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Below API 22 the report goes out on a new thread via HttpURLConnection; otherwise
		// Retrofit enqueues it on OkHttp's threads. In both cases the caller is not blocked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			sendCrashLegacyV2(context, file, jObj);
			return;
		}
		RequestBody requestBody;
		try {
			requestBody = RequestBody.create(jObj.toString(), MediaType.parse("application/json; charset=utf-8"));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// The interceptor adds the user and keypass headers to every request made by this client.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
			Request.Builder b = chain.request().newBuilder();
			b.header("user", "YOUR_USER_ID");
			b.header("keypass", "YOUR_KEYPASS");
			return chain.proceed(b.build());
		}).build();
		new Retrofit.Builder().baseUrl(URL_BASE_V2).client(client).build().create(API.class)
				.sendCrashV2(requestBody).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.isSuccessful()) {
						// On success the time is saved to memory and preferences, and the file is
						// deleted. Non-2xx responses and onFailure keep the file for a later
						// onStart.
						lastCrash = System.currentTimeMillis();
						context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putLong("time", lastCrash).apply();
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				} catch (Exception ex) {
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
			}
		});
	}

	private static void sendCrashLegacyV2(final Context context, final File file, final JSONObject jObj) {
		new Thread(() -> {
			HttpURLConnection conn = null;
			try {
				byte[] outputInBytes = jObj.toString().getBytes("UTF-8");
				// Plain string concatenation, so the base URL must end with a slash to match the
				// Retrofit endpoint.
				URL url = new URL(URL_BASE_V2 + "cmm/api/v1/report");
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("user", "YOUR_USER_ID");
				conn.setRequestProperty("keypass", "YOUR_KEYPASS");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setRequestProperty("Content-Length", String.valueOf(outputInBytes.length));
				conn.setDoOutput(true);
				conn.getOutputStream().write(outputInBytes);
				// Only HTTP 200 counts as success here, while the Retrofit path's isSuccessful
				// accepts any 2xx code.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					lastCrash = System.currentTimeMillis();
					context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putLong("time", lastCrash).apply();
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}

	/**
	 * Synchronized so concurrent first calls create and read user.lock only once. The ID lives in
	 * the app's files directory, so it lasts until the app data is cleared.
	 */
	synchronized public static String getUserid(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), USER_FILE);
			try {
				if (!installation.exists()) writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				e.printStackTrace();
				// This fallback is kept in memory only; for example, 1000 ms becomes "3e8". A
				// later process tries the file again.
				sID = Long.toHexString(System.currentTimeMillis());
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decodes with the platform default charset; the written UUID is ASCII, so it reads back
		// unchanged.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
}
