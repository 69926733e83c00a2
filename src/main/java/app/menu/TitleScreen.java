package app.menu;

import app.asset.Assets;
import app.audio.SoundManager;
import app.enemy.Racer;
import app.game.GameState;
import app.math.MathUtil;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;
import app.state.GameController;

/**
 * Title screen with four selectable entries, a header strip showing
 * Assets.titleText and a footer strip showing Assets.footerText.
 * Singleton pattern (getInstance).
 */
public final class TitleScreen extends Stage {

    /** Singleton instance. */
    private static TitleScreen instance = null;

    /** Top strip showing the title text. */
    private MenuItem headerStrip;

    /** Bottom strip showing the footer text. */
    private MenuItem footerStrip;

    private MenuItem leftHud;
    private MenuItem rightHud;

    private MenuItem rowOneLeft;
    private MenuItem rowOneMiddle;
    private MenuItem rowOneRight;
    private MenuItem rowTwoLeft;
    private MenuItem rowTwoRight;

    /** Starts a race in mode 1 with a random car and level. */
    private BobbingItem raceModeOneItem;

    /** Opens the main menu in mode 2. */
    private BobbingItem raceModeTwoItem;

    /** Opens the main menu in mode 3. */
    private BobbingItem raceModeThreeItem;

    /** Starts a race in mode 4 with a random car. */
    private BobbingItem raceModeFourItem;

    // Private constructor for singleton pattern.
    private TitleScreen() {
    }

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public static TitleScreen getInstance() {
        if (instance == null) {
            // Created lazily on the first call. After dispose clears it, the next call builds a
            // fresh screen.
            instance = new TitleScreen();
        }
        return instance;
    }

    /**
     * Creates the HUD items, the decoration items, the four selectable
     * entries and the header and footer strips.
     */
    public void loadResources() {
        width = Stage.screenWidth;
        height = Stage.screenHeight;
        scrollSpeed = 0;
        backgroundColor = 0xFFFFFFFF;
        foregroundColor = 0x00E97C06;


        leftHud = new HudLayer();
        leftHud.setLocation(30, 30);
        addChild(leftHud);


        rightHud = new HudLayer();
        // 30 * 4 = 120, so the two HUD items sit on the same row, 90 pixels apart.
        rightHud.setLocation(30 * 4, 30);
        addChild(rightHud);


        rowOneLeft = new Defaults();
        rowOneLeft.setLocation(30, 30 * 2);
        addChild(rowOneLeft);


        rowOneMiddle = new Defaults();
        // 30 + 15 = 45. The first row's three items sit at x 30, 45 and 60.
        rowOneMiddle.setLocation(30 + 15, 30 * 2);
        addChild(rowOneMiddle);


        rowOneRight = new Defaults();
        rowOneRight.setLocation(30 * 2, 30 * 2);
        addChild(rowOneRight);


        rowTwoLeft = new Defaults();
        // The second row starts at 35 rather than 30.
        rowTwoLeft.setLocation(35, 30 * 3);
        addChild(rowTwoLeft);


        rowTwoRight = new Defaults();
        rowTwoRight.setLocation(30 + 15, 30 * 3);
        addChild(rowTwoRight);

        // ---- Selectable entries ----
        raceModeOneItem = new BobbingItem(this);
        raceModeOneItem.setIcon(1835955561);
        // Positions are fractions of the screen. For example, on a 240x320 screen the first entry
        // lands at (24, 80).
        raceModeOneItem.setLocation(Stage.screenWidth / 10, Stage.screenHeight / 4);
        raceModeOneItem.resetBaseY();
        raceModeOneItem.offsetX2 = Stage.palette[36];
        raceModeOneItem.offsetY2 = Stage.palette[37];
        raceModeOneItem.setSize(Stage.palette[38], Stage.palette[39]);
        raceModeOneItem.normalColor = 0xFFFFFFFF;
        raceModeOneItem.focusColor = 0xFFFFFFFF;
        addChild(raceModeOneItem);

        raceModeTwoItem = new BobbingItem(this);
        // This is the only entry with a different icon id.
        raceModeTwoItem.setIcon(1835955560);
        raceModeTwoItem.setLocation(Stage.screenWidth / 2 + 10, Stage.screenHeight / 4 - 12);
        raceModeTwoItem.resetBaseY();
        // Each entry reads four palette slots at steps of 8 (36, 44, 52, 60), in the order x
        // offset, y offset, width, height.
        raceModeTwoItem.offsetX2 = Stage.palette[44];
        raceModeTwoItem.offsetY2 = Stage.palette[45];
        raceModeTwoItem.setSize(Stage.palette[46], Stage.palette[47]);
        raceModeTwoItem.normalColor = 0xFFFFFFFF;
        raceModeTwoItem.focusColor = 0xFFFFFFFF;
        addChild(raceModeTwoItem);

        raceModeThreeItem = new BobbingItem(this);
        raceModeThreeItem.setIcon(1835955561);
        raceModeThreeItem.setLocation(Stage.screenWidth / 10, Stage.screenHeight / 2 + 7);
        raceModeThreeItem.resetBaseY();
        raceModeThreeItem.offsetX2 = Stage.palette[52];
        raceModeThreeItem.offsetY2 = Stage.palette[53];
        raceModeThreeItem.setSize(Stage.palette[54], Stage.palette[55]);
        raceModeThreeItem.normalColor = 0xFFFFFFFF;
        raceModeThreeItem.focusColor = 0xFFFFFFFF;
        addChild(raceModeThreeItem);

        raceModeFourItem = new BobbingItem(this);
        raceModeFourItem.setIcon(1835955561);
        raceModeFourItem.setLocation(Stage.screenWidth / 2 + 11, Stage.screenHeight / 2 + 5);
        raceModeFourItem.resetBaseY();
        raceModeFourItem.offsetX2 = Stage.palette[60];
        // The y offset is moved down by 1 and the height shrunk by 1, so the entry's bottom edge
        // stays where the palette puts it.
        raceModeFourItem.offsetY2 = Stage.palette[61] + 1;
        raceModeFourItem.setSize(Stage.palette[62], Stage.palette[63] - 1);
        raceModeFourItem.normalColor = 0xFFFFFFFF;
        raceModeFourItem.focusColor = 0xFFFFFFFF;
        addChild(raceModeFourItem);


        headerStrip = new MenuItem(3);
        headerStrip.setLocation(0, 0);
        // The header takes the top tenth of the screen.
        headerStrip.setSize(Stage.screenWidth, Stage.screenHeight / 10);
        headerStrip.label = Assets.titleText;
        headerStrip.color = 0x00CC3300;
        headerStrip.normalColor = 0xFFFFFFFF;
        headerStrip.focusColor = 0x00F5AE0F;
        addChild(headerStrip);

        footerStrip = new MenuItem(3);
        // Multiplying before dividing keeps the strip flush with the bottom. For example, for a
        // height of 325, 325 * 9 / 10 = 292, while 325 / 10 * 9 = 288.
        footerStrip.setLocation(0, Stage.screenHeight * 9 / 10);
        footerStrip.setSize(Stage.screenWidth, Stage.screenHeight / 10);
        footerStrip.normalColor = 0xFFFFFFFF;
        footerStrip.focusColor = 0x00F5AE0F;
        footerStrip.anchor = 1;
        footerStrip.label = Assets.footerText;
        footerStrip.color = 0x00CC3300;
        addChild(footerStrip);
    }

