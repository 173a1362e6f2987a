package com.solriro.compliance;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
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

    @Override
    public void onCreate() {
        // getInstance returns null until this line has run.
        instance = this;
        // Replaces the default handler for every thread. The previous handler is neither kept nor
        // called, so this handler ends the process only through the dialog's Exit button.
        Thread.setDefaultUncaughtExceptionHandler(new ReportHelper(this));
    }

    public static ComplianceApp getInstance() {
        return instance;
    }

    //handle crashes
    protected class ReportHelper implements Thread.UncaughtExceptionHandler {
        private Throwable exception;
        private Context context;
        private final AlertDialog dialog;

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
            });
            this.dialog = builder.create();
       }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter wr = new StringWriter();
            PrintWriter pw = new PrintWriter(wr);
            ex.printStackTrace(pw);
            // Only the latest exception is kept. The Report button logs whatever is stored here
            // when it is pressed.
            exception = ex;
            showToastInThread("OOPS!");

            String s = wr.toString();
            LogsUtil.log.exception(this, "uncaught exception occured", ex);
            System.out.println(s);
        }

        public void showToastInThread(final String str) {
            // A fresh thread is used because Toast and Dialog need a thread with a Looper.
            // Looper.loop blocks, keeping this thread alive to serve them.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, "OOPS! Application crashed", Toast.LENGTH_SHORT).show();

                    // Skips a second show when another crash arrives while the dialog is still up.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    Looper.loop();
                }
            }.start();
        }

    }
}
