/*
 * Builds a settings screen with five dropdowns: translator, language identifier, target language,
 * incoming mode and outgoing mode. On init it loads a JSON file that holds each dropdown's
 * position, selected index and open flag, and moves any dropdown that would sit outside the window
 * back to a default grid. It then builds the dropdowns, seeds their selections from
 * TranslatorSettings, and wires callbacks. A selection change writes both TranslatorSettings and
 * the JSON file, while a move or open/close change writes only the JSON. screenState must be
 * loaded before the dropdowns are built, because every lookup and callback uses it.
 */
package com.cyvavik.gui;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cyvavik.gui.component.Dropdown;
import com.cyvavik.util.TranslatorSettings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TranslatorSettingsScreen extends class_437 {

    private Dropdown translatorDropdown;
    private Dropdown identifierDropdown;
    private Dropdown languageDropdown;
    private Dropdown incomingModeDropdown;
    private Dropdown outgoingModeDropdown;
    private class_4185 applyButton;

    // JSON persistence
    private static final String STATE_FILE = "translator_settings_gui.json";
    /**
     * One Gson instance is shared by all screens. It maps the public fields of SettingsScreenState
     * and DropdownState to and from JSON.
     */
    private static final Gson GSON = new Gson();
    /**
     * Stays null until loadState runs; after loadState it is never null.
     */
    private SettingsScreenState screenState;
    private TranslatorSettings settings;

    public TranslatorSettingsScreen() {
        super(class_2561.method_43470("Translator Settings"));
    }

    @Override
    protected void method_25426() {
        // Must come first, because the getOrDefault lookups below dereference screenState.
        loadState();
        settings = TranslatorSettings.getInstance();

        // Columns are centred at 1/6, 1/2 and 5/6 of the width. For a 480×270 screen: xLeft = 80 -
        // 60 = 20, xMid = 180, xRight = 340, and yTop = 135 - 20 - 50 + 30 = 95.
        int w = 120, h = 20, spacing = 50;
        int yTop = field_22790 / 2 - h - spacing + 30;
        int xLeft = field_22789 / 6 - w / 2;
        int xMid = field_22789 / 2 - w / 2;
        int xRight = field_22789 * 5 / 6 - w / 2;

        // Get window boundaries
        int maxX = this.field_22789;
        int maxY = this.field_22790;

        // Load dropdown states
        DropdownState trState = screenState.dropdowns.getOrDefault("translator", new DropdownState());
        DropdownState identifierState = screenState.dropdowns.getOrDefault("identifier", new DropdownState());
        DropdownState langState = screenState.dropdowns.getOrDefault("language", new DropdownState());
        DropdownState incomingState = screenState.dropdowns.getOrDefault("incomingMode", new DropdownState());
        DropdownState outgoingState = screenState.dropdowns.getOrDefault("outgoingMode", new DropdownState());

        // Check if stored positions are within window boundaries
        if (trState.x < 0 || trState.x + w > maxX || trState.y < 0 || trState.y + h > maxY) {
            trState.x = xLeft;
            trState.y = yTop;
        }
        if (identifierState.x < 0 || identifierState.x + w > maxX || identifierState.y < 0 || identifierState.y + h > maxY) {
            identifierState.x = xLeft;
            identifierState.y = yTop + spacing;
        }
        // The language dropdown sits in the middle column, halfway between the two rows used by
        // the side columns.
        if (langState.x < 0 || langState.x + w > maxX || langState.y < 0 || langState.y + h > maxY) {
            langState.x = xMid;
            langState.y = yTop + spacing / 2;
        }
        if (incomingState.x < 0 || incomingState.x + w > maxX || incomingState.y < 0 || incomingState.y + h > maxY) {
            incomingState.x = xRight;
            incomingState.y = yTop;
        }
        if (outgoingState.x < 0 || outgoingState.x + w > maxX || outgoingState.y < 0 || outgoingState.y + h > maxY) {
            outgoingState.x = xRight;
            outgoingState.y = yTop + spacing;
        }

        // A coordinate of exactly 0 is treated as unset and replaced by the default, so a saved x
        // of 0 reopens at xLeft.
        translatorDropdown = new Dropdown(
                "Translator",
                trState.x == 0 ? xLeft : trState.x,
                trState.y == 0 ? yTop : trState.y,
                w, h,
                Arrays.asList(
                        new Dropdown.DropdownOption("LibreTranslate",  "10 messages a second | FREE | CLOUD")
                ),
                this::method_37063,
            this::method_37066,
            this::method_37063,
            this::method_37066
        );

        identifierDropdown = new Dropdown(
                "Language Identifier",
                identifierState.x == 0 ? xLeft : identifierState.x,
                identifierState.y == 0 ? yTop + spacing : identifierState.y,
                w, h,
                Arrays.asList(
                        new Dropdown.DropdownOption("Lingua",  "∞ messages a second | FREE | LOCAL")
                ),
            this::method_37063,
            this::method_37066,
            this::method_37063,
            this::method_37066
        );

        // The option values are lower-case keys; the labels are native language names. The order
        // of these options must match the lookup list passed to setSelectedIndex below.
        languageDropdown = new Dropdown(
                "Language",
                langState.x == 0 ? xMid : langState.x,
                langState.y == 0 ? yTop + spacing / 2 : langState.y,
                w, h,
                Arrays.asList(
                        new Dropdown.DropdownOption("spanish", "Español"),
                        new Dropdown.DropdownOption("english", "English"),
                        new Dropdown.DropdownOption("french", "Français"),
                        new Dropdown.DropdownOption("german", "Deutsch"),
                        new Dropdown.DropdownOption("arabic", "العربية"),
                        new Dropdown.DropdownOption("mandarin", "中文"),
                        new Dropdown.DropdownOption("dutch", "Nederlands")
                ),
            this::method_37063, this::method_37066, this::method_37063, this::method_37066
        );

        incomingModeDropdown = new Dropdown(
                "Incoming chat translation mode",
                incomingState.x == 0 ? xRight : incomingState.x,
                incomingState.y == 0 ? yTop : incomingState.y,
                w, h,
                Arrays.asList(
                        new Dropdown.DropdownOption("automatic", "automatically translates all messages to your set language"),
                        new Dropdown.DropdownOption("manual", "click on messages in chat to translate to your set language"),
                        new Dropdown.DropdownOption("disabled", "do not translate messages")
                ),
            this::method_37063, this::method_37066, this::method_37063, this::method_37066
        );

        // These options have no descriptions. "Disabled" is capitalised here, in the lookup list
        // below, and in Overlay's fallback, so all three must stay in step.
        outgoingModeDropdown = new Dropdown(
                "Outgoing chat translation mode",
                outgoingState.x == 0 ? xRight : outgoingState.x,
                outgoingState.y == 0 ? yTop + spacing : outgoingState.y,
                w, h,
                Arrays.asList(
                        new Dropdown.DropdownOption("Disabled"),
                        new Dropdown.DropdownOption("spanish"),
                        new Dropdown.DropdownOption("english"),
                        new Dropdown.DropdownOption("french"),
                        new Dropdown.DropdownOption("german"),
                        new Dropdown.DropdownOption("arabic"),
                        new Dropdown.DropdownOption("mandarin"),
                        new Dropdown.DropdownOption("dutch")
                ),
            this::method_37063, this::method_37066, this::method_37063, this::method_37066
        );

        // Set selected index from the saved settings
        translatorDropdown.setSelectedIndex(0); // Only one option
        identifierDropdown.setSelectedIndex(0); // Only one option
        // indexOf yields -1 when settings.language is null or not in the list. The list order must
        // match the options given to languageDropdown.
        languageDropdown.setSelectedIndex(Arrays.asList(
                "spanish", "english", "french", "german", "arabic", "mandarin", "dutch"
        ).indexOf(settings.language));
        // Lower-casing lets a stored value in any letter case match. The call requires
        // chatTranslationMode to be non-null.
        incomingModeDropdown.setSelectedIndex(Arrays.asList(
                "automatic", "manual", "disabled"
        ).indexOf(settings.chatTranslationMode.toLowerCase()));
        // This is an exact-case match, so the stored value must be "Disabled" with a capital D, or
        // a lower-case language key.
        outgoingModeDropdown.setSelectedIndex(Arrays.asList(
                "Disabled", "spanish", "english", "french", "german", "arabic", "mandarin", "dutch"
        ).indexOf(settings.translateMyMessagesLanguage));

        // Add listeners to update JSON and settings
        translatorDropdown.setOnSelectionChanged(() -> {
            screenState.dropdowns.computeIfAbsent("translator", k -> new DropdownState()).selectedIndex = translatorDropdown.getSelectedIndex();
            settings.translator = translatorDropdown.getSelectedOption();
            settings.save();
            saveState();
        });
        identifierDropdown.setOnSelectionChanged(() -> {
            screenState.dropdowns.computeIfAbsent("identifier", k -> new DropdownState()).selectedIndex = identifierDropdown.getSelectedIndex();
            settings.identifier = identifierDropdown.getSelectedOption();
            settings.save();
            saveState();
        });
        languageDropdown.setOnSelectionChanged(() -> {
            screenState.dropdowns.computeIfAbsent("language", k -> new DropdownState()).selectedIndex = languageDropdown.getSelectedIndex();
            settings.language = languageDropdown.getSelectedOption();
            settings.save();
            saveState();
        });
        incomingModeDropdown.setOnSelectionChanged(() -> {
            screenState.dropdowns.computeIfAbsent("incomingMode", k -> new DropdownState()).selectedIndex = incomingModeDropdown.getSelectedIndex();
            settings.chatTranslationMode = incomingModeDropdown.getSelectedOption();
            settings.save();
            saveState();
        });
        outgoingModeDropdown.setOnSelectionChanged(() -> {
            screenState.dropdowns.computeIfAbsent("outgoingMode", k -> new DropdownState()).selectedIndex = outgoingModeDropdown.getSelectedIndex();
            settings.translateMyMessagesLanguage = outgoingModeDropdown.getSelectedOption();
            settings.save();
            saveState();
        });

        // Add listeners to update JSON on movement and opening
        translatorDropdown.setOnStateChanged(() -> {
            DropdownState dropdownState = screenState.dropdowns.computeIfAbsent("translator", k -> new DropdownState());
            dropdownState.x = translatorDropdown.getX();
            dropdownState.y = translatorDropdown.getY();
            dropdownState.open = translatorDropdown.isExpanded();
            saveState();
        });
        identifierDropdown.setOnStateChanged(() -> {
            DropdownState dropdownState = screenState.dropdowns.computeIfAbsent("identifier", k -> new DropdownState());
            dropdownState.x = identifierDropdown.getX();
            dropdownState.y = identifierDropdown.getY();
            dropdownState.open = identifierDropdown.isExpanded();
            saveState();
        });
        languageDropdown.setOnStateChanged(() -> {
            DropdownState dropdownState = screenState.dropdowns.computeIfAbsent("language", k -> new DropdownState());
            dropdownState.x = languageDropdown.getX();
            dropdownState.y = languageDropdown.getY();
            dropdownState.open = languageDropdown.isExpanded();
            saveState();
        });
        incomingModeDropdown.setOnStateChanged(() -> {
            DropdownState dropdownState = screenState.dropdowns.computeIfAbsent("incomingMode", k -> new DropdownState());
            dropdownState.x = incomingModeDropdown.getX();
            dropdownState.y = incomingModeDropdown.getY();
            dropdownState.open = incomingModeDropdown.isExpanded();
            saveState();
        });
        outgoingModeDropdown.setOnStateChanged(() -> {
            DropdownState dropdownState = screenState.dropdowns.computeIfAbsent("outgoingMode", k -> new DropdownState());
            dropdownState.x = outgoingModeDropdown.getX();
            dropdownState.y = outgoingModeDropdown.getY();
            dropdownState.open = outgoingModeDropdown.isExpanded();
            saveState();
        });

        // Restore open state
        if (trState.open) translatorDropdown.showOptions();
        if (identifierState.open) identifierDropdown.showOptions();
        if (langState.open) languageDropdown.showOptions();
        if (incomingState.open) incomingModeDropdown.showOptions();
        if (outgoingState.open) outgoingModeDropdown.showOptions();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing order sets layering: background, then the dropdowns in creation order (later
        // ones overlap earlier ones), then the superclass widgets, then the title on top. The null
        // checks cover a render before the dropdown fields are assigned.
        this.method_25420(context, mouseX, mouseY, delta);
        if (translatorDropdown != null) translatorDropdown.render(context, mouseX, mouseY, delta);
        if (identifierDropdown != null) identifierDropdown.render(context, mouseX, mouseY, delta);
        if (languageDropdown != null) languageDropdown.render(context, mouseX, mouseY, delta);
        if (incomingModeDropdown != null) incomingModeDropdown.render(context, mouseX, mouseY, delta);
        if (outgoingModeDropdown != null) outgoingModeDropdown.render(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        // Only draw the title at the top center of the screen
        String titleString = this.field_22785.getString();
        int textWidth = this.field_22793.method_1727(titleString);
        int textX = (this.field_22789 - textWidth) / 2;
        context.method_51433(this.field_22793, titleString, textX, 40, 0xFFFFFF, true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }

    @Environment(EnvType.CLIENT)
    public static class DropdownState {
        public int selectedIndex = 0;
        public int x, y;
        public boolean open = false;
    }

    @Environment(EnvType.CLIENT)
    public static class SettingsScreenState {
        public Map<String, DropdownState> dropdowns = new HashMap<>();
    }

    /**
     * Rewrites the whole file on every call. IOExceptions are printed and not rethrown, so the
     * screen keeps working when a write fails.
     */
    private void saveState() {
        try {
            File file = new File(STATE_FILE);
            try (Writer writer = new FileWriter(file)) {
                GSON.toJson(screenState, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * screenState is only replaced when the file exists and parses. If init runs again on the same
     * screen and the file is missing, the existing state object is kept. A file holding JSON null,
     * or a failed read, falls through to the empty state below.
     */
    private void loadState() {
        File file = new File(STATE_FILE);
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                // The anonymous TypeToken subclass captures the target type; for this non-generic
                // class it is equivalent to SettingsScreenState.class.
                Type type = new TypeToken<SettingsScreenState>(){}.getType();
                screenState = GSON.fromJson(reader, type);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        if (screenState == null) {
            screenState = new SettingsScreenState();
        }
    }
}
