// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfigurationOptions): header and footer
// (as lists of comment lines, 1.18.1+) and whether comments are read.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.MemoryConfigurationOptions;

public class FileConfigurationOptions extends MemoryConfigurationOptions {
    private List<String> header = Collections.emptyList();
    private List<String> footer = Collections.emptyList();
    private boolean copyHeader = true;
    private boolean parseComments = true;

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override
    public FileConfiguration configuration() { return (FileConfiguration) super.configuration(); }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public FileConfigurationOptions pathSeparator(char value) {
        super.pathSeparator(value);
        return this;
    }

    private static List<String> lines(List<String> value) {
        return value == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(value));
    }

    /** Comment lines at the top of the file (a null entry is a blank line). */
    public List<String> getHeader() { return header; }

    public FileConfigurationOptions setHeader(List<String> value) {
        this.header = lines(value);
        return this;
    }

    /** Comment lines at the end of the file (a null entry is a blank line). */
    public List<String> getFooter() { return footer; }

    public FileConfigurationOptions setFooter(List<String> value) {
        this.footer = lines(value);
        return this;
    }

    /** The header as one string of '\n'-separated lines, or null when there is none. */
    @Deprecated
    public String header() {
        return header.isEmpty() ? null : String.join("\n", header.stream().map(x -> x == null ? "" : x).toList());
    }

    @Deprecated
    public FileConfigurationOptions header(String value) {
        this.header = value == null ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(value.split("\n", -1)));
        return this;
    }

    public boolean copyHeader() { return copyHeader; }

    public FileConfigurationOptions copyHeader(boolean value) {
        this.copyHeader = value;
        return this;
    }

    public boolean parseComments() { return parseComments; }

    public FileConfigurationOptions parseComments(boolean value) {
        this.parseComments = value;
        return this;
    }
}
