/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config
 * needs Google's servers and its served version's dependencies do not resolve). Only the members
 * the app calls. fetch() reads a JSON object of key -> value from the source named by the system
 * property or the application meta-data "firebase.remoteconfig.source": a file path or a URL
 * (file:, http:, https:). A value that is not a JSON string is kept as its JSON text. Fetched
 * values are kept apart until activate(); getString() answers "" for a missing key.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    /** Name of the system property or application meta-data that holds the source. */
    public static final String SOURCE_SETTING = "firebase.remoteconfig.source";

    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private String fetchedSource;
    private long fetchedAt;

    private FirebaseRemoteConfig() {
    }

    /**
     * Unlike the real getInstance(), which needs an initialized FirebaseApp, this one builds the
     * instance on its first call with no setup.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Reads the source in the background. Values fetched from the same source less than
     * minimumFetchIntervalInSeconds ago are reused without reading it again.
     */
    public Task<Void> fetch(final long minimumFetchIntervalInSeconds) {
        // The real client fetches from Firebase's servers; here the file or URL is read on one
        // background thread, so fetches run one at a time.
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String source = findSource();
                if (source == null || source.isEmpty()) {
                    throw new IllegalStateException("No Remote Config source: set " + SOURCE_SETTING);
                }
                synchronized (FirebaseRemoteConfig.this) {
                    if (fetched != null && source.equals(fetchedSource)
                            && SystemClock.elapsedRealtime() - fetchedAt < minimumFetchIntervalInSeconds * 1000) {
                        return null;
                    }
                }
                Map<String, String> values = read(source);
                synchronized (FirebaseRemoteConfig.this) {
                    // Values are kept only in memory, unlike the real client, which keeps fetched
                    // and active values across restarts, so a new process starts with none.
                    fetched = values;
                    fetchedSource = source;
                    fetchedAt = SystemClock.elapsedRealtime();
                }
                return null;
            }
        });
    }

    /** Makes the last fetched values the active ones; true when there were fetched values. */
    public synchronized Task<Boolean> activate() {
        // The real activate() answers false when the fetched values were already activated; this
        // stub answers true again on every call after a fetch.
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = new HashMap<>(fetched);
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> read(String source) throws IOException {
        InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonElement value = entry.getValue();
                boolean isString = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
                values.put(entry.getKey(), isString ? value.getAsString() : value.toString());
            }
            return values;
        } catch (RuntimeException e) {
            throw new IOException("Bad Remote Config source " + source, e);
        }
    }

    /** The system property wins over the application meta-data. */
    private static String findSource() {
        String source = System.getProperty(SOURCE_SETTING);
        if (source != null) {
            return source;
        }
        Application app = currentApplication();
        if (app == null) {
            return null;
        }
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(SOURCE_SETTING) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The real client gets its context from FirebaseApp; here it is the process's Application. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
