/*
 * Full-screen selection stage that offers four choices. loadResources builds every child and
 * activate attaches the shared cursor and selects the first choice. Whenever the selection
 * changes, clearSelection restyles the old and new choices, rewrites the name and stat labels and
 * moves a four-piece frame around the new choice. Confirming a choice through cancelSelection
 * stores a Racer.playerKind value, then either starts the game state directly or, if a scene was
 * set with setScene, shows that scene. draw disposes the stage and returns to the title screen.
 */
package app.menu;

import app.asset.Assets;
import app.audio.SoundManager;
import app.engine.FrameTimer;
import app.enemy.Racer;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;
import app.state.GameController;

/**
 * Selection screen with four choices.
 * The chosen one sets {@code Racer.playerKind}; the game then starts directly, or the set scene is shown.
 */
public final class MainMenu extends Stage {
    /**
     * Lazily created singleton, cleared by dispose so the next getInstance builds a new, unloaded
     * stage.
     */
    private static MainMenu instance;

    /**
     * Stays null unless setScene is called; while null, confirming a choice starts the game at
     * once.
     */
    private MainMenuScene scene;
    /**
     * Shared AnimatedCursor instance; this stage only borrows it between activate and deactivate.
     */
    private AnimatedCursor cursor;
    /**
     * The three stat rows; their labels are rewritten by clearSelection for each choice.
     */
    private MenuItem itemOne;
    private MenuItem itemTwo;
    private MenuItem itemThree;
    private MenuItem headerBar;
    private MenuItem footerBar;
    /**
     * Shows the label of the selected choice.
     */
    private MenuItem marker;
    private HudLayer hudLeft;
    private HudLayer hudRight;
    private Defaults defaultOne;
    private Defaults defaultTwo;
    private Defaults defaultThree;
    private Defaults defaultFour;
    private Defaults defaultFive;
    /**
     * Four frame pieces that clearSelection moves to the corners of the selected choice.
     */
    private MenuItem cornerTopLeft;
    private MenuItem cornerTopRight;
    private MenuItem cornerBottomLeft;
    private MenuItem cornerBottomRight;
    /**
     * The four selectable choices; cancelSelection and clearSelection tell them apart by comparing
     * each one with the selection payload.
     */
    private MenuItem levelOne;
    private MenuItem levelTwo;
    private MenuItem levelThree;
    private MenuItem levelFour;

