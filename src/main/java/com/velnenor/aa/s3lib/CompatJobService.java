/*
 * Queues Intents as work for a JobService on both sides of Android O. enqueue adds an Intent. The
 * subclass's job then calls dequeueWork repeatedly, and completeWork for each item it finishes,
 * until dequeueWork returns null. On O and later the platform's JobWorkItem queue holds the work.
 * Before O, each Intent is serialized into a row of a per-class SQLite table keyed by job id and
 * enqueue time, and a persisted job is scheduled to drain it.
 */
package com.velnenor.aa.s3lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/*package*/ abstract class CompatJobService extends JobService {

  /*package*/ CompatJobService() {
  }

  /**
   * Adds intent as one work item for job jobId, run by service class s. Throws
   * IllegalStateException when no JobScheduler exists, when the platform rejects the work, or when
   * the database insert fails.
   */
  @SuppressLint("NewApi")
  /*package*/ static void enqueue(final Context context, final Class<?> s, final int jobId, final Intent intent) {
    final JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null) throw new IllegalStateException();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Zero minimum latency with a 5000 ms override deadline lets the job start at once, and it
      // runs within about five seconds even if other conditions are unmet.
      final JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, s))
          .setMinimumLatency(0)
          .setOverrideDeadline(5000)
          .build();
      // JobScheduler.enqueue returns RESULT_SUCCESS, which is 1, when the work was accepted.
      if (1 != jobScheduler.enqueue(jobInfo, new JobWorkItem(intent))) throw new IllegalStateException();
    } else {
      // Before O, JobScheduler has no work queue, so the Intent is flattened to a string and kept
      // in this class's own database.
      final String payload = ParcelUtils.parcelableToString(intent);
      final Db db = new Db(context, s);
      try (final SQLiteDatabase database = db.getWritableDatabase()) {
        // The enqueue time in milliseconds, together with jobId, forms the row's primary key and
        // also sets its queue order.
        long enqueueTime = System.currentTimeMillis();
        database.beginTransaction();
        try {
          // On a key conflict, retry with the next millisecond.
          while (true) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("job_id", jobId);
            contentValues.put("enqueue_time", enqueueTime);
            contentValues.put("state", STATE_NOT_STARTED);
            contentValues.put("payload", payload);
            final long insertWithOnConflict = database.insertWithOnConflict(ENQUEUED_INTENT_TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            // With CONFLICT_IGNORE, an existing (job_id, enqueue_time) pair makes
            // insertWithOnConflict return -1 instead of throwing.
            if (-1 == insertWithOnConflict) {
              Utils.log("unknown", LogLevel.Trace, "CompatJobService: conflict detected during processing jobId = " + jobId + ", action = " + intent.getAction());
            } else {
              break;
            }
            // Example: two Intents enqueued in the same millisecond 1000 are stored at 1000 and
            // 1001, keeping their call order.
            enqueueTime += 1;
          }
          database.setTransactionSuccessful();
        } catch (Exception e) {
          // The transaction is never marked successful on this path, so endTransaction rolls the
          // insert back.
          throw new IllegalStateException(e);
        } finally {
          database.endTransaction();
        }
        Utils.log("unknown", LogLevel.Trace, "CompatJobService: enqueue jobId = " + jobId + ", action = " + intent.getAction());
        // The job is scheduled only after the row is committed. It is persisted so it survives a
        // device reboot.
        final JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, s))
            .setMinimumLatency(0)
            .setOverrideDeadline(5000)
            .setPersisted(true)
            .build();
        // Scheduling again with the same jobId replaces any pending job with that id, while the
        // queued rows are kept.
        jobScheduler.schedule(jobInfo);
      }
    }
  }

  /**
   * Checks for any row of the job, whether started or not. Only when none is left does it call
   * jobFinished without a reschedule and return true, so a row that was dequeued but never
   * completed keeps the job open.
   */
  private boolean finishJobIfNoWorkRemains(final SQLiteDatabase database, final JobParameters parameters) {
    try (final Cursor cursor = queryIntent(database, parameters.getJobId(), false)) {
      if (cursor == null || 0 == cursor.getCount()) {
        log(LogLevel.Trace, "CompatJobService: finish jobId = " + parameters.getJobId());
        updateJobState(database, parameters.getJobId(), STATE_NOT_STARTED);
        jobFinished(parameters, false);
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Subclasses route this class's trace messages to their own logging.
   */
  protected abstract void log(LogLevel logLevel, String message);

  protected abstract void log(LogLevel logLevel, String message, Throwable throwable);

  // Job state is not recorded.
  private static void updateJobState(final SQLiteDatabase database, final int jobId, final int state) {
  }

  /**
   * Opens the service's database on first use. It shares the instance lock with onDestroy, so
   * creating and closing the helper cannot interleave.
   */
  private synchronized Db getDb() {
    if (db == null) db = new Db(getApplicationContext(), getClass());
    return db;
  }

  /**
   * Marks one dequeued item as done and returns whether the job still has work. On O it hands the
   * item back to the platform and returns true. Before O it deletes the item's row and finishes
   * the job when no rows remain.
   */
  @SuppressLint("NewApi")
  /*package*/ boolean completeWork(final JobWorkItemCompat jobWork) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final JobWorkItemCompatO jobWorkItemCompatO = (JobWorkItemCompatO) jobWork;
      jobWorkItemCompatO.parameters.completeWork(jobWorkItemCompatO.workItem);
      return true;
    } else {
      final JobWorkItemCompatN jobWorkItemCompatN = (JobWorkItemCompatN) jobWork;
      final SQLiteDatabase database = getDb().getWritableDatabase();
      database.beginTransaction();
      try {
        // The row is found by job id plus the enqueue time recorded when it was dequeued.
        database.delete(ENQUEUED_INTENT_TABLE_NAME, "job_id = ? and enqueue_time = ?", new String[] {jobWorkItemCompatN.parameters.getJobId() + "", jobWorkItemCompatN.enqueueTime + ""});
        // The delete and the emptiness check run in one transaction, so a failure rolls both back.
        final boolean hasMoreWork = !finishJobIfNoWorkRemains(database, jobWorkItemCompatN.parameters);
        database.setTransactionSuccessful();
        return hasMoreWork;
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * Returns the next work item, or null when none is waiting. Before O it takes the oldest
   * not-started row, marks it started so later calls skip it, and returns its parsed Intent. When
   * no such row exists, it finishes the job if no rows at all remain.
   */
  @SuppressLint("NewApi")
  /*package*/ JobWorkItemCompat dequeueWork(final JobParameters params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final JobWorkItem jobWorkItem = params.dequeueWork();
      if (jobWorkItem == null) return null;

      return new JobWorkItemCompatO(params, jobWorkItem);
    } else {
      final SQLiteDatabase database = getDb().getWritableDatabase();
      database.beginTransaction();
      try {
        try (final Cursor cursor = queryIntent(database, params.getJobId(), true)) {
          if (cursor == null || 0 == cursor.getCount()) {
            finishJobIfNoWorkRemains(database, params);
            database.setTransactionSuccessful();
            return null;
          }
          cursor.moveToFirst();
          // queryIntent selects enqueue_time and then payload, so column 0 is the time and column
          // 1 the serialized Intent.
          long enqueueTime = cursor.getLong(0);
          final String payload = cursor.getString(1);
          log(LogLevel.Trace, "CompatJobService: dequeued jobId = " + params.getJobId() + ", enqueue_time = " + enqueueTime);
          final ContentValues contentValues = new ContentValues();
          contentValues.put("state", STATE_STARTED);
          database.update(ENQUEUED_INTENT_TABLE_NAME, contentValues, "job_id = ? and enqueue_time = ?", new String[] {params.getJobId() + "", enqueueTime + ""});
          // Parsing happens before the transaction is marked successful; a bad payload throws and
          // rolls the state update back.
          final Intent intent = ParcelUtils.stringToParcelable(Intent.class, payload);
          database.setTransactionSuccessful();
          return new JobWorkItemCompatN(params, enqueueTime, intent);
        }
      } catch (Exception e) {
        throw new IllegalArgumentException(e);
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * Closes the lazily opened database, and a later getDb call reopens it.
   */
  @Override
  public synchronized void onDestroy() {
    if (db != null) {
      db.close();
      db = null;
    }
    super.onDestroy();
  }

  /**
   * On O and later there is nothing to do here.
   */
  @SuppressLint("NewApi")
  /*package*/ void onStartQueueJob(final JobParameters params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    } else {
      log(LogLevel.Trace, "CompatJobService: start jobId = " + params.getJobId());
      updateJobState(getDb().getWritableDatabase(), params.getJobId(), STATE_STARTED);
    }
  }

  @SuppressLint("NewApi")
  /*package*/ void onStopQueueJob(final JobParameters params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    } else {
      log(LogLevel.Trace, "CompatJobService: stop jobId = " + params.getJobId());
      updateJobState(getDb().getWritableDatabase(), params.getJobId(), STATE_NOT_STARTED);
    }
  }

  /**
   * Returns at most one row, the job's oldest by enqueue time. With notStartedOnly it also
   * requires the state to be STATE_NOT_STARTED.
   */
  private static Cursor queryIntent(final SQLiteDatabase database, final int jobId, final boolean notStartedOnly) {
    return database.query(ENQUEUED_INTENT_TABLE_NAME, new String[]{"enqueue_time", "payload"}, "job_id = ?" + (notStartedOnly ? " and " + ENQUEUED_INTENT_TABLE_NAME_STATE + " = " + STATE_NOT_STARTED : ""),
        new String[]{jobId + ""}, null, null, "enqueue_time asc", "1");
  }

  private Db db;

  /**
   * Pauses 100 ms between attempts to open a locked database. An interrupt only ends the pause
   * early.
   */
  private static void shortWait() {
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
    }
  }

  /**
   * One SQLite file per service class, named "s3_" plus the class's full name plus ".db", holding
   * the queued Intents.
   */
  private static class Db extends SQLiteOpenHelper {
    Db(Context context, Class<?> s) {
      super(context, "s3_" + s.getName() + ".db", null, 1);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
      return getWritableDatabase();
    }

    /**
     * Retries every 100 ms for as long as the database is locked, so the caller blocks until it
     * opens. Other errors propagate.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
      while (true) {
        try {
          return super.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
          shortWait();
        }
      }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("create table " + ENQUEUED_INTENT_TABLE_NAME + " ("
          + "job_id integer not null,"
          + "enqueue_time integer not null,"
          + "state integer not null,"
          + "payload text not null,"
          + "primary key(job_id, enqueue_time));");
      db.execSQL("create table " + JOB_STATE_TABLE_NAME + " ("
          + "job_id integer primary key,"
          + "update_time integer not null,"
          + "state integer not null);");
    }

    /**
     * A schema version change drops both tables and recreates them, discarding any queued Intents.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("drop table " + ENQUEUED_INTENT_TABLE_NAME + ";");
      db.execSQL("drop table " + JOB_STATE_TABLE_NAME + ";");
      onCreate(db);
    }
  }

  /**
   * Values of the state column: rows start at 0 and become 1 once dequeued.
   */
  private static final int STATE_NOT_STARTED = 0;
  private static final int STATE_STARTED = 1;
  private static final String ENQUEUED_INTENT_TABLE_NAME = "enqueued_intent";
  private static final String ENQUEUED_INTENT_TABLE_NAME_STATE = "state";
  private static final String JOB_STATE_TABLE_NAME = "job_state";

  interface JobWorkItemCompat {
    Intent getIntent();
  }

  /**
   * Keeps the JobParameters together with the platform item, since completeWork needs both.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private class JobWorkItemCompatO implements JobWorkItemCompat {
    private final JobParameters parameters;
    private final JobWorkItem workItem;

    JobWorkItemCompatO(JobParameters params, JobWorkItem jobWorkItem) {
      this.parameters = params;
      this.workItem = jobWorkItem;
    }

    @Override
    public Intent getIntent() {
      return workItem.getIntent();
    }
  }

  /**
   * Pre-O item. The job id from its parameters plus enqueueTime identifies its table row for
   * deletion.
   */
  private class JobWorkItemCompatN implements JobWorkItemCompat {
    private final JobParameters parameters;
    private final Intent intent;
    private final long enqueueTime;

    JobWorkItemCompatN(JobParameters parameters, long enqueueTime, Intent intent) {
      this.parameters = parameters;
      this.enqueueTime = enqueueTime;
      this.intent = intent;
    }

    @Override
    public Intent getIntent() {
      return intent;
    }
  }
}
