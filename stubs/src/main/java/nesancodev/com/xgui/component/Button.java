// Stand-in for the xGUI library (nesancodev.com.xgui.component.Button): what a click on a GUI slot runs.
package nesancodev.com.xgui.component;

import java.util.Objects;

public class Button {

    private final Runnable action;

    public Button(Runnable action) {
        this.action = Objects.requireNonNull(action, "action");
    }

    public void click() {
        action.run();
    }
}
