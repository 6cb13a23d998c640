// Stand-in for the xGUI library (nesancodev.com.xgui.enums.GUIType): the kind of inventory a GUI is shown as.
package nesancodev.com.xgui.enums;

public enum GUIType {
    /** A chest: 9 to 54 slots, in rows of 9. */
    CHEST;

    public boolean isValidSize(int size) {
        return size >= 9 && size <= 54 && size % 9 == 0;
    }
}