    private MainMenu() {
    }

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    @Override
    public final void loadResources() {
        // Covers the whole screen with no scrolling.
        posX = 0;
        posY = 0;
        width = Stage.screenWidth;
        height = Stage.screenHeight;
        scrollSpeed = 0;
        foregroundColor = 15301638;
        // These HUD and default children use fixed, unscaled pixel coordinates, unlike the scaled
        // positions used for the rows and bars further down.
        hudLeft = new HudLayer();
        hudLeft.setLocation(30, 30);
        addChild(hudLeft);
        hudRight = new HudLayer();
        hudRight.setLocation(120, 30);
        addChild(hudRight);
        defaultOne = new Defaults();
        defaultOne.setLocation(30, 60);
        addChild(defaultOne);
        defaultTwo = new Defaults();
        defaultTwo.setLocation(45, 60);
        addChild(defaultTwo);
        defaultThree = new Defaults();
        defaultThree.setLocation(60, 60);
        addChild(defaultThree);
        defaultFour = new Defaults();
        defaultFour.setLocation(35, 90);
        addChild(defaultFour);
        defaultFive = new Defaults();
        defaultFive.setLocation(45, 90);
        addChild(defaultFive);
        // Each choice reads a block of eight palette entries: the icon offsets at +0 and +1 and
        // the size at +2 and +3. levelOne uses entries 0 to 3, levelTwo 8 to 11, levelThree 16 to
        // 19 and levelFour 24 to 27.
        this.levelOne = new MenuItem(4);
        this.levelOne.setIcon(1835955561);
        // Choices are placed relative to the screen centre, at offsets (-28,-61), (+22,-66),
        // (-18,-23) and (+32,-20), which gives two rows of two.
        this.levelOne.setLocation(Stage.screenWidth / 2 - 28, Stage.screenHeight / 2 - 61);
        this.levelOne.offsetX2 = Stage.palette[0];
        this.levelOne.offsetY2 = Stage.palette[1];
        this.levelOne.setSize(Stage.palette[2], Stage.palette[3]);
        this.levelOne.normalColor = -1;
        this.levelOne.focusColor = -1;
        addChild(this.levelOne);
        this.levelTwo = new MenuItem(4);
        this.levelTwo.setIcon(1835955561);
        this.levelTwo.setLocation(Stage.screenWidth / 2 + 22, Stage.screenHeight / 2 - 66);
        this.levelTwo.offsetX2 = Stage.palette[8];
        this.levelTwo.offsetY2 = Stage.palette[9];
        this.levelTwo.setSize(Stage.palette[10], Stage.palette[11]);
        addChild(this.levelTwo);
        this.levelThree = new MenuItem(4);
        this.levelThree.setIcon(1835955561);
        this.levelThree.setLocation(Stage.screenWidth / 2 - 18, Stage.screenHeight / 2 - 23);
        this.levelThree.offsetX2 = Stage.palette[16];
        this.levelThree.offsetY2 = Stage.palette[17];
        this.levelThree.setSize(Stage.palette[18], Stage.palette[19]);
        addChild(this.levelThree);
        this.levelFour = new MenuItem(4);
        this.levelFour.setIcon(1835955561);
        this.levelFour.setLocation(Stage.screenWidth / 2 + 32, Stage.screenHeight / 2 - 20);
        this.levelFour.offsetX2 = Stage.palette[24];
        this.levelFour.offsetY2 = Stage.palette[25];
        this.levelFour.setSize(Stage.palette[26], Stage.palette[27]);
        addChild(this.levelFour);
        // The stat rows share x and size and are stacked 14 scaled units apart, at y 155, 169 and
        // 183.
        this.itemOne = new MenuItem(3);
        this.itemOne.setLocation(Stage.scaleX(40), Stage.scaleY(155));
        this.itemOne.setSize(80, 10);
        this.itemOne.color = 16513024;
        this.itemOne.normalColor = -1;
        this.itemOne.focusColor = -1;
        this.itemOne.anchor = 1;
        addChild(this.itemOne);
        this.itemTwo = new MenuItem(3);
        this.itemTwo.setLocation(Stage.scaleX(40), Stage.scaleY(169));
        this.itemTwo.setSize(80, 10);
        this.itemTwo.color = 16513024;
        this.itemTwo.normalColor = -1;
        this.itemTwo.focusColor = -1;
        this.itemTwo.anchor = 1;
        addChild(this.itemTwo);
        this.itemThree = new MenuItem(3);
        this.itemThree.setLocation(Stage.scaleX(40), Stage.scaleY(183));
        this.itemThree.setSize(80, 10);
        this.itemThree.color = 16513024;
        this.itemThree.normalColor = -1;
        this.itemThree.focusColor = -1;
        this.itemThree.anchor = 1;
        addChild(this.itemThree);
        // The header and footer span the full width; the footer begins at scaled y 193 and is 15
        // scaled units tall.
        this.headerBar = new MenuItem(3);
        this.headerBar.setLocation(0, 0);
        this.headerBar.setSize(Stage.screenWidth, Stage.scaleY(20));
        this.headerBar.label = Assets.carChoiceText;
        this.headerBar.color = 13382400;
        this.headerBar.normalColor = -1;
        this.headerBar.focusColor = 16100879;
        addChild(this.headerBar);
        this.footerBar = new MenuItem(3);
        this.footerBar.setLocation(0, Stage.scaleY(193));
        this.footerBar.setSize(Stage.screenWidth, Stage.scaleY(15));
        this.footerBar.normalColor = -1;
        this.footerBar.focusColor = 16100879;
        this.footerBar.anchor = 1;
        this.footerBar.label = Assets.carChoiceFooterText;
        this.footerBar.color = 13382400;
        addChild(this.footerBar);
        this.marker = new MenuItem(3);
        this.marker.setLocation(Stage.scaleX(33), Stage.scaleY(100));
        this.marker.setSize(20, 10);
        this.marker.color = 16513024;
        this.marker.normalColor = -1;
        this.marker.focusColor = -1;
        addChild(this.marker);
        // The corner pieces use the palette blocks starting at 32, 40, 48 and 56, with offsets at
        // +0 and +1 and size at +2 and +3. Their locations here are replaced by clearSelection
        // whenever a choice becomes selected.
        this.cornerTopLeft = new MenuItem(3);
        this.cornerTopLeft.setIcon(1835955561);
        this.cornerTopLeft.setLocation(Stage.scaleX(66), Stage.scaleY(39));
        this.cornerTopLeft.setSize(Stage.palette[34], Stage.palette[35]);
        this.cornerTopLeft.offsetX2 = Stage.palette[32];
        this.cornerTopLeft.offsetY2 = Stage.palette[33];
        addChild(this.cornerTopLeft);
        this.cornerTopRight = new MenuItem(3);
        this.cornerTopRight.setIcon(1835955561);
        this.cornerTopRight.setLocation(Stage.scaleX(92), Stage.scaleY(39));
        this.cornerTopRight.setSize(Stage.palette[42], Stage.palette[43]);
        this.cornerTopRight.offsetX2 = Stage.palette[40];
        this.cornerTopRight.offsetY2 = Stage.palette[41];
        addChild(this.cornerTopRight);
        this.cornerBottomLeft = new MenuItem(3);
        this.cornerBottomLeft.setIcon(1835955561);
        this.cornerBottomLeft.setLocation(Stage.scaleX(68), Stage.scaleY(65));
        this.cornerBottomLeft.setSize(Stage.palette[50], Stage.palette[51]);
        this.cornerBottomLeft.offsetX2 = Stage.palette[48];
        this.cornerBottomLeft.offsetY2 = Stage.palette[49];
        addChild(this.cornerBottomLeft);
        this.cornerBottomRight = new MenuItem(3);
        this.cornerBottomRight.setIcon(1835955561);
        this.cornerBottomRight.setLocation(Stage.scaleX(92), Stage.scaleY(65));
        this.cornerBottomRight.setSize(Stage.palette[58], Stage.palette[59]);
        this.cornerBottomRight.offsetX2 = Stage.palette[56];
        this.cornerBottomRight.offsetY2 = Stage.palette[57];
        addChild(this.cornerBottomRight);
    }

