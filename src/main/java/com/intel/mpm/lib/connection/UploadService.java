/*
 * Uploads recorded session directories to every uploader named by ComponentRegistry, run as an
 * IntentService that is started directly or by a repeating alarm. onHandleIntent picks the
 * sessions, either all unsent ones or one path from the intent, and calls uploadAll, either inline
 * or inside an UploadTask that is cancelled after five minutes. uploadAll configures each uploader
 * and hands it to uploadSessions, which zips, checksums and sends one session at a time taken from
 * a SessionBatch. Progress lives in marker files inside each session directory (".<uploader>",
 * ".sent", ".autoDelete"), and the static uploadState tells isUploading whether a run is active.
 */
package com.intel.mpm.lib.connection;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.intel.mpm.lib.ComponentRegistry;
import com.intel.mpm.lib.ConnectionRegistry;
import com.intel.mpm.lib.MPMLibrary;
import com.intel.mpm.uploader.IUploader;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;
import com.intel.util.ZipUtils;
import com.intel.util.archive.ArchiveException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * IntentService passes each start intent to onHandleIntent on one worker thread, one at a time,
 * and stops itself when the queue is empty, so onDestroy can run while an UploadTask started on
 * the GUI path is still working.
 */
public class UploadService extends IntentService {
  /**
   * Set in onCreate and handed to each uploader as its Context in uploadAll.
   */
  private static UploadService instance;
  /**
   * Default shared preferences, loaded in onCreate; uploadAll and onHandleIntent read it, so it is
   * null until the service has been created once.
   */
  private static SharedPreferences preferences = null;
  /**
   * Shared run state: 0 while a run is in progress, -1 when idle and 99 after a timed-out run was
   * cancelled; isUploading treats -1 and 99 as idle. It is separate from the progress values sent
   * by broadcastState.
   */
  private static int uploadState = -1;

  /**
   * Name of the uploader uploadAll is working on, rewritten on each pass of its loop.
   */
  private static String currentUploaderName = "";

  /**
   * Absolute paths of the sessions for the current run, set in onHandleIntent before uploadAll
   * reads it.
   */
  private ArrayList<String> sessionPaths = null;
  /**
   * Set by uploadSessions to the current uploader's name in brackets and prepended by
   * formatMessage to every result line.
   */
  String logPrefix = "";
  /**
   * One zip file in the work directory, reused for every session of the run and deleted after each
   * send.
   */
  private String zipPath;
  /**
   * Only set on the GUI path; onDestroy checks it so it does not reset uploadState under a running
   * task.
   */
  private UploadTask uploadTask = null;

  public UploadService() {
    super("MPMUploadService");
  }

