// Stand-in for Luban (top.zibin:Luban 1.1.x): image compression. Files of ignoreBy KB or less, and
// files the filter rejects, are passed through as they are; the others are decoded with a sample
// size that brings the longer side to at most 1280px and re-encoded as JPEG into the cache dir.
// The work runs on a background thread; the callbacks come on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            this.ignoreByKb = sizeKb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses every loaded path in turn; one onStart and one onSuccess/onError per path. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final File cacheDir = context.getCacheDir();
            final List<String> work = new ArrayList<>(paths);
            new Thread(() -> {
                for (String path : work) {
                    post(main, () -> listener.onStart());
                    try {
                        File result = compress(path, cacheDir);
                        post(main, () -> listener.onSuccess(result));
                    } catch (Exception e) {
                        post(main, () -> listener.onError(e));
                    }
                }
            }, "Luban").start();
        }

        private void post(Handler main, Runnable callback) {
            if (listener != null) {
                main.post(callback);
            }
        }

        private File compress(String path, File cacheDir) throws IOException {
            File source = new File(path);
            if ((filter != null && !filter.apply(path)) || source.length() <= ignoreByKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // Halves until the longer side is at most 1280px: a 4000px side gives 2000, then 1000,
            // so 4. Luban instead picks the sample size from aspect-ratio tiers.
            while (longSide / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // Unlike Luban, the EXIF orientation of a JPEG is not applied here.
            Bitmap bitmap = decode(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            File target = new File(cacheDir, "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }

        /** Decodes from a stream: Robolectric's native graphics can't take decodeFile's file descriptor on JDK 17. */
        private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
    }
}
