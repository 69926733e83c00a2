/*
 * Full-screen two-button stage. Confirming yes or no sets the sound manager's muted flag, and the
 * no path also stops the music; both then switch to the game scene. draw switches to the game
 * scene without touching sound, and dispose clears the lazily created singleton.
 */
package app.menu;

import app.asset.Assets;
import app.audio.SoundManager;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;

/**
 * Two-button prompt; the choice is passed to the sound manager before the game scene is shown.
 */
public final class PromptScene extends Stage {
    private static PromptScene instance;

    private MenuItem promptLabel;
    private MenuItem yesButton;
    private MenuItem noButton;
    private MenuItem footerBar;

    private PromptScene() {
    }

    public static PromptScene getInstance() {
        if (instance == null) {
            instance = new PromptScene();
        }
        return instance;
    }

    @Override
    public final void loadResources() {
        // Full screen with no scrolling, like the other menu stages.
        super.posX = 0;
        super.posY = 0;
        super.width = Stage.screenWidth;
        super.height = Stage.screenHeight;
        super.scrollSpeed = 0;
        super.foregroundColor = 16100879;
        this.promptLabel = new MenuItem(3);
        this.promptLabel.label = Assets.soundPromptText;
        this.promptLabel.setLocation(Stage.scaleX(67), Stage.scaleY(50));
        this.promptLabel.setSize(40, 20);
        this.promptLabel.focusColor = -1;
        this.promptLabel.normalColor = -1;
        this.addChild(this.promptLabel);
        this.yesButton = new MenuItem(4);
        this.yesButton.label = Assets.yesText;
        // Both buttons are 25 by 25 at scaled y 90. The left one is pulled 13 pixels left of
        // scaled x 60 and the right one is pushed 8 pixels right of scaled x 90.
        this.yesButton.setLocation(Stage.scaleX(60) - 13, Stage.scaleY(90));
        this.yesButton.setSize(25, 25);
        this.yesButton.focusColor = -1;
        this.yesButton.normalColor = -1;
        this.addChild(this.yesButton);
        this.noButton = new MenuItem(4);
        this.noButton.label = Assets.noText;
        this.noButton.setLocation(Stage.scaleX(90) + 8, Stage.scaleY(90));
        this.noButton.setSize(25, 25);
        this.noButton.focusColor = -1;
        this.noButton.normalColor = -1;
        this.addChild(this.noButton);
        this.footerBar = new MenuItem(3);
        this.footerBar.label = Assets.carChoiceFooterText;
        // The footer fills the bottom tenth of the screen: on a screen 320 tall it starts at y 288
        // and is 32 tall.
        this.footerBar.setLocation(0, Stage.screenHeight * 9 / 10);
        this.footerBar.setSize(Stage.screenWidth, Stage.screenHeight / 10);
        this.footerBar.normalColor = -1;
        this.footerBar.focusColor = 16568374;
        this.footerBar.anchor = 1;
        this.footerBar.color = 13382400;
        this.addChild(this.footerBar);
    }

    /**
     * The selected payload is compared with the two buttons. Any other selection, or none, leaves
     * the sound state unchanged and stays on this stage.
     */
    @Override
    public final void cancelSelection() {
        if (selected != null) {
            Actor clicked;
            if ((clicked = (Actor) selected.payload) == this.yesButton) {
                // The yes path sets muted to true and goes straight on without stopping the music.
                SoundManager.instance.setMuted(true);
                MenuManager.setCurrent(GameScene.getInstance());
                return;
            }
            if (clicked == this.noButton) {
                // The music is stopped before setMuted(false) is applied.
                SoundManager.instance.stopMusic();
                SoundManager.instance.setMuted(false);
                MenuManager.setCurrent(GameScene.getInstance());
            }
        }
    }

    public final void draw() {
        MenuManager.setCurrent(GameScene.getInstance());
    }

    @Override
    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