  /**
   * Cancels the repeating alarm and returns the PendingIntent that scheduleRepeatingUpload reuses
   * for the new one. Android matches PendingIntents by the intent's component and action, not its
   * extras, so this finds the alarm built from the same service intent with request code 0; the
   * "all_unsent" extra makes a fired alarm upload all unsent sessions.
   */
  public static PendingIntent cancelScheduledUpload(final Context context) {
    final Intent intent = new Intent(context, UploadService.class);
    intent.putExtra("sessionpath", "all_unsent");
    final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
    final AlarmManager alarmManager =
        (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    return pendingIntent;
  }

  /**
   * Returns the result lines for one uploader. After open succeeds, each round takes one pending
   * session from the batch, zips it to zipPath, computes the checksum, sends it and, only on
   * SUCCESS, marks it done so later runs skip it. A failed zip, a failed send or an exception from
   * sendFile only adds a line and moves on; since the batch's index rises with every session
   * handed out, the loop ends after at most sessions.size() rounds.
   */
  private String uploadSessions(final IUploader uploader, final ArrayList<String> sessions) {
    String response = "";
    // For an uploader named "ftp" the prefix is "(ftp) - ".
    this.logPrefix = "(" + uploader.getName() + ") - ";
    final SessionBatch batch = new SessionBatch(uploader, sessions);
    String[] batchSessions;
    // A null or empty list, or one where every session is already done for this uploader, returns
    // a single "Nothing to send" line without opening a connection; the null check comes first so
    // hasPending never sees a null list.
    if (sessions == null || sessions.size() <= 0 || !batch.hasPending()) {
      return response + this.formatMessage("Nothing to send");
    }
    try {
      // Progress values sent on the update broadcast: 0 opening, 1 zipping, 2 checksumming, 3
      // sending.
      this.broadcastState(0);
      // When open fails the method returns here without calling close.
      if (uploader.open() != IUploader.Status.SUCCESS) {
        return response + this.formatMessage("Upload failed - connection fail");
      }
      while (batch.hasPending()) {
        batchSessions = batch.nextBatch();
        uploader.setSessions(batchSessions);
        this.broadcastState(1);
        try {
          ZipUtils.zip(batchSessions, this.zipPath);
        } catch (final ArchiveException e) {
          ErrorLogger.logException("UploadService", e);
          response += this.formatMessage("Error: Zip failed");
          // continue goes straight back to the hasPending check, skipping the send and the zip
          // deletion below.
          continue;
        }
        this.broadcastState(2);
        // Computed over the zip before sendFile, which can report ERROR_CHECKSUM.
        uploader.computeChecksum(this.zipPath);

        try {
          this.broadcastState(3);
          final IUploader.Status uploadStatus = uploader.sendFile(this.zipPath);
          if (uploadStatus == IUploader.Status.SUCCESS) {
            response += this.formatMessage("Upload Successful");

            // Writes "done" into this uploader's marker in the sent session; isDone reads it, and
            // markSent needs it before it writes ".sent".
            UploadService.markSessionsDone(uploader, batchSessions);
          } else {
            // Each known failure status maps to its own line; any other non-success status gives
            // plain "Upload failed". The session stays pending for this uploader.
            if (uploadStatus == IUploader.Status.ERROR_UNAUTHORIZED) {
              response += this.formatMessage("Upload failed - unauthorized access");
            } else if (uploadStatus == IUploader.Status.ERROR_TRANSMISSION) {
              response += this.formatMessage("Upload failed - transmission fail");
            } else if (uploadStatus == IUploader.Status.ERROR_CONNECTION) {
              response += this.formatMessage("Upload failed - connection fail");
            } else if (uploadStatus == IUploader.Status.ERROR_CHECKSUM) {
              response += this.formatMessage("Upload failed - checksums do not match");
            } else {
              response += this.formatMessage("Upload failed");
            }
          }
        } catch (final Exception e) {
          // An exception from sending is logged and turned into a line; the loop goes on with the
          // next session.
          ErrorLogger.logException("UploadService", e);
          e.getMessage();
          response += this.formatMessage("Error: Upload failed due to an exception while sending data.  See logs for details.");
        }
        try {
          // Deleting the zip after each round leaves no archive behind between sessions; a failed
          // delete is ignored.
          new File(this.zipPath).delete();
        } catch (final Exception ex) {
        }

      }

      // Reached only when every round ran without an exception escaping to the outer handlers
      // below.
      uploader.close();
    } catch (final Error e) {
      // Errors and exceptions that escape the loop, including from open, end the upload for this
      // uploader with one line, and close is then not called. The Error branch writes nothing to
      // ErrorLogger.
      response += this.formatMessage("Error: Upload failed due to an error.  See logs for details.");
    } catch (final Exception e) {
      ErrorLogger.logError("UploadService", e.getMessage());
      ErrorLogger.logException("UploadService", e);
      response += this.formatMessage("Error: Upload failed due to an exception.  See logs for details.");
    }

    return response;
  }

  private void broadcastState(final int currentState) {
    // Sends the state as the int extra "state" on the UPLOAD_UPDATE action. Values used in this
    // class: 0 to 3 per session step, 98 at the start of uploadAll, 5 then -1 when a run ends, 99
    // when a GUI run is cancelled.
    final Intent intent = new Intent("com.intel.custom.intent.action.UPLOAD_UPDATE");
    final Bundle b = new Bundle();
    b.putInt("state", currentState);
    intent.putExtras(b);
    this.getApplicationContext().sendBroadcast(intent);
  }

  /**
   * An interval of 0 only cancels the existing alarm. Calendar.HOUR_OF_DAY is the 24-hour field
   * (0-23).
   */
  public static void scheduleRepeatingUpload(final Context context, final int hourlyInterval) {
    // Only the hour and minute of the stored first-run time are used, so the alarm lines up with
    // that time of day.
    final Calendar firstRunTime = Calendar.getInstance();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    firstRunTime.setTimeInMillis(preferences.getLong("prefFirstRunTime", 0L));
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
    final String firstRunTimeStr = simpleDateFormat.format(firstRunTime.getTime());

    // Cancelling first means repeated calls replace the alarm instead of adding another.
    final PendingIntent pendingIntent = UploadService.cancelScheduledUpload(context);
    final AlarmManager alarmManager =
        (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    if (hourlyInterval != 0) {
      final Calendar calNow = Calendar.getInstance();
      final int firstRunHour = firstRunTime.get(Calendar.HOUR_OF_DAY);
      // Despite its name this holds the current hour of day, compared against the first-run hour.
      final int hoursSinceFirstRun = calNow.get(Calendar.HOUR_OF_DAY);
      int hoursToDelay;
      // Before the first-run hour the alarm waits until it: first run 09:30, now 07:xx, delay 9 -
      // 7 = 2 hours, giving 09:30.
      if (hoursSinceFirstRun < firstRunHour) {
        hoursToDelay = firstRunHour - hoursSinceFirstRun;
      } else {
        // Otherwise the delay reaches the next hour on the interval grid: first run 09:30,
        // interval 4, now 14:xx gives 4 - ((14 - 9) % 4) = 3, so 17:30. When the current hour is
        // itself on the grid (13:xx) the delay is a full 4 hours, not 0.
        hoursToDelay = hourlyInterval - ((hoursSinceFirstRun - firstRunHour) % hourlyInterval);
      }
      // Only the minute is copied; seconds and milliseconds stay those of the current time.
      calNow.set(Calendar.MINUTE, firstRunTime.get(Calendar.MINUTE));
      // hoursToDelay * 3600000L is long arithmetic, so large delays do not overflow int.
      final long nextAlarmTime = calNow.getTimeInMillis() + hoursToDelay * 3600000L;
      final Date nextAlarmDate = new Date(nextAlarmTime);
      final String nextAlarmTimeStr = "nextAlarmTime: " + nextAlarmDate;

      // RTC does not wake a sleeping device; a due alarm fires when the device next wakes. Start
      // time and repeat interval are both in milliseconds.
      alarmManager.setRepeating(AlarmManager.RTC, nextAlarmTime, hourlyInterval * 3600000L,
          pendingIntent);
    }
  }

  private static void markSessionsDone(final IUploader uploader, final String[] batchSessions) {
    // Overwrites each session's marker for this uploader with "done". A write error is logged and
    // the remaining sessions are still marked.
    for (final String sessionPath : batchSessions) {
      final File markFile = new File(UploadService.markerPath(sessionPath, uploader.getName()));
      FileWriter writer = null;
      try {
        writer = new FileWriter(markFile);
        writer.write("done");
      } catch (final IOException e1) {
        ErrorLogger.logException("UploadService", e1);
      } finally {
        if (writer != null) {
          try {
            writer.close();
          } catch (final IOException e) {
            ErrorLogger.logException("UploadService", e);
          }
        }
      }
    }
  }

  public static void markAutoDelete(final String sessionPath) {
    // deleteSentSessions removes a session only when this marker and ".sent" are both present.
    final File markFile = new File(sessionPath + File.separator + ".autoDelete");
    FileWriter writer = null;
    try {
      writer = new FileWriter(markFile);
      writer.write("done");
    } catch (final IOException e1) {
      ErrorLogger.logException("UploadService", e1);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (final IOException e) {
          ErrorLogger.logException("UploadService", e);
        }
      }
    }
  }

  /** Marks the session for every registered uploader. */
  public static void markForUpload(final String sessionPath) {
    UploadService.markForUpload(sessionPath, ComponentRegistry.getUploaderNames());
  }

  /** Keeps the session's upload tags, one a line, in a hidden .tags file (left out of session.zip). */
  public static void setTags(final String sessionPath, final ArrayList<String> tags) {
    // FileWriter replaces any existing .tags, so the list given here becomes the whole tag set; an
    // empty list leaves an empty file.
    FileWriter writer = null;
    try {
      writer = new FileWriter(new File(sessionPath, ".tags"));
      for (final String tag : tags) {
        writer.write(tag + "\n");
      }
    } catch (final IOException e) {
      ErrorLogger.logException("UploadService", e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (final IOException e) {
          ErrorLogger.logException("UploadService", e);
        }
      }
    }
  }

  /**
   * Writes "upload" into the marker of each named uploader the registry can resolve, which makes
   * isDone report the session as pending for it; names the registry cannot resolve are skipped
   * without notice. An existing "done" marker is overwritten, so the session is sent again.
   */
  public static void markForUpload(final String sessionPath, final ArrayList<String> uploaders) {
    // Loaded first so getUploader can resolve the names.
    ComponentRegistry.load();

    for (int i = 0; i < uploaders.size(); i++) {
      final String modName = uploaders.get(i);
      if (ComponentRegistry.getUploader(modName) != null) {
        final File markFile = new File(UploadService.markerPath(sessionPath, modName));
        FileWriter writer = null;
        try {
          writer = new FileWriter(markFile);
          writer.write("upload");
        } catch (final IOException e1) {
          ErrorLogger.logException("UploadService", e1);
        } finally {
          if (writer != null) {
            try {
              writer.close();
            } catch (final IOException e) {
              ErrorLogger.logException("UploadService", e);
            }
          }
        }
      }
    }
  }

  /**
   * Writes ".sent" into each session that is done for every registered uploader. Since isDone
   * returns true when a marker is missing, a session never marked for an uploader counts as done
   * for it, and with no registered uploaders every session gets ".sent".
   */
  private static void markSent(final ArrayList<String> sessionPaths) {
    for (final String sessionPath : sessionPaths) {
      boolean sentAll = true;
      for (final String name : ComponentRegistry.getUploaderNames()) {
        // &= evaluates isDone for every uploader even after one has returned false.
        sentAll &= UploadService.isDone(name, sessionPath);
      }
      if (sentAll) {
        final String path = sessionPath + File.separator + ".sent";
        BufferedWriter writer = null;
        try {
          writer = new BufferedWriter(new FileWriter(path));
          writer.write("sent");
        } catch (final FileNotFoundException e1) {
          ErrorLogger.logException("UploadService", e1);
        } catch (final IOException e1) {
          ErrorLogger.logException("UploadService", e1);
        } finally {
          if (writer != null) {
            try {
              writer.close();
            } catch (final IOException e) {
              ErrorLogger.logException("UploadService", e);
            }
          }
        }
      }
    }
  }

  /**
   * isUploading.
   * 
   * @return Indication if a upload is running already
   */
  public static boolean isUploading() {
    // Any state other than -1 and 99 counts as running; 0 is the value onHandleIntent sets.
    return (uploadState != -1) && (uploadState != 99);
  }

  /**
   * countSessions.
   * 
   * @return number of sessions available for upload
   */
  public static int countSessions() {
    // Scans the sessions directory again on each call.
    return UploadService.findUnsentSessions().size();
  }

  private String formatMessage(final String msg) {
    // With prefix "(ftp) - ", "Upload Successful" becomes "(ftp) - Upload Successful\n".
    return this.logPrefix + msg + "\n";
  }

  private static String markerPath(final String sessionPath, final String modName) {
    // For "/data/s1" and "ftp" this gives "/data/s1/.ftp", a hidden file per uploader inside the
    // session.
    return sessionPath + File.separator + "." + modName;
  }

  private static void deleteSentSessions(final ArrayList<String> sentSessionList) {
    // Deletes the contents and then the directory of each session holding both ".sent" and
    // ".autoDelete"; entries that are not directories are skipped. An exception stops the scan of
    // the remaining sessions and is logged.
    boolean deleteGUISession = false;
    try {
      for (final String sessionPath : sentSessionList) {
        final File session = new File(sessionPath);
        if (!session.isDirectory()) {
          continue;
        }
        final File marker = new File(session, ".sent");
        final File markerAuto = new File(session, ".autoDelete");
        if (marker.exists() && markerAuto.exists()) {
          FileUtils2.deleteContents(session.getAbsolutePath());
          session.delete();
          if (MPMLibrary.getGuiCallback() != null) {
            try {
              MPMLibrary.getGuiCallback();
              session.getAbsolutePath();
            } catch (final Exception err) {
              ErrorLogger.logWarning("UploadService", "Error from GUI isGUISession code");
            }
          }
          deleteGUISession = true;
        }
      }
    } catch (final Exception err) {
      ErrorLogger.logException("UploadService", err);
    }

    if (deleteGUISession && (MPMLibrary.getGuiCallback() != null)) {
      MPMLibrary.getGuiCallback();
    }
  }

  // True when the session has no marker for this uploader, or the marker is empty or "done"
  private static boolean isDone(final String name, final String sessionPath) {
    final File markFile = new File(UploadService.markerPath(sessionPath, name));
    if (markFile.exists()) {
      BufferedReader reader = null;
      try {
        reader =
            new BufferedReader(new InputStreamReader(new FileInputStream(markFile), "UTF-8"));
        // Only the first line counts: "upload" or any other text means pending. If reading fails
        // the error is logged and the method falls through to return true.
        final String line = reader.readLine();
        if ((line == null) || line.contentEquals("done")) {
          return true;
        }
        return false;
      } catch (final IOException e) {
        ErrorLogger.logException("UploadService", e);
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (final IOException e) {
            ErrorLogger.logException("UploadService", e);
          }
        }
      }
    }
    return true;
  }