    /**
     * Hook called when this scene is activated.
     * Hands the first entry to selectActor.
     */
    public void activate() {
        // Hands the first entry to selectActor each time the screen is activated.
        selectActor(raceModeOneItem);
    }

    /**
     * Switches to the {@link GameScene}.
     */
    public void draw() {
        MenuManager.setCurrent(GameScene.getInstance());
    }

    /**
     * Updates the game state, then acts on the selected entry:
     *   - first entry: random car, race mode 1, stops the music and starts
     *     state 1819684913 with a random level
     *   - second entry: opens {@code MainMenu} without a parent, race mode 2
     *   - third entry: opens {@code MainMenu} over {@code MainMenuScene}, race mode 3
     *   - fourth entry: random car, race mode 4, stops the music and starts
     *     state 1819684914
     */
    public void cancelSelection() {
        // The update must run first, because paused is derived from isRunning right after it.
        GameState.update();
        Stage.paused = false;
        if (!GameState.isRunning) {
            Stage.paused = true;
        }

        // With no selection, only the game-state update and the pause flag take effect.
        if (selected != null) {
            Actor clicked = (Actor) selected.payload;
            if (clicked == raceModeOneItem) {
                // The switch covers 0 to 3. Any other value would leave playerKind as it was.
                int car = MathUtil.randomBelow(4);
                int level = MathUtil.randomBelow(4);
                switch (car) {
                    case 0: Racer.playerKind = 1633890353; break;
                    case 1: Racer.playerKind = 1633890354; break;
                    case 2: Racer.playerKind = 1633890355; break;
                    case 3: Racer.playerKind = 1633890356; break;
                }
                Racer.raceMode = 1;

                // The music is stopped before the new state starts.
                SoundManager.instance.stopMusic();
                GameController.startState(1819684913, level);
            } else if (clicked == raceModeTwoItem) {
                // Mode two opens the menu with no parent; mode three gives it MainMenuScene as
                // parent. In both, setCurrent comes before setScene.
                MenuManager.setCurrent(MainMenu.getInstance());
                MainMenu.getInstance().setScene(null);
                Racer.raceMode = 2;
            } else if (clicked == raceModeThreeItem) {
                MenuManager.setCurrent(MainMenu.getInstance());
                MainMenu.getInstance().setScene(MainMenuScene.getInstance());
                Racer.raceMode = 3;
            } else if (clicked == raceModeFourItem) {
                int car = MathUtil.randomBelow(4);
                switch (car) {
                    case 0: Racer.playerKind = 1633890353; break;
                    case 1: Racer.playerKind = 1633890354; break;
                    case 2: Racer.playerKind = 1633890355; break;
                    case 3: Racer.playerKind = 1633890356; break;
                }
                Racer.raceMode = 4;
                SoundManager.instance.stopMusic();
                // Unlike the first entry, this one always passes 0 rather than a random level.
                GameController.startState(1819684914, 0);
            }
        }
    }

    /** Clears the singleton instance reference. */
    public void dispose() {
        super.dispose();
        // The instance is cleared after the base dispose, so getInstance builds a new screen next
        // time.
        instance = null;
    }
}
