/*
 * Handles uncaught exceptions by building a plain-text report (time, locale, package version,
 * device fields, stack trace) and saving it as a .stacktrace file under localPath. It then passes
 * the report to Crash.postContent and Log.sendCrash, schedules a restart broadcast and exits the
 * process. With no Context it only writes the file and hands the exception to the handler that was
 * the default when this one was built. The Version: line written by addInformation is what
 * Crash.postContent matches against the running version when it reads such files back.
 */
package com.welrovan.smart.android.backup;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import com.welrovan.smart.android.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This Handler class for sending bug
 * report when the app gets crashed
 *
 * @see Thread.UncaughtExceptionHandler
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final String localPath;
	/**
	 * Captured at construction, so it is whichever handler was the default before this one was
	 * installed.
	 */
	private final Thread.UncaughtExceptionHandler defaultUEH;
	private final Context context;

	/**
	 * Has no year and a 12-hour clock, so two crashes in the same second, or twelve hours apart to
	 * the second, get the same file name and the later one overwrites the earlier.
	 */
	private final DateFormat mDateTimeStampFormat = new SimpleDateFormat("MMM_dd_hh_mm_ss", Locale.getDefault());

	public CustomExceptionHandler(Context context, String localPath, String content) {

		this.localPath = localPath;
		this.context = context;
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * True only on API 17, where StatFs lacks the long getters that start at API 18.
	 */
	boolean old = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1;

	public void uncaughtException(Thread t, Throwable e) {
		e.printStackTrace();

		final String time = mDateTimeStampFormat.format(new Date());
		final String filename = "File_" + time + ".stacktrace";

		StringBuilder report = new StringBuilder();
		Date curDate = new Date();
		report.append("Error Report collected on : ").append(curDate.toString())
				.append("\n\n");
		report.append("Information :").append("\n");
		addInformation(report);
		report.append("\n").append("\n");
		report.append("Stack:\n");
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		report.append(result.toString());
		printWriter.close();
		report.append("\n");
		report.append("**** End of current Report ***");

		String errorReport = report.toString();
		if (localPath != null)
			writeToFile(errorReport, filename);
		if (context != null) {
			// The text is passed directly, so postContent skips the version check; the file lets a
			// successful send delete it. If the previous attempt was under 10 s ago, postContent
			// exits the process and restart is never reached.
			Crash.postContent(context,errorReport,new File(localPath+"/"+filename));
			Log.sendCrash(errorReport);
			restart();
		} else {
			defaultUEH.uncaughtException(t, e);
		}
	}

	/**
	 * Sets an RTC alarm 100 ms ahead that fires a package-scoped restart broadcast flagged
	 * from_crash, then exits with code 2. FLAG_IMMUTABLE is required for PendingIntents from API
	 * 31.
	 */
	private void restart() {
		final PendingIntent pending = PendingIntent.getBroadcast(context,
				0, new Intent("com.welrovan.smart.android.action.THEME_LOADED_NEED_RESTART")
						.setPackage(context.getPackageName()).putExtra("from_crash", true),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
		System.exit(2);
	}

	private void writeToFile(String errorContent, String filename) {
		// try-with-resources closes the writer; write failures are only printed, and the report is
		// still posted.
		try (BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename))) {
			bos.write(errorContent);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	StatFs getStatFs(){
		return new StatFs(Environment.getDataDirectory().getPath());
	}

	private long getAvailableInternalMemorySize(StatFs stat) {
		long blockSize = old ? stat.getBlockSize() : stat.getBlockSizeLong();
		long availableBlocks = old ? stat.getAvailableBlocks() : stat.getAvailableBlocksLong();
		// Multiplied as longs so large volumes do not overflow; for example, 1,000,000 blocks of
		// 4,096 bytes gives 4,096,000,000 bytes.
		return availableBlocks * blockSize;
	}

	private long getTotalInternalMemorySize(StatFs stat) {
		long blockSize = old ? stat.getBlockSize() : stat.getBlockSizeLong();
		long totalBlocks = old ? stat.getBlockCount() : stat.getBlockCountLong();
		return totalBlocks * blockSize;
	}

	/**
	 * The Version: line format here must match what Crash.postContent searches for, or stored
	 * reports are never sent.
	 */
	private void addInformation(StringBuilder report) {
		Locale locale = Locale.getDefault();
		report.append("Locale: ").append(locale).append('\n');
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			// Version
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			report.append("Version: ").append(pi.versionName).append('\n');
			report.append("Package: ").append(pi.packageName).append('\n');
		} catch (Exception e) {
			// Without the Version: line, Crash.postContent will skip this report when it is read
			// back from disk.
			report.append("Could not get Version information for ").append(
					context.getPackageName()).append('\n');
		}
		report.append("Phone Model: ").append(android.os.Build.MODEL).append('\n');
		report.append("Android Version: ").append(android.os.Build.VERSION.RELEASE).append('\n');
		report.append("API: ").append(android.os.Build.VERSION.SDK_INT).append('\n');
		report.append("Brand: ").append(android.os.Build.BRAND).append('\n');
		report.append("Device: ").append(android.os.Build.DEVICE).append('\n');
		report.append("Model: ").append(android.os.Build.MODEL).append('\n');
		report.append("Product: ").append(android.os.Build.PRODUCT).append('\n');
		report.append("Type: ").append(android.os.Build.TYPE).append('\n');
	}

	public void sendErrorMail(final StringBuilder errorContent)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A dialog cannot be shown from a thread without a Looper, so this thread prepares one and
		// then blocks in Looper.loop to run the dialog's callbacks.
		new Thread()
		{
			public void run()
			{
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				builder.setTitle("Sorry...!");
				builder.create();
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel ends the process with no restart scheduled.
						System.exit(0);
					}
				});
				builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						StringBuilder body = new StringBuilder("Yoddle");
						body.append("\n\n").append(errorContent)
								.append("\n\n");
						sendIntent.setType("message/rfc822");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-vendor.example"});
						sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Desktop App crashed! Fix it!");
						context.startActivity(sendIntent);
						// Report opens the mail chooser with the report text and then schedules
						// the restart and exits.
						restart();
					}
				});
				builder.setMessage("Oops,Your application has crashed");
				builder.show();
				Looper.loop(); //Loop in the message queue
			}
		}.start();
	}

}