  private String uploadAll() {
    // Runs uploadSessions once per registered uploader over the same sessionPaths and joins their
    // results. Settings keyed by the uploader's name are applied as parameters first, then the
    // context, preferences and Wi-Fi-only flag (default true). Only after every uploader has run
    // are sessions marked sent and then deleted; deleteSentSessions relies on the ".sent" markers
    // written just before it.
    String response = "";
    this.broadcastState(98);
    for (final String name : ComponentRegistry.getUploaderNames()) {
      UploadService.currentUploaderName = name;
      final IUploader uploader = ComponentRegistry.getUploader(UploadService.currentUploaderName);
      final HashMap<String, HashMap<String, String>> settings =
          ComponentRegistry.getSettings(1);
      if ((uploader != null) && settings.containsKey(UploadService.currentUploaderName)) {
        final HashMap<String, String> params =
            settings.get(UploadService.currentUploaderName);
        for (final String key : params.keySet()) {
          uploader.setParameter(key, params.get(key));
        }
      }
      String uploadResponse;
      if (uploader == null) {
        // This text is added without prefix or newline and is not written to UploadLog.
        uploadResponse = "Uploader not found";
      } else {
        uploader.setContext(UploadService.instance);
        uploader.setPreferences(UploadService.preferences);
        uploader.setUseWifiOnly(UploadService.preferences.getBoolean("prefWifiOnly", true));
        uploadResponse = this.uploadSessions(uploader, this.sessionPaths);
        // Only non-empty results are appended to UploadLog.
        if (uploadResponse.length() != 0) {
          this.getApplicationContext();
          UploadLog.write(uploadResponse);
        }
      }
      response += uploadResponse;
    }
    UploadService.markSent(this.sessionPaths);

    this.getApplicationContext();
    UploadService.deleteSentSessions(this.sessionPaths);

    return response;
  }