    /**
     * The cursor is added to this stage's children and starts on the first choice's frame,
     * matching the initial selection of levelOne.
     */
    public final void activate() {
        cursor = AnimatedCursor.getInstance();
        cursor.setParent(this);
        cursor.setLocation(Stage.screenWidth / 5, Stage.screenHeight / 2 + 16);
        addChild(cursor);
        cursor.frameImage = cursor.frameOne;
        this.selectActor(levelOne);
    }

    public final void deactivate() {
        // Only the cursor is detached; the other children stay until dispose.
        removeChild(cursor);
    }

    /**
     * Runs when the current selection is confirmed. Each of the four choices sets its own
     * Racer.playerKind before moving on; a null selection or any other selected actor does
     * nothing.
     */
    public final void cancelSelection() {
        if (selected != null) {
            Actor clicked;
            if ((clicked = (Actor) selected.payload) == levelOne) {
                Racer.playerKind = 1633890353;
                // With no scene set, startSelectedLevel reads the playerKind written just above,
                // so that write must come first.
                if (scene == null) {
                    startSelectedLevel();
                } else {
                    MenuManager.setCurrent(scene);
                }
                return;
            }
            if (clicked == levelTwo) {
                Racer.playerKind = 1633890354;
                if (scene == null) {
                    startSelectedLevel();
                } else {
                    MenuManager.setCurrent(scene);
                }
                return;
            }
            if (clicked == levelThree) {
                Racer.playerKind = 1633890355;
                if (scene == null) {
                    startSelectedLevel();
                } else {
                    MenuManager.setCurrent(scene);
                }
                return;
            }
            if (clicked == levelFour) {
                Racer.playerKind = 1633890356;
                if (scene == null) {
                    startSelectedLevel();
                } else {
                    MenuManager.setCurrent(scene);
                }
            }
        }
    }

    /**
     * dispose runs first and clears the singleton, so a later getInstance returns a newly built
     * menu.
     */
    public final void draw() {
        dispose();
        MenuManager.setCurrent(TitleScreen.getInstance());
    }

    @Override
    public final void dispose() {
        super.dispose();
        instance = null;
    }

