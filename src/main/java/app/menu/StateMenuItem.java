/*
 * Single item of the game scene that cycles a state flag stored in GameScene between 0 and 5. Each
 * update it reads the pressed keys: left or right moves the flag with wrap-around and changes the
 * label, and fire calls cancelSelection. cancelSelection opens the GameScene panel that matches
 * the flag, or for flag 5 stops the music and the canvas. The flag lives in the scene and is
 * reached only through its static accessors, so it persists across this item's updates.
 */
package app.menu;

import app.asset.Assets;
import app.audio.SoundManager;
import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.game.MainCanvas;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;

// Cycles through the six options of the game scene with left/right and opens the chosen one on fire
final class StateMenuItem extends MenuItem {
    private final GameScene scene;
    /**
     * After the constructor these hold 0 to 5, matching the 0 to 5 wrap range in onUpdate; each
     * byte is compared with the scene's state flag.
     */
    private byte modeOff;
    private byte modeOne;
    private byte modeTwo;
    private byte modeThree;
    private byte modeFour;
    private byte modeFive;

    public StateMenuItem(GameScene scene) {
        super(4);
        this.modeOff = 0;
        this.modeOne = 2;
        this.modeTwo = 3;
        this.modeThree = 4;
        this.modeFour = 5;
        this.modeFive = 6;
        this.scene = scene;
        this.modeOff = 0;
        this.modeOne = 1;
        this.modeTwo = 2;
        this.modeThree = 3;
        this.modeFour = 4;
        this.modeFive = 5;
    }

    @Override
    public final void initialize() {
        // The initial start label and colour match flag 0, which updateImage shows for the same
        // flag.
        super.iconId = 110;
        super.offsetX2 = 0;
        super.offsetY2 = 0;
        super.posX = Stage.scaleX(50) - 18;
        super.posY = Stage.scaleY(188);
        super.width = 140;
        super.height = 31;
        super.label = Assets.startText;
        super.color = 13041654;
        super.normalColor = -1;
        super.focusColor = -1;
    }

    @Override
    public final void activate() {
        super.active = true;
    }

    @Override
    public final void deactivate() {
        super.active = false;
    }

    @Override
    public final void cancelSelection() {
        // The destroyed counter is zeroed before any panel is chosen, including when no switch
        // happens.
        Actor.totalDestroyed = 0;
        // Flag 0 opens the sound panel, 1 the input handler, 2 the menu panel, 3 the HUD panel and
        // 4 the timer panel. If the matching panel is null, nothing further happens.
        if (GameScene.getStateFlag(this.scene) == 0) {
            if (GameScene.getSoundPanel(this.scene) != null) {
                MenuManager.setCurrent(GameScene.getSoundPanel(this.scene));
                return;
            }
        } else if (GameScene.getStateFlag(this.scene) == this.modeOne) {
            if (GameScene.getInputHandler(this.scene) != null) {
                MenuManager.setCurrent(GameScene.getInputHandler(this.scene));
                return;
            }
        } else if (GameScene.getStateFlag(this.scene) == this.modeTwo) {
            if (GameScene.getMenuPanel(this.scene) != null) {
                MenuManager.setCurrent(GameScene.getMenuPanel(this.scene));
                return;
            }
        } else if (GameScene.getStateFlag(this.scene) == this.modeThree) {
            if (GameScene.getHudPanel(this.scene) != null) {
                MenuManager.setCurrent(GameScene.getHudPanel(this.scene));
                return;
            }
        } else if (GameScene.getStateFlag(this.scene) == this.modeFour) {
            if (GameScene.getTimerPanel(this.scene) != null) {
                // Only the timer panel path sets the created counter, to 3, before switching.
                Actor.totalCreated = 3;
                MenuManager.setCurrent(GameScene.getTimerPanel(this.scene));
                return;
            }
        } else if (GameScene.getStateFlag(this.scene) == this.modeFive) {
            // Flag 5 does not switch stages; it stops the music and stops the canvas instead.
            SoundManager.instance.stopMusic();
            MainCanvas.stopRunning();
        }
    }

    @Override
    public final void onUpdate() {
        // The icon is loaded on the first update rather than in initialize.
        if (super.icon == null) {
            this.setIcon(1835955561);
        }
        // The last-input time is refreshed on every update, whether or not a key is pressed.
        Actor.lastInput = FrameTimer.elapsedTotal;
        // Only one key is handled per update, with left taking priority over right and right over
        // fire. Example: at flag 0, left decrements to -1, which wraps to 5.
        if ((MainCanvas.pressedKeys & KeyInput.bitLeft) != 0) {
            GameScene.decrementStateFlag(this.scene);
            if (GameScene.getStateFlag(this.scene) < 0) {
                GameScene.setStateFlag(this.scene, (byte) 5);
            }
            this.updateImage();
            return;
        }
        if ((MainCanvas.pressedKeys & KeyInput.bitRight) != 0) {
            GameScene.incrementStateFlag(this.scene);
            // Right from flag 5 goes to 6, which wraps back to 0.
            if (GameScene.getStateFlag(this.scene) > 5) {
                GameScene.setStateFlag(this.scene, (byte) 0);
            }
            this.updateImage();
            return;
        }
        if ((MainCanvas.pressedKeys & KeyInput.bitFire) != 0) {
            this.cancelSelection();
        }
    }

    /**
     * All six labels share one colour; a flag outside 0 to 5 leaves the colour and label
     * unchanged.
     */
    private void updateImage() {
        if (GameScene.getStateFlag(this.scene) == 0) {
            super.color = 13041654;
            super.label = Assets.startText;
            return;
        }
        if (GameScene.getStateFlag(this.scene) == this.modeOne) {
            super.color = 13041654;
            super.label = Assets.soundText;
            return;
        }
        if (GameScene.getStateFlag(this.scene) == this.modeTwo) {
            super.color = 13041654;
            super.label = Assets.recordsText;
            return;
        }
        if (GameScene.getStateFlag(this.scene) == this.modeThree) {
            super.color = 13041654;
            super.label = Assets.optionsText;
            return;
        }
        if (GameScene.getStateFlag(this.scene) == this.modeFour) {
            super.color = 13041654;
            super.label = Assets.helpText;
            return;
        }
        if (GameScene.getStateFlag(this.scene) == this.modeFive) {
            super.color = 13041654;
            super.label = Assets.exitText;
        }
    }
}