  private static ArrayList<String> findUnsentSessions() {
    // Lists session directories under the "sessions" path that contain a file whose name includes
    // "uploader" in any letter case and that have no ".sent" marker. The inner loop stops at the
    // first such file, so each directory is added at most once. A missing or unreadable directory
    // gives an empty list; an exception is logged and the sessions found so far are returned.
    final ArrayList<String> sessions = new ArrayList<String>();
    final String[] sessionDirs = {MPMLibrary.getInstance().getPath("sessions")};
    try {
      for (final String dir : sessionDirs) {
        final File saveDir = new File(dir);
        final File[] sesDirs = saveDir.listFiles();
        if (sesDirs != null) {
          for (final File sesDir : sesDirs) {
            if (sesDir.isDirectory()) {
              final File[] files = sesDir.listFiles();
              if (files != null) {
                for (final File file : files) {
                  if (file.getName().toLowerCase().contains("uploader")) {
                    final File marker = new File(sesDir, ".sent");
                    if (!marker.exists()) {
                      sessions.add(sesDir.getAbsolutePath());
                    }
                    break;
                  }
                }
              }
            }
          }
        }
      }
    } catch (final Exception err) {
      ErrorLogger.logException("UploadService", err);
    }
    return sessions;
  }

  @Override
  public IBinder onBind(final Intent intent) {
    // Binding is not supported; the service is only started with intents.
    return null;
  }

