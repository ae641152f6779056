/*
 * Exposes a debug controller that turns an updatePlaceContextModel request into an immediately
 * scheduled job, then runs that job on a worker thread and logs the places it returns. On the main
 * thread, the controller packs the file paths and location strings into an UpdatePlaceContextModel
 * and serializes it to a string. It stores that string in the job extras under "args", with the
 * job name under "name". onStartJob maps the name to a job class, deserializes the args into it
 * and delegates to it. WorkerThreadDebugJob runs the body off the main thread, logs any exception
 * and then reports the job finished. Intents are relayed to S3NativeBufferService.
 */
package com.velnenor.aa.s3lib.task;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3NativeBufferService;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.SerializableUtils;
import com.velnenor.aa.s3lib.i.IDebugUtils;
import com.velnenor.aa.s3lib.scf.ScfLocation;
import com.velnenor.aa.s3lib.scf.ScfPlaceInfo;
import com.velnenor.aa.s3lib.scf.ScfWrap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugUtilsTask extends S3Task {
    /**
     * The constructor is private, so this factory is the way instances are created.
     */
    public static class Factory extends S3Task.Factory {
        @Override
        protected S3Task createTask(final Context context) {
            return new DebugUtilsTask();
        }
    }

    /**
     * Serializable so that a job's arguments can travel as a string inside the PersistableBundle
     * extras.
     */
    private interface DebugJob extends Serializable {
        boolean onStartJob(final Adapter adapter, final JobParameters params);
    }

    private class Controller extends IDebugUtils.Controller {
        final String clientTask;

        Controller(final String clientTask) {
            this.clientTask = clientTask;
        }

        @Override
        public void updatePlaceContextModel(final File modelFile, final File workDir,
                final Collection<String> locationList) {
            // The file and collection arguments are read when this runnable runs on the main
            // thread, not when the method is called.
            this.getAdapter().runOnMainThread(null, new S3Task.RunOnMainThread() {
                @Override
                public void run(S3Task.Adapter adapter, S3Task task) throws IOException {
                    UpdatePlaceContextModel value = new UpdatePlaceContextModel();
                    value.modelFile = modelFile.getAbsolutePath();
                    value.workDir = workDir.getAbsolutePath();
                    // Copied into an ArrayList so the field holds a serializable list whatever
                    // collection the caller passed.
                    value.locationList = new ArrayList<>(locationList);
                    PersistableBundle extras = new PersistableBundle();
                    // This name must match a case in onStartJob's switch, or the job is declined
                    // there.
                    extras.putString("name", "updatePlaceContextModel");
                    extras.putString("args", SerializableUtils.serializableToString(value));
                    JobInfo.Builder builder = adapter.buildImmediateJob();
                    adapter.schedule(builder.setExtras(extras).build());
                }
            });
        }
    }

    private static abstract class WorkerThreadDebugJob implements DebugJob {

        @Override
        public final boolean onStartJob(final Adapter adapter, final JobParameters params) {
            // The body runs on a new single-thread executor, and onStartJob returns true while
            // that work is still running.
            Executors.newSingleThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        WorkerThreadDebugJob.this.run(adapter, params);
                    }
                    catch(Exception e) {
                        adapter.log(LogLevel.Error, "Exception raised", e);
                    }
                    finally {
                        // In finally, so finished is called even when run throws, and the
                        // exception is only logged.
                        adapter.finished(params, false);
                    }
                }
            });
            return true;
        }

        protected abstract void run(final Adapter adapter, final JobParameters params)
                throws JSONException;
    }

    private static class UpdatePlaceContextModel extends WorkerThreadDebugJob {
        /**
         * Absolute paths, turned back into File objects in run.
         */
        private String modelFile;
        private String workDir;
        /**
         * Each entry holds six comma-separated fields: long, int, three doubles, int. For example,
         * "1000,1,35.0,139.0,10.0,2" becomes ScfLocation(1000L, 1, 35.0, 139.0, 10.0, 2). A short
         * or malformed entry throws, and the worker wrapper logs the exception.
         */
        private List<String> locationList;

        @Override
        protected void run(final Adapter adapter, final JobParameters params) throws JSONException {
            List<ScfLocation> locations = new ArrayList<>();
            for(String l : this.locationList) {
                String[] val = l.split(",");
                locations.add(new ScfLocation(
                        Long.parseLong(val[0]),
                        Integer.parseInt(val[1]),
                        Double.parseDouble(val[2]),
                        Double.parseDouble(val[3]),
                        Double.parseDouble(val[4]),
                        Integer.parseInt(val[5])));
            }
            // Sorted by timestamp before the model update, so the order of the input strings does
            // not matter.
            Collections.sort(locations, ScfLocation.compareByTimestamp);
            List<ScfPlaceInfo> places = ScfWrap.i(
                    adapter.getContext()).updatePlaceContextModelDirect(adapter,
                    new S3NativeBufferService.NativeTaskHandler(adapter),
                    new File(this.modelFile), new File(this.workDir), locations);
            // A null result is logged at Info level, not treated as an error.
            if(places == null) {
                adapter.log(LogLevel.Info, "updatePlaceContextModelDirect: returns null");
            }
            else {
                JSONArray placeArray = new JSONArray();
                for(ScfPlaceInfo pi : places) {
                    // Each place is added as its JSON text string, not as a nested object, so the
                    // log shows escaped JSON strings.
                    placeArray.put(pi.toJson().toString());
                }
                JSONObject result = new JSONObject().put("places", placeArray);
                adapter.log(LogLevel.Info,
                        "updatePlaceContextModelDirect: returns " + result.toString());
            }
        }
    }

    @Override
    protected <T extends S3Task.Controller> T getController(Adapter adapter, Class<T> clazz,
                String clientTask) {
        // Accepts IDebugUtils.Controller itself or any supertype it can be assigned to. Any other
        // class throws IllegalArgumentException.
        if(!clazz.isAssignableFrom(IDebugUtils.Controller.class)) {
            throw new IllegalArgumentException();
        }
        return clazz.cast(new Controller(clientTask));
    }

    @Override
    protected Intent onIntent(Adapter adapter, Intent intent) {
        S3NativeBufferService.relayIntent(adapter, intent);
        return null;
    }

    @Override
    protected boolean onStartJob(Adapter adapter, JobParameters params)
            throws IOException, ClassNotFoundException {
        // A job without a name is declined with false.
        String name = params.getExtras().getString("name");
        if(name == null)
        {
            return false;
        }
        Class<? extends DebugJob> clazz;
        switch(name)
        {
        case "updatePlaceContextModel":
           clazz = UpdatePlaceContextModel.class;
           break;
        default:
            return false;
        }

        // Missing args default to an empty string, which is passed on unchanged.
        String serializedParams = params.getExtras().getString("args", "");
        // The class chosen from the name decides which job type the args are deserialized into.
        DebugJob value = SerializableUtils.stringToSerializable(clazz, serializedParams);
        return value.onStartJob(adapter, params);
    }

    @Override
    protected Class<?> requiredInterface(Adapter adapter,
            Class<? extends S3Task.Controller> controllerClass) {
        // The same interface is returned whatever controller class is asked for.
        return IDebugUtils.class;
    }

    private DebugUtilsTask() {
    }
}
