package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for RxFFmpeg (io.microshow.rxffmpeg, an Android build of ffmpeg that is not served in a
 * public registry). It runs the same command line with the ffmpeg program of this machine
 * (Debian's, at /usr/bin/ffmpeg; the system property "rxffmpeg.path" names another one) in a
 * background thread and reports progress (percent of the input duration), finish or error on the
 * main thread.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** The command, ready to be subscribed to. */
    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    public static class Command {
        private final String[] command;

        Command(String[] command) {
            this.command = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler main = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(() -> run(subscriber, main), "RxFFmpeg");
            thread.setDaemon(true);
            thread.start();
        }

        private void run(final RxFFmpegSubscriber subscriber, Handler main) {
            List<String> args = new ArrayList<>(Arrays.asList(command));
            if (!args.isEmpty() && "ffmpeg".equals(args.get(0))) {
                args.set(0, System.getProperty("rxffmpeg.path", "/usr/bin/ffmpeg"));
            }
            String lastLine = "";
            try {
                // RxFFmpeg runs its bundled ffmpeg in-process through native code. This stub
                // starts a separate process instead and reads progress from its log.
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                subscriber.process = process;
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                double duration = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) lastLine = line;
                    Matcher d = DURATION.matcher(line);
                    if (duration == 0 && d.find()) duration = seconds(d);
                    Matcher t = TIME.matcher(line);
                    if (duration > 0 && t.find()) {
                        final double time = seconds(t);
                        final int progress = (int) Math.min(100, time * 100 / duration);
                        post(main, subscriber, () -> subscriber.onProgress(progress, (long) (time * 1000000)));
                    }
                }
                int code = process.waitFor();
                if (subscriber.disposed) {
                    post(main, null, subscriber::onCancel);
                } else if (code == 0) {
                    post(main, subscriber, () -> subscriber.onProgress(100, 0));
                    post(main, subscriber, subscriber::onFinish);
                } else {
                    final String msg = lastLine;
                    post(main, subscriber, () -> subscriber.onError(msg));
                }
            } catch (IOException | InterruptedException e) {
                final String msg = e.toString();
                post(main, subscriber, () -> subscriber.onError(msg));
            }
        }

        private static double seconds(Matcher m) {
            return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
        }

        private static void post(Handler main, final RxFFmpegSubscriber s, final Runnable r) {
            main.post(() -> {
                if (s == null || !s.disposed) r.run();
            });
        }
    }
}
