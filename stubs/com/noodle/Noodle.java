// Stand-in for Noodle (com.noodle), which Maven Central does not serve: a persistent key-value store in the app's files dir (data.noodle) with Gson-serialised values.
package com.noodle;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * File layout: an int count, then per entry the key (modified UTF-8) and the value's JSON as an
 * int byte length followed by UTF-8 bytes. A truncated file fails to open with EOFException.
 */
public class Noodle {
    private static final String FILE_NAME = "data.noodle";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File file;
    private final Gson gson = new Gson();
    private final Map<String, String> entries;

    private Noodle(File file, Map<String, String> entries) {
        this.file = file;
        this.entries = entries;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Stores the value under the key (null is stored as null); the result emits the value. */
    public <T> Result<T> put(final String key, final T value) {
        return new Result<>(new Callable<T>() {
            @Override
            public T call() throws IOException {
                synchronized (Noodle.this) {
                    entries.put(key, gson.toJson(value));
                    save();
                }
                return value;
            }
        });
    }

    /** The result emits the stored value; a missing or null value ends in a NullPointerException. */
    public <T> Result<T> get(final String key, final Class<T> type) {
        return new Result<>(new Callable<T>() {
            @Override
            public T call() {
                String json;
                synchronized (Noodle.this) {
                    json = entries.get(key);
                }
                return json == null ? null : gson.fromJson(json, type);
            }
        });
    }

    private void save() throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            output.writeInt(entries.size());
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                output.writeUTF(entry.getKey());
                byte[] value = entry.getValue().getBytes(UTF_8);
                output.writeInt(value.length);
                output.write(value);
            }
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }

    private static Map<String, String> load(File file) throws IOException {
        Map<String, String> entries = new HashMap<>();
        if (!file.exists()) {
            return entries;
        }
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                String key = input.readUTF();
                byte[] value = new byte[input.readInt()];
                input.readFully(value);
                entries.put(key, new String(value, UTF_8));
            }
        }
        return entries;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /** Opens the store, reading what earlier runs saved. */
        public Noodle build() throws IOException {
            File file = new File(context.getFilesDir(), FILE_NAME);
            return new Noodle(file, load(file));
        }
    }
}
