// Part of the stand-in server (worlds): org.bukkit.block.Sign, a snapshot of a sign's lines and persistent data;
// update() writes both back to the world.
package standin.server.world;

import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInSign extends StandInBlockState implements Sign {
    private final String[] lines;
    private final StandInDataContainer data;

    public StandInSign(StandInBlock block, Material type, SignData stored) {
        super(block, type);
        this.lines = stored.lines.clone();
        this.data = stored.data.copy();
    }

    @Override public String[] getLines() { return lines.clone(); }
    @Override public String getLine(int index) { return lines[index]; }
    @Override public void setLine(int index, String line) { lines[index] = line == null ? "" : line; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    protected void writeBack() { world.storeSign(x, y, z, new SignData(lines.clone(), data.copy())); }

    /** A sign's text and persistent data as the world keeps them. */
    public static final class SignData {
        final String[] lines;
        final StandInDataContainer data;

        public SignData(String[] lines, StandInDataContainer data) {
            this.lines = lines;
            this.data = data;
        }

        public static SignData blank() { return new SignData(new String[]{"", "", "", ""}, new StandInDataContainer()); }

        public String[] getLines() { return lines.clone(); }
    }
}
