package app.menu;

import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;

final class MenuButton extends MenuItem {

    /**
     * owner and i are not stored. Every button is built with 6.
     */
    MenuButton(HelpListScene owner, int i) {
        super(6);
    }

    /** Enables this button for selection and makes the parent ignore selection. */
    public void activate() {
        // The button and its parent always get opposite ignore flags, so only one of them takes
        // selection at a time.
        active = true;
        ignoresSelection = false;
        ((Actor) getParent()).setIgnoresSelection(true);
    }

    /** Disables this button and re-enables the parent for selection. */
    public void deactivate() {
        active = false;
        ignoresSelection = true;
        ((Actor) getParent()).setIgnoresSelection(false);
    }

    /** No-op. */
    public void cancelSelection() {
    }

    /** Returns to the {@link PauseMenu} via {@link PauseMenu#getInstance()}. */
    public void draw() {
        // The scroll position is reset before leaving, so the next visit starts at the top.
        scrollIndex = 0;
        MenuManager.setCurrent(OptionsScene.getInstance());
    }
}
