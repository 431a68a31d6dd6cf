package net.syletec.grounditemcap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.translation.MiniMessageTranslationStore;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.Translator;

/**
 * The translation store.
 *
 * <p>Keys are globally translatable and rendered with the locale of the viewer.
 */
public final class Messages {

    /** Namespace of every translation key. */
    public static final String NS = "grounditemcap.";

    private static final String FILE_PREFIX = "messages_";
    private static final String FILE_SUFFIX = ".properties";

    /**
     * The languages shipped inside the jar, each as messages_<code>.properties.
     */
    static final List<String> BUNDLED = List.of("en", "tr");

    private static final Key STORE_KEY = Key.key("grounditemcap", "messages");
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final GroundItemCapPlugin plugin;

    private MiniMessageTranslationStore store;

    public Messages(GroundItemCapPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies the bundled files that are not present in the data folder yet. */
    public void saveDefaults() {
        for (String language : BUNDLED) {
            String name = FILE_PREFIX + language + FILE_SUFFIX;
            // Only missing files are copied, so files the owner has edited are left as they are.
            if (!Files.exists(plugin.getDataFolder().toPath().resolve(name))) {
                plugin.saveResource(name, false);
            }
        }
    }

    /**
     * Reads every language file found in the data folder, filled in from the bundled file of the
     * same language and the bundled English one.
     *
     * <p>A file supplied by the server owner takes precedence over the bundled one for an identical
     * tag.
     */
    public Map<Locale, Map<String, String>> read() throws IOException {
        // Bundled English is the base layer under every language, so no key is ever missing.
        Map<String, String> english = bundled("en");
        Map<Locale, Map<String, String>> messages = new LinkedHashMap<>();

        try (DirectoryStream<Path> stream =
                Files.newDirectoryStream(
                        plugin.getDataFolder().toPath(), FILE_PREFIX + "*" + FILE_SUFFIX)) {
            for (Path file : stream) {
                String name = file.getFileName().toString();
                // The code sits between prefix and suffix; "messages_pt_BR.properties" gives
                // "pt_BR".
                String code = name.substring(FILE_PREFIX.length(), name.length() - FILE_SUFFIX.length());

                Locale locale = Translator.parseLocale(code);
                // A name that doesn't parse to a locale with a language is skipped instead of
                // registered.
                if (locale == null || locale.getLanguage().isEmpty()) {
                    plugin.getSLF4JLogger()
                            .warn("Skipping {}: '{}' is not a language code.", name, code);
                    continue;
                }

                // Later layers win: bundled English, then the bundled file for the same code, then
                // the data-folder file.
                Map<String, String> merged = new HashMap<>(english);
                merged.putAll(bundled(code));
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    merged.putAll(toMap(reader));
                }
                // Two files that parse to the same locale replace each other in directory order,
                // which is unspecified.
                messages.put(locale, expandPrefix(merged));
            }
        }

        // When no usable file exists, English alone is registered, so the result is never empty.
        if (messages.isEmpty()) {
            messages.put(Locale.ENGLISH, expandPrefix(new HashMap<>(english)));
        }
        return messages;
    }

    /** Registers {@code messages} with the global translator, replacing the previous set. */
    public void apply(Map<Locale, Map<String, String>> messages, Locale defaultLocale) {
        // The previous store is removed first so sources don't pile up in the global translator.
        // If read() threw, apply() is never reached and the old store stays.
        unregister();

        MiniMessageTranslationStore newStore = MiniMessageTranslationStore.create(STORE_KEY);
        newStore.defaultLocale(pickDefault(messages, defaultLocale));
        messages.forEach(
                (locale, map) -> {
                    Map<String, String> namespaced = new HashMap<>(map.size());
                    // "reloaded" is stored as "grounditemcap.reloaded", matching the keys msg()
                    // builds.
                    map.forEach((k, v) -> namespaced.put(NS + k, v));
                    newStore.registerAll(locale, namespaced);
                });

        GlobalTranslator.translator().addSource(newStore);
        // Kept so unregister() removes exactly this store.
        store = newStore;
    }

    public void unregister() {
        if (store != null) {
            GlobalTranslator.translator().removeSource(store);
            store = null;
        }
    }

    /**
     * The requested locale, or one of the same language, or English, or whatever is there.
     */
    static Locale pickDefault(Map<Locale, Map<String, String>> messages, Locale wanted) {
        // A wanted "pt_BR" with only a "pt" file present resolves to "pt".
        if (wanted != null) {
            if (messages.containsKey(wanted)) {
                return wanted;
            }
            for (Locale candidate : messages.keySet()) {
                if (candidate.getLanguage().equals(wanted.getLanguage())) {
                    return candidate;
                }
            }
        }
        for (Locale candidate : messages.keySet()) {
            if (candidate.getLanguage().equals("en")) {
                return candidate;
            }
        }
        // Assumes a non-empty map, which read() guarantees; an empty one would throw here.
        return messages.keySet().iterator().next();
    }

    private Map<String, String> bundled(String code) throws IOException {
        try (InputStream in = plugin.getResource(FILE_PREFIX + code + FILE_SUFFIX)) {
            // A language with no bundled file contributes nothing, so it falls back to English for
            // the keys it lacks.
            if (in == null) {
                return Map.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return toMap(reader);
            }
        }
    }

    private static Map<String, String> toMap(Reader reader) throws IOException {
        Properties properties = new Properties();
        // Reading through a UTF-8 reader lets files hold non-Latin text without escapes.
        properties.load(reader);
        Map<String, String> map = new HashMap<>();
        properties.forEach((k, v) -> map.put((String) k, (String) v));
        return map;
    }

    /**
     * Replaces every {@code <prefix>} reference with the {@code prefix} message and returns an
     * immutable copy.
     */
    private static Map<String, String> expandPrefix(Map<String, String> messages) {
        // The substitution is plain text before MiniMessage parsing, so the prefix may carry tags;
        // with no prefix key, each reference is simply dropped.
        String prefix = messages.getOrDefault("prefix", "");
        messages.replaceAll((k, v) -> v.replace("<prefix>", prefix));
        return Map.copyOf(messages);
    }

    /** A translatable chat message under the plugin's namespace. */
    public static Component msg(String key, ComponentLike... args) {
        // The key is resolved in the viewer's locale when rendered; args fill the message's
        // placeholders.
        return Component.translatable(NS + key, args);
    }

    /** Sends a translatable message to anybody who can receive chat. */
    public static void send(Audience audience, String key, ComponentLike... args) {
        audience.sendMessage(msg(key, args));
    }

    /** Parses a MiniMessage string. */
    public static Component mini(String text) {
        return MINI.deserialize(text);
    }
}
