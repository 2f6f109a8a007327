// Stand-in for the Reservoir cache library (not served): a small disk cache of objects as JSON, one file a key
// under the app's cache folder; when it grows past its size, the least recently used entries go.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Reservoir {
    private static File dir;
    private static long maxSize;
    private static Gson gson;
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private Reservoir() {
    }

    public static synchronized void init(Context context, long maxSizeBytes, Gson gsonInstance) throws IOException {
        File folder = new File(context.getCacheDir(), "reservoir");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't make " + folder);
        }
        dir = folder;
        maxSize = maxSizeBytes;
        gson = gsonInstance;
    }

    private static File file(String key) throws IOException {
        if (dir == null) {
            throw new IOException("Reservoir is not initialised");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void put(String key, Object object) throws IOException {
        byte[] json = gson.toJson(object).getBytes(StandardCharsets.UTF_8);
        if (json.length > maxSize) {
            throw new IOException("the object is larger than the cache");
        }
        Files.write(file(key).toPath(), json);
        // The trim runs before put returns. DiskLruCache, which the Reservoir library is built on,
        // trims on its own background thread after a write.
        trim();
    }

    /** Stores the object on a worker; the callback hears of it on the main thread. */
    public static void putAsync(final String key, final Object object, final ReservoirPutCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    put(key, object);
                    main.post(callback::onSuccess);
                } catch (final Exception e) {
                    main.post(() -> callback.onFailure(e));
                }
            }
        });
    }

    public static synchronized boolean contains(String key) throws IOException {
        return file(key).isFile();
    }

    public static synchronized <T> T get(String key, Class<T> type) throws IOException {
        File f = file(key);
        if (!f.isFile()) {
            throw new IOException("no entry for " + key);
        }
        f.setLastModified(System.currentTimeMillis());
        return gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), type);
    }

    public static synchronized void delete(String key) throws IOException {
        File f = file(key);
        if (f.exists() && !f.delete()) {
            throw new IOException("can't delete the entry for " + key);
        }
    }

    public static synchronized void clear() throws IOException {
        if (dir == null) {
            throw new IOException("Reservoir is not initialised");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Recency here is each file's modification time, which get refreshes. DiskLruCache keeps
        // access order in memory and in its journal instead. On a file system that ignores
        // setLastModified, eviction here becomes oldest-written-first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
