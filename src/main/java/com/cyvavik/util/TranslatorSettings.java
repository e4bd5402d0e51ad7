/*
 * Holds translation preferences as public string fields in one lazily created shared object,
 * stored as pretty-printed JSON. getInstance loads it on first use, and changes to the fields
 * persist only once save is called.
 */
package com.cyvavik.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * This class manages the translator settings.
 */
@Environment(EnvType.CLIENT)
public class TranslatorSettings {
    /**
     * The path is relative, so it resolves against the process working directory.
     */
    private static final String CONFIG_PATH = "run/config/ai-chat-translator-settings.json";
    private static TranslatorSettings instance;

    /**
     * Settings
     */
    public String language = "english";
    public String identifier = "Lingua";
    public String translator = "LibreTranslate";
    public String translateMyMessagesLanguage = "english";
    public String chatTranslationMode = "automatic";

    /**
     * Gson instance for JSON handling
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private TranslatorSettings() {
    }

    public static TranslatorSettings getInstance() {
        if (instance == null) {
            // Later calls return this same object, while load always builds a fresh one and never
            // updates this field.
            instance = load();
        }
        return instance;
    }

    public static TranslatorSettings load() {
        File file = new File(CONFIG_PATH);
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                // Gson runs the no-argument constructor, so fields absent from the file keep their
                // declared defaults.
                TranslatorSettings settings = gson.fromJson(reader, TranslatorSettings.class);
                // An empty config file yields no settings object
                if (settings != null) {
                    return settings;
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        // A missing, empty, unreadable or malformed file falls back to the defaults.
        return new TranslatorSettings();
    }

    public void save() {
        File file = new File(CONFIG_PATH);
        // Creates the config directory before writing; this path always has a parent.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(this, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