    /**
     * Runs only after the selection has changed, which is marked by a non-null previousSelection.
     * It expects selected to be set whenever previousSelection is, because the payload of selected
     * is read without a check.
     */
    @Override
    public final void clearSelection() {
        if (previousSelection != null) {
            Actor previous = (Actor) previousSelection.payload;
            // The choice being left is deactivated but kept visible.
            if (previous == levelOne) {
                previous.deactivate();
                previous.setVisible(true);
            } else if (previous == levelTwo) {
                previous.deactivate();
                previous.setVisible(true);
            } else if (previous == levelThree) {
                previous.deactivate();
                previous.setVisible(true);
            } else if (previous == levelFour) {
                previous.deactivate();
                previous.setVisible(true);
            }
            Actor current = (Actor) selected.payload;
            if (current == levelOne) {
                current.activate();
                marker.label = Assets.carText1;
                // The cursor shows the frame for the chosen car. Its animation step and mirroring
                // are reset, and lastStepTime is set to now so its timing restarts from this
                // change.
                cursor.frameImage = cursor.frameOne;
                cursor.animationStep = 8;
                cursor.mirrored = false;
                cursor.lastStepTime = FrameTimer.elapsedTotal;
                // Each choice pairs different stat text variants for speed, grip and boost: choice
                // one uses 2,2,2, choice two 2,1,1, choice three 1,2,1 and choice four 3,3,3.
                itemOne.label = Assets.speedText2;
                itemTwo.label = Assets.gripText2;
                itemThree.label = Assets.boostText2;
                int selX = current.getX();
                int selY = current.getY();
                // The four corners form a square whose side is palette[26], the width entry of
                // levelFour's block, placed at an offset from the choice. For levelOne at (x,y),
                // the top-left corner goes to (x-3,y-4) and the bottom-right to (x-3+s,y-4+s). The
                // offsets for the other choices are (+1,+2), (-3,-2) and (-3,-4).
                cornerTopLeft.setLocation(selX - 3, selY - 4);
                cornerBottomLeft.setLocation(selX - 3, selY - 4 + Stage.palette[26]);
                cornerTopRight.setLocation(selX - 3 + Stage.palette[26], selY - 4);
                cornerBottomRight.setLocation(selX - 3 + Stage.palette[26], selY - 4 + Stage.palette[26]);
            } else if (current == levelTwo) {
                current.activate();
                marker.label = Assets.carText2;
                cursor.frameImage = cursor.frameTwo;
                cursor.animationStep = 8;
                cursor.mirrored = false;
                cursor.lastStepTime = FrameTimer.elapsedTotal;
                itemOne.label = Assets.speedText2;
                itemTwo.label = Assets.gripText1;
                itemThree.label = Assets.boostText1;
                int selX = current.getX();
                int selY = current.getY();
                cornerTopLeft.setLocation(selX + 1, selY + 2);
                cornerBottomLeft.setLocation(selX + 1, selY + 2 + Stage.palette[26]);
                cornerTopRight.setLocation(selX + 1 + Stage.palette[26], selY + 2);
                cornerBottomRight.setLocation(selX + 1 + Stage.palette[26], selY + 2 + Stage.palette[26]);
            } else if (current == levelThree) {
                current.activate();
                marker.label = Assets.carText3;
                cursor.frameImage = cursor.frameThree;
                cursor.animationStep = 8;
                cursor.mirrored = false;
                cursor.lastStepTime = FrameTimer.elapsedTotal;
                itemOne.label = Assets.speedText1;
                itemTwo.label = Assets.gripText2;
                itemThree.label = Assets.boostText1;
                int selX = current.getX();
                int selY = current.getY();
                cornerTopLeft.setLocation(selX - 3, selY - 2);
                cornerBottomLeft.setLocation(selX - 3, selY - 2 + Stage.palette[26]);
                cornerTopRight.setLocation(selX - 3 + Stage.palette[26], selY - 2);
                cornerBottomRight.setLocation(selX - 3 + Stage.palette[26], selY - 2 + Stage.palette[26]);
            } else if (current == levelFour) {
                current.activate();
                marker.label = Assets.carText4;
                cursor.frameImage = cursor.frameFour;
                cursor.animationStep = 8;
                cursor.mirrored = false;
                cursor.lastStepTime = FrameTimer.elapsedTotal;
                itemOne.label = Assets.speedText3;
                itemTwo.label = Assets.gripText3;
                itemThree.label = Assets.boostText3;
                int selX = current.getX();
                int selY = current.getY();
                cornerTopLeft.setLocation(selX - 3, selY - 4);
                cornerBottomLeft.setLocation(selX - 3, selY - 4 + Stage.palette[26]);
                cornerTopRight.setLocation(selX - 3 + Stage.palette[26], selY - 4);
                cornerBottomRight.setLocation(selX - 3 + Stage.palette[26], selY - 4 + Stage.palette[26]);
            }
            // Clearing the marker makes the restyling run only once for each change of selection.
            previousSelection = null;
        }
    }

    /**
     * Turns the stored playerKind back into a game index from 0 to 3, stops the music and starts
     * that game state with the index. Any other playerKind value does nothing.
     */
    private static void startSelectedLevel() {
        if (Racer.playerKind == 1633890353) {
            SoundManager.instance.stopMusic();
            GameController.startState(1819684913, 0);
            return;
        }
        if (Racer.playerKind == 1633890354) {
            SoundManager.instance.stopMusic();
            GameController.startState(1819684913, 1);
            return;
        }
        if (Racer.playerKind == 1633890355) {
            SoundManager.instance.stopMusic();
            GameController.startState(1819684913, 2);
            return;
        }
        if (Racer.playerKind == 1633890356) {
            SoundManager.instance.stopMusic();
            GameController.startState(1819684913, 3);
        }
    }

    /**
     * A non-null scene makes confirming a choice show that scene instead of starting the game.
     */
    public final void setScene(MainMenuScene scene) {
        this.scene = scene;
    }
}
