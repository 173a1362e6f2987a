package com.solriro.compliance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.solriro.compliance.common.LogsUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Application subclass that keeps a static reference to itself and installs the crash handler for
 * the whole process.
 */
public class ComplianceApp extends Application {

    private static ComplianceApp instance;
    /**
     * The default handler from before this app's: on Android it reports the crash and ends the process.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        // getInstance returns null until this line has run.
        instance = this;
        // Replaces the default handler for every thread. The previous handler is kept and called
        // once the report dialog closes, so that the process ends.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ReportHelper(this));
        // A dialog needs an activity's window: each resumed activity gets a handler built on it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                Thread.setDefaultUncaughtExceptionHandler(new ReportHelper(activity));
            }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static ComplianceApp getInstance() {
        return instance;
    }

    //handle crashes
    protected class ReportHelper implements Thread.UncaughtExceptionHandler {
        private Throwable exception;
        private Thread crashedThread;
        private Context context;
        private final AlertDialog.Builder builder;
        private AlertDialog dialog;

        public ReportHelper(Context context) {
            this.context = context;
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Application was stopped...")
                    .setPositiveButton("Report to developer about this problem.",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (exception != null) {
                                        LogsUtil.log.exception(this, "crash", exception);
                                    }
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(crashedThread, exception);
                    }
                }
            });
            // The dialog is created on the thread that shows it, whose Looper then serves its
            // buttons even when the main thread has died.
            this.builder = builder;
       }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter wr = new StringWriter();
            PrintWriter pw = new PrintWriter(wr);
            ex.printStackTrace(pw);
            // Only the latest exception is kept. The Report button logs whatever is stored here
            // when it is pressed.
            exception = ex;
            crashedThread = thread;
            showToastInThread("OOPS!");

            String s = wr.toString();
            LogsUtil.log.exception(this, "uncaught exception occured", ex);
            System.out.println(s);
        }

        public void showToastInThread(final String str) {
            // A fresh thread is used because Toast and Dialog need a thread with a Looper.
            // Looper.loop blocks, keeping this thread alive to serve them. A failure on it goes to
            // the default handler rather than back here.
            Thread helper = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, "OOPS! Application crashed", Toast.LENGTH_SHORT).show();

                    // Skips a second show when another crash arrives while the dialog is still up.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = builder.create();
                        dialog.show();
                    }
                    Looper.loop();
                }
            };
            helper.setUncaughtExceptionHandler(defaultHandler);
            helper.start();
        }

    }
}
