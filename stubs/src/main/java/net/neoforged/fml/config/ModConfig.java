// Stand-in for NeoForge: a registered config file of a mod, read and written as TOML.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON
    }

    private final ModConfigSpec spec;
    private final String fileName;
    private Path file;

    public ModConfig(ModConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** The file it was loaded from, or null before load. */
    public Path getFullPath() {
        return file;
    }

    /**
     * Loads the file {@code dir/fileName}: written with the defaults (and comments) when absent,
     * otherwise read, with missing or invalid entries reset to their defaults and written back.
     */
    public void load(Path dir) {
        file = dir.resolve(fileName);
        try {
            CommentedConfig data;
            if (Files.exists(file)) {
                data = TomlFormat.newConfig(LinkedHashMap::new);
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    new TomlParser().parse(r, data, ParsingMode.REPLACE);
                }
                if (spec.correct(data)) write(data);
            } else {
                data = spec.createDefaultConfig();
                write(data);
            }
            spec.acceptConfig(data, this::save);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    /** Writes the loaded values to the file. */
    public void save() {
        if (file == null || spec.getLoadedConfig() == null) throw new IllegalStateException("Config not loaded: " + fileName);
        try {
            write(spec.getLoadedConfig());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save config " + file, e);
        }
    }

    private void write(CommentedConfig data) throws IOException {
        Files.createDirectories(file.getParent());
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            new TomlWriter().write(data, w);
        }
    }
}
