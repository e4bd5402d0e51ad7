/*
 * Translates text by posting q, source and target as JSON to an HTTP service, with a bounded
 * thread pool for the asynchronous calls. Each request first detects the source language and skips
 * the network when it already equals the target. Successful responses add a timestamp read by
 * getRate, and queueSize counts calls in progress for getQueue; both counters are shared by all
 * pool threads and by synchronous callers.
 */
package com.cyvavik.translate.impl;

import com.cyvavik.translate.Language;
import com.cyvavik.translate.Translator;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class LibreTranslate extends Translator {
    private final ConcurrentLinkedQueue<String> translationQueue = new ConcurrentLinkedQueue<>();
    private final CopyOnWriteArrayList<Long> translationTimestamps = new CopyOnWriteArrayList<>();
    private final AtomicInteger queueSize = new AtomicInteger(0);
    /**
     * Ten core threads grow to twenty only once 100 tasks are waiting; beyond that
     * CallerRunsPolicy runs the task on the submitting thread, so translateAsync can then block
     * its caller for the whole request. Threads above ten retire after 60 idle seconds.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(
        10, 20,
        60L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(100),
        Executors.defaultThreadFactory(),
        new ThreadPoolExecutor.CallerRunsPolicy()
    );
    private final HttpClient httpClient;
    private long lastCleanup = System.currentTimeMillis();
    private static final long CLEANUP_INTERVAL = 1000; // 1 second, milliseconds

    public LibreTranslate() {
        this.httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();
    }

    @Override
    public int getRate() {
        // Pruning runs only when more than CLEANUP_INTERVAL has passed since the last one, so the
        // count can include entries up to about two seconds old; after a prune at t=0, a call at
        // t=900 still counts entries from t=-1000 onward.
        long now = System.currentTimeMillis();
        if (now - lastCleanup > CLEANUP_INTERVAL) {
            long cutoff = now - 1000; // 1 second ago
            translationTimestamps.removeIf(ts -> ts < cutoff);
            lastCleanup = now;
        }
        return translationTimestamps.size();
    }

    @Override
    public int getQueue() {
        return queueSize.get();
    }

    private void recordTranslation() {
        translationTimestamps.add(System.currentTimeMillis());
    }

    private void incrementQueue() {
        queueSize.incrementAndGet();
    }

    private void decrementQueue() {
        queueSize.decrementAndGet();
    }

    @Override
    public void translateAsync(String text, Language targetLang, Consumer<String> callback) {
        incrementQueue();
        executor.submit(() -> {
            try {
                String result = translateSync(text, targetLang);
                callback.accept(result);
            } finally {
                decrementQueue();
            }
        });
    }

    /**
     * Returns text unchanged when detection already gives targetLang, the parsed translation on
     * success, the raw body when no string value is found, and null on a non-200 status or any
     * exception.
     */
    private String translateSync(String text, Language targetLang) {
        Language sourceLang = super.getTextLanguage(text);
        if (sourceLang == targetLang) {
            return text;
        }
        try {
            // Only backslashes and double quotes are escaped in the hand-built JSON, backslashes
            // first so the escapes added for quotes are not doubled.
            String payload = String.format(
                "{\"q\":\"%s\",\"source\":\"%s\",\"target\":\"%s\"}",
                text.replace("\\", "\\\\").replace("\"", "\\\""),
                sourceLang.getCode(),
                targetLang.getCode()
            );
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty("libretranslate.url", "https://translate-service.example/translate")))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(payload))
                .timeout(Duration.ofSeconds(10))
                .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                return null;
            }
            String responseBody = response.body();
            // The value is cut from the first ':"' to the last quote, quotes included, and parsed
            // as a JSON string to undo escapes; for {"t":"hola"} start is 6, end is 10 and
            // substring(5, 11) is "\"hola\"", giving hola. A body without ':"' gives start 1 and
            // fails the check.
            int start = responseBody.indexOf(":\"") + 2;
            int end = responseBody.lastIndexOf("\"");
            if (start > 1 && end > start) {
                String result = JsonParser.parseString(responseBody.substring(start - 1, end + 1)).getAsString();
                recordTranslation();
                return result;
            }
            // A body returned raw is also counted in the rate.
            recordTranslation();
            return responseBody; // fallback: return raw response
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String translate(String text) {
        incrementQueue();
        try {
            Language sourceLang = super.getTextLanguage(text);
            Language targetLang = super.getLanguage();
            if (sourceLang == targetLang) {
                return text;
            }
            return translateSync(text, targetLang);
        } finally {
            decrementQueue();
        }
    }

    @Override
    public String translate(String text, Language targetLang) {
        incrementQueue();
        try {
            Language sourceLang = super.getTextLanguage(text);
            if (sourceLang == targetLang) {
                return text;
            }
            return translateSync(text, targetLang);
        } finally {
            decrementQueue();
        }
    }
}