  /**
   * onCreate.
   * 
   * @see android.app.IntentService#onCreate()
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs before onHandleIntent, so the static instance and preferences that uploadAll
    // passes to uploaders are set by then.
    UploadService.instance = this;
    UploadService.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    ComponentRegistry.load();
  }

  /**
   * onDestroy.
   * 
   * @see android.app.IntentService#onDestroy()
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unless a GUI upload task is still running, the state is reset so that the next service start
    // is not seen as a run already in progress.
    if ((this.uploadTask == null)
        || (this.uploadTask.getStatus() == AsyncTask.Status.FINISHED)) {
      UploadService.uploadState = -1;
    }
  }

  /**
   * onHandleIntent
   * 
   * This code will execute whenever an upload is requirested, or a scheduled alarm goes off. This
   * means that if there are not defined uploaders, or if every session has already been uploaded,
   * this routine will gracefully short-circuit.
   * 
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
    // The lock is an interned string literal, so it is shared with any code synchronizing on the
    // same literal. Steps: make sure the library is initialized, apply storage preferences,
    // register the library's connection settings when that connection is available, and stop early
    // if uploads are not allowed or a run is active.
    synchronized ("UploadService") {
      if (!MPMLibrary.isInitialized()) {
        MPMLibrary.initialize(this.getApplicationContext(), true);
      }
      // If initialization fails the intent is dropped and uploadState stays as it was.
      if (MPMLibrary.isInitialized()) {
        MPMLibrary.getInstance().setLocalStorage(
            UploadService.preferences.getBoolean("prefLocalStorage", true));
        // prefMaxStoragePerc is stored as a string, defaulting to "10"; a non-numeric value throws
        // NumberFormatException here.
        MPMLibrary.getInstance().setMaxStoragePercent(
            Integer.parseInt(UploadService.preferences.getString("prefMaxStoragePerc",
                Integer.toString(10))));

        final ConnectionSettings mpmLibraryOptions =
            MPMLibrary.getConnectionSettings();
        if ((mpmLibraryOptions != null) && MPMLibrary.isConnectionAvailable(mpmLibraryOptions.id)) {
          ConnectionRegistry.register(mpmLibraryOptions.id, mpmLibraryOptions);
        }
        // Returning here leaves uploadState unchanged.
        if (!MPMLibrary.isUploadAllowed(this.getApplicationContext())) {
          return;
        }
        // A request arriving while a run is active stops the service and is dropped, not queued.
        if (UploadService.isUploading()) {
          this.stopSelf();
          return;
        }
        // Set before any work so later requests see a run in progress; on the inline path
        // onDestroy resets it to -1 afterwards, since uploadTask is null there.
        UploadService.uploadState = 0;
        final Bundle extras = intent.getExtras();

        this.sessionPaths = UploadService.findUnsentSessions();
        if (extras != null) {
          final String tmpPath = extras.getString("sessionpath");
          // Any "sessionpath" other than "all_unsent" replaces the list with that single absolute
          // path, whether or not it was already sent.
          if ((tmpPath != null) && !tmpPath.equals("all_unsent")) {
            final File tmpDir = new File(tmpPath);
            this.sessionPaths = new ArrayList<String>();
            this.sessionPaths.add(tmpDir.getAbsolutePath());
            tmpDir.getAbsolutePath();
          }
        }
        this.zipPath =
            MPMLibrary.getInstance().getWorkDirectory(UploadService.this) + "/kratos_upload_sessions.zip";
        // GUI requests run on an AsyncTask so onHandleIntent returns at once; a main-thread
        // Handler cancels the task if it is still running after 300 * 1000 ms, five minutes.
        // cancel(true) interrupts the task's thread, and AsyncTask then calls onCancelled instead
        // of onPostExecute.
        if (intent.getBooleanExtra("UPLOAD_FROM_GUI_EXTRA", false)) {
          final UploadTask task = new UploadTask();
          this.uploadTask = task;
          task.execute(this);
          final Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
              }
            }
          }, 300 * 1000);

        } else {
          // Alarm and other requests upload inline on the service worker thread, then broadcast 5
          // and -1.
          this.uploadAll();
          this.broadcastState(5);
          this.broadcastState(-1);
          this.stopSelf();
        }
      }
    }
  }

  // Runs the upload in the background; cancelled by a timeout when it hangs
  private final class UploadTask extends AsyncTask<Context, Integer, String> {

    /**
     * execute(this) in onHandleIntent passes one Context, so the error branch runs only when
     * execute gets no arguments; its text is logged and returned.
     */
    private String runUpload(final Context... context) {
      if (context.length > 0) {
        return UploadService.this.uploadAll();
      } else {
        final String error = "ERROR: missing context";
        UploadService.this.getApplicationContext();
        UploadLog.write(error);
        return error;
      }
    }

