// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): a configuration read from and
// written to a file as UTF-8 text.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {

    public FileConfiguration() { }

    public FileConfiguration(Configuration defaults) { super(defaults); }

    public void save(File file) throws IOException {
        // Each null check in this class throws NullPointerException, where Bukkit throws
        // IllegalArgumentException.
        Objects.requireNonNull(file, "File cannot be null");
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException {
        Objects.requireNonNull(file, "File cannot be null");
        save(new File(file));
    }

    public abstract String saveToString();

    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        Objects.requireNonNull(file, "File cannot be null");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        try (BufferedReader in = reader instanceof BufferedReader b ? b : new BufferedReader(reader)) {
            // The text is passed on unchanged, keeping its own line endings, while Bukkit reads it
            // line by line and ends each line with '\n'.
            in.transferTo(text);
        }
        loadFromString(text.toString());
    }

    public void load(String file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        Objects.requireNonNull(file, "File cannot be null");
        load(new File(file));
    }

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    @Override
    public FileConfigurationOptions options() {
        if (options == null) options = new FileConfigurationOptions(this);
        return (FileConfigurationOptions) options;
    }
}
