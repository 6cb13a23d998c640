// Stand-in for the Bukkit API (org.bukkit.block.banner.PatternType): the banner pattern identifiers.
package org.bukkit.block.banner;

public enum PatternType {
    BASE("b"), SQUARE_BOTTOM_LEFT("bl"), SQUARE_BOTTOM_RIGHT("br"), SQUARE_TOP_LEFT("tl"), SQUARE_TOP_RIGHT("tr"),
    STRIPE_BOTTOM("bs"), STRIPE_TOP("ts"), STRIPE_LEFT("ls"), STRIPE_RIGHT("rs"), STRIPE_CENTER("cs"),
    STRIPE_MIDDLE("ms"), STRIPE_DOWNRIGHT("drs"), STRIPE_DOWNLEFT("dls"), CROSS("cr"), STRAIGHT_CROSS("sc"),
    TRIANGLE_BOTTOM("bt"), TRIANGLE_TOP("tt"), CIRCLE_MIDDLE("mc"), RHOMBUS_MIDDLE("mr"), BORDER("bo"),
    GRADIENT("gra"), GRADIENT_UP("gru"), BRICKS("bri"), CREEPER("cre"), SKULL("sku"), FLOWER("flo"), MOJANG("moj"),
    GLOBE("glb"), PIGLIN("pig");

    private final String identifier;

    PatternType(String identifier) { this.identifier = identifier; }

    public String getIdentifier() { return identifier; }

    public static PatternType getByIdentifier(String identifier) {
        for (PatternType t : values()) if (t.identifier.equals(identifier)) return t;
        return null;
    }
}