    @Override
    protected String doInBackground(final Context... context) {
      return this.runUpload(context);
    }

    /**
     * Runs on the main thread after a normal finish: resets uploadState to -1 so isUploading is
     * false, broadcasts 5 and -1, and stops the service.
     */
    @Override
    protected void onPostExecute(final String result) {
      UploadService.uploadState = -1;
      UploadService.this.broadcastState(5);
      UploadService.this.broadcastState(-1);
      UploadService.this.stopSelf();
    }

    /**
     * After a timeout cancel: logs it, sets state 99, which isUploading treats as idle, broadcasts
     * it, deletes the zip and stops the service.
     */
    @Override
    protected void onCancelled(final String result) {
      super.onCancelled();
      // Cancel log
      UploadService.this.getApplicationContext();
      UploadLog.write("Upload hanged and was Cancelled");

      // Cancel broadcasting
      UploadService.uploadState = 99;
      UploadService.this.broadcastState(99);
      final Intent intent = new Intent("com.intel.custom.intent.action.UPLOAD_UPDATE");
      final Bundle b = new Bundle();
      b.putInt("state", UploadService.uploadState);
      intent.putExtras(b);
      UploadService.this.getApplicationContext().sendBroadcast(intent);
      try {
        new File(UploadService.this.zipPath).delete();
      } catch (final Exception e) {
        ErrorLogger.logException("UploadService", e);
      }
      UploadService.this.stopSelf();
    }
  }

  /**
   * Hands out the sessions of one list that are not yet done for one uploader, one session per
   * nextBatch call.
   */
  private final class SessionBatch {
    ArrayList<String> sessions = null;
    IUploader uploader = null;
    /**
     * Position from which hasPending and nextBatch start scanning; raised by one for each session
     * returned.
     */
    int index = 0;

    SessionBatch(final IUploader uploader, final ArrayList<String> sessions) {
      this.uploader = uploader;
      this.sessions = sessions;
    }

    final boolean hasPending() {
      // A session with no marker for this uploader counts as done, so only sessions whose marker
      // holds something other than "done", such as the "upload" written by markForUpload, are
      // pending.
      for (int i = this.index; i < this.sessions.size(); i++) {
        if (!UploadService.isDone(this.uploader.getName(), this.sessions.get(i))) {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns a one-element array while a pending session remains at or after index, otherwise an
     * empty one; the break stops at the first find, and FileUtils2.prepareSession is called on it
     * before it is zipped.
     */
    final String[] nextBatch() {
      final ArrayList<String> batch = new ArrayList<String>();
      for (int i = this.index; i < this.sessions.size(); i++) {
        final String session = this.sessions.get(i);
        if (!UploadService.isDone(this.uploader.getName(), session)) {
          batch.add(session);
          FileUtils2.prepareSession(session);
          this.index++;
          break;
        }
      }
      return batch.toArray(new String[batch.size()]);
    }
  }
}
