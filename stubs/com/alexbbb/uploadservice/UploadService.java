/*
 * Stand-in for the changed fork of the android-upload-service library, which no registry here
 * serves: a working replacement with the members the app calls. The service sends each
 * request's file as a multipart POST with its parameters and the key as Basic auth, shows the
 * request's notification and broadcasts progress, completion and errors on
 * NAMESPACE + ".uploadservice.broadcast.status".
 */
package com.alexbbb.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadService extends Service {

    public static String NAMESPACE = "com.alexbbb";
    public static String appVersion;
    /** Pairs (upload id, ...) of the uploads the app handed over; each leaves it when it ends. */
    @SuppressWarnings("rawtypes")
    public static List in_progress_uploads_pairs;
    /** (upload id, HTTP code) of every upload the server refused with a non-2xx code. */
    public static List<Pair<String, Integer>> bad_request_pairs = new ArrayList<>();

    static final String UPLOAD_ID = "id", STATUS = "status", PROGRESS = "progress",
            SERVER_RESPONSE_CODE = "serverResponseCode", SERVER_RESPONSE_MESSAGE = "serverResponseMessage",
            ERROR_EXCEPTION = "errorException";
    static final int STATUS_IN_PROGRESS = 1, STATUS_COMPLETED = 2, STATUS_ERROR = 3;
    private static final String CHANNEL = "uploads";
    private static final String BOUNDARY = "----UploadServiceBoundary";

    private int running;

    public static String getActionBroadcast() {
        return NAMESPACE + ".uploadservice.broadcast.status";
    }

    public static void startUpload(UploadRequest request) {
        request.context.startService(request.toIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null)
            return START_NOT_STICKY;
        running++;
        new Thread(() -> {
            upload(intent);
            synchronized (UploadService.this) {
                if (--running == 0)
                    stopSelf();
            }
        }, "UploadService").start();
        return START_NOT_STICKY;
    }

    private void upload(Intent request) {
        String uploadId = request.getStringExtra(UPLOAD_ID);
        NotificationCompat.Builder notification = notification(request);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = request.getIntExtra("notificationId", 0);
        manager.notify(notificationId, notification.build());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getStringExtra("url")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            String auth = request.getStringExtra("authKey") + ":";
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
            connection.setRequestProperty("User-Agent", "UploadService/" + appVersion + " " + System.getProperty("http.agent"));

            StringBuilder head = new StringBuilder();
            ArrayList<String> parameters = request.getStringArrayListExtra("parameters");
            for (int i = 0; parameters != null && i + 1 < parameters.size(); i += 2) {
                head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(parameters.get(i)).append("\"\r\n\r\n").append(parameters.get(i + 1)).append("\r\n");
            }
            head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(request.getStringExtra("paramName")).append("\"; filename=\"")
                    .append(request.getStringExtra("fileName")).append("\"\r\nContent-Type: ")
                    .append(request.getStringExtra("contentType")).append("\r\n\r\n");
            byte[] headBytes = head.toString().getBytes("UTF-8");
            byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
            File file = new File(request.getStringExtra("filePath"));
            long total = headBytes.length + file.length() + tailBytes.length;
            connection.setFixedLengthStreamingMode(total);

            int lastPercent = -1;
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(headBytes);
                long sent = headBytes.length;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    int percent = (int) (sent * 100 / total);
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        broadcastProgress(uploadId, percent);
                        manager.notify(notificationId, notification.setProgress(100, percent, false).build());
                    }
                }
                out.write(tailBytes);
            }
            broadcastProgress(uploadId, 100);
            int code = connection.getResponseCode();
            String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (code < 200 || code > 299)
                bad_request_pairs.add(new Pair<>(uploadId, code));
            notification.setProgress(0, 0, false).setOngoing(false)
                    .setSmallIcon(request.getIntExtra("completedIcon", 0))
                    .setContentText(code >= 200 && code <= 299 ? request.getStringExtra("completed") : request.getStringExtra("error"));
            manager.notify(notificationId, notification.build());
            Intent completed = broadcast(uploadId, STATUS_COMPLETED)
                    .putExtra(SERVER_RESPONSE_CODE, code).putExtra(SERVER_RESPONSE_MESSAGE, body);
            sendBroadcast(completed);
        } catch (Exception e) {
            notification.setProgress(0, 0, false).setOngoing(false).setContentText(request.getStringExtra("error"));
            manager.notify(notificationId, notification.build());
            sendBroadcast(broadcast(uploadId, STATUS_ERROR).putExtra(ERROR_EXCEPTION, e));
        }
        List<?> inProgress = in_progress_uploads_pairs;
        if (inProgress != null)
            inProgress.removeIf(pair -> pair instanceof Pair && uploadId.equals(((Pair<?, ?>) pair).first));
    }

    private NotificationCompat.Builder notification(Intent request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Uploads", NotificationManager.IMPORTANCE_LOW));
        }
        // A tap asks the app to open its uploads screen.
        Intent open = new Intent(NAMESPACE + ".action.OPEN_WELRALIN_UPLOADS").setPackage(getPackageName());
        PendingIntent tap = PendingIntent.getBroadcast(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(request.getIntExtra("icon", 0))
                .setContentTitle(request.getStringExtra("title"))
                .setContentText(request.getStringExtra("inProgress"))
                .setContentIntent(tap)
                .setAutoCancel(request.getBooleanExtra("autoClear", false))
                .setOngoing(true)
                .setProgress(100, 0, false);
    }

    private Intent broadcast(String uploadId, int status) {
        return new Intent(getActionBroadcast()).setPackage(getPackageName())
                .putExtra(UPLOAD_ID, uploadId).putExtra(STATUS, status);
    }

    private void broadcastProgress(String uploadId, int percent) {
        sendBroadcast(broadcast(uploadId, STATUS_IN_PROGRESS).putExtra(PROGRESS, percent));
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
