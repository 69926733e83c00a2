/*
 * Implements a pause menu as a singleton Stage, opened by DashboardScreen.draw, which sets
 * parentScreen before making this screen current. activate pauses all sound when the menu takes
 * over, and cancelSelection acts on the selected item by object identity, either leaving the menu
 * or swapping which group of items is visible. There are three groups: a main column (play,
 * options, back, help), a sound group (soundButton and the two music items) and a quit group
 * (prompt, quit, cancel). Only one group is shown at a time, and after each swap selection moves
 * to an item of the newly shown group.
 */
package app.menu;

import app.audio.SoundManager;
import app.engine.ByteFlags;
import app.game.MainCanvas;
import app.asset.Assets;
import app.state.GameController;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;

public final class MenuScreen extends Stage
{
    private static MenuScreen instance;

    private MenuItem playButton;
    private MenuItem optionsButton;
    private MenuItem backButton;
    private MenuItem helpButton;
    private MenuItem soundButton;
    private MenuItem musicButton;
    private MenuItem musicOffButton;
    private MenuItem quitPrompt;
    private MenuItem quitButton;
    private MenuItem cancelQuitButton;

    /**
     * Set by DashboardScreen.draw; the play, options and back branches of cancelSelection
     * dereference it, so it must be non-null before those are chosen.
     */
    public Stage parentScreen = null;


    private MenuScreen() {
        ignoresSelection = false;
    }


    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }


    public final void loadResources() {
        // Panel bounds are scaled to the screen, and the children below are positioned with scaled
        // offsets plus small unscaled margins.
        posX = Stage.scaleX( 43 );
        posY = Stage.scaleY( 40 );
        width = Stage.scaleX( 90 );
        height = Stage.scaleY( 110 );
        foregroundColor = 0xF5AE0F;

        // The four main items stack 20 scaled units apart (y 10, 30, 50, 70, each plus 10 pixels)
        // and start visible.
        playButton = new MenuItem( 4 );
        playButton.label = Assets.playLabel;
        playButton.setLocation( Stage.scaleX( 15 ) + 10, 10 + Stage.scaleY( 10 ) );
        playButton.setSize( 60, Stage.scaleY( 16 ) );
        playButton.normalColor = 0xFFFFFFFF;
        playButton.focusColor = 0xFFFFFFFF;
        addChild(playButton);

        optionsButton = new MenuItem( 4 );
        optionsButton.label = Assets.optionsLabel;
        optionsButton.setLocation( Stage.scaleX( 15 ) + 10, 10 + Stage.scaleY( 30 ) );
        optionsButton.setSize( 60, Stage.scaleY( 16 ) );
        optionsButton.normalColor = 0xFFFFFFFF;
        optionsButton.focusColor = 0xFFFFFFFF;
        addChild(optionsButton);

        backButton = new MenuItem( 4 );
        backButton.label = Assets.backLabel;
        backButton.setLocation( Stage.scaleX( 15 ) + 10, 10 + Stage.scaleY( 50 ) );
        backButton.setSize( 60, Stage.scaleY( 16 ) );
        backButton.normalColor = 0xFFFFFFFF;
        backButton.focusColor = 0xFFFFFFFF;
        addChild(backButton);

        // The sound and quit groups start hidden and share the rows at scaled y 40 and 60, which
        // is safe because only one group is ever visible.
        soundButton = new MenuItem(3);
        soundButton.label = Assets.soundLabel;
        soundButton.normalColor = 0xFFFFFFFF;
        soundButton.focusColor = 0xFFFFFFFF;
        soundButton.setSize( 90, Stage.scaleY( 20 ) );
        soundButton.setLocation( 15, Stage.scaleY( 40 ) );
        soundButton.setVisible( false );
        addChild(soundButton);

        musicButton = new MenuItem( 4 );
        musicButton.label = Assets.musicLabel;
        musicButton.normalColor = 0xFFFFFFFF;
        musicButton.focusColor = 0xFFFFFFFF;
        musicButton.setLocation( Stage.scaleX( 15 ), Stage.scaleY( 60 ) );
        musicButton.setSize( 25, Stage.scaleY( 20 ) );
        musicButton.setVisible( false );
        addChild(musicButton);

        musicOffButton = new MenuItem( 4 );
        musicOffButton.label = Assets.musicOffLabel;
        musicOffButton.normalColor = 0xFFFFFFFF;
        musicOffButton.focusColor = 0xFFFFFFFF;
        musicOffButton.setLocation( 8 + Stage.scaleX( 48 ), Stage.scaleY( 60 ) );
        musicOffButton.setSize( 25, Stage.scaleY( 20 ) );
        musicOffButton.setVisible( false );
        addChild(musicOffButton);

        helpButton = new MenuItem( 4 );
        helpButton.setLocation( Stage.scaleX( 15 ) + 10, 10 + Stage.scaleY( 70 ) );
        helpButton.setSize( 60, Stage.scaleY( 16 ) );
        helpButton.label = Assets.helpLabel;
        helpButton.normalColor = 0xFFFFFFFF;
        helpButton.focusColor = 0xFFFFFFFF;
        addChild(helpButton);

        quitPrompt = new MenuItem(3);
        quitPrompt.label = Assets.quitPromptLabel;
        quitPrompt.setSize( 90, Stage.scaleY( 20 ) );
        quitPrompt.setLocation( 15, 5 + Stage.scaleY( 40 ) );
        quitPrompt.normalColor = 0xFFFFFFFF;
        quitPrompt.focusColor = 0xFFFFFFFF;
        quitPrompt.setVisible( false );
        addChild(quitPrompt);

        quitButton = new MenuItem( 4 );
        quitButton.label = Assets.quitLabel;
        quitButton.setLocation( Stage.scaleX( 15 ), Stage.scaleY( 60 ) );
        quitButton.setSize( 25, Stage.scaleY( 20 ) );
        quitButton.normalColor = 0xFFFFFFFF;
        quitButton.focusColor = 0xFFFFFFFF;
        quitButton.setVisible( false );
        addChild(quitButton);

        cancelQuitButton = new MenuItem( 4 );
        cancelQuitButton.label = Assets.cancelQuitLabel;
        cancelQuitButton.setLocation( Stage.scaleX( 48 ), Stage.scaleY( 60 ) );
        cancelQuitButton.setSize( 25, Stage.scaleY( 20 ) );
        cancelQuitButton.normalColor = 0xFFFFFFFF;
        cancelQuitButton.focusColor = 0xFFFFFFFF;
        cancelQuitButton.setVisible( false );
        addChild(cancelQuitButton);
    }


    /**
     * The pause here is undone by the play and options branches of cancelSelection, which call
     * resumeAll.
     */
    public final void activate() {
        SoundManager.instance.pauseAll();
    }


    /**
     * Does nothing when no item is selected. soundButton and quitPrompt have no branch, so
     * choosing them changes nothing. In every branch that calls selectActor, the item passed is one
     * that is visible afterwards.
     */
    public final void cancelSelection() {
        if ( selected != null ) {
            // Items are matched by reference against the fields, so only the MenuItem instances
            // created in loadResources match.
            Actor item = (Actor)selected.payload;
            if ( item == playButton ) {
                // Returns to the screen that opened the menu and resumes the sound paused in
                // activate.
                MenuManager.setCurrent(parentScreen);
                GameController.setFlag(2, 2);
                parentScreen.setIgnoresSelection(false);
                SoundManager.instance.resumeAll();
            }
            else if (item == optionsButton) {
                parentScreen.setIgnoresSelection(false);
                // Stops all sound and then resumes it before changing the game state, unlike play,
                // which only resumes.
                SoundManager.instance.stopAll();
                SoundManager.instance.resumeAll();
                GameController.setState( ByteFlags.marker );
            }
            else if (item == backButton) {
                parentScreen.setIgnoresSelection(false);
                playButton.setVisible(false);
                optionsButton.setVisible(false);
                backButton.setVisible(false);
                soundButton.setVisible(true);
                musicButton.setVisible(true);
                helpButton.setVisible(false);
                musicOffButton.setVisible(true);
                selectActor(musicButton);
            }
            else if (item == musicButton) {
                // musicButton mutes and musicOffButton unmutes; both then restore the main column
                // and put the focus on backButton.
                SoundManager.instance.setMuted( true );
                resetToggles();
                selectActor(backButton);
            }
            else if (item == musicOffButton) {
                SoundManager.instance.setMuted( false );
                resetToggles();
                selectActor(backButton);
            }
            else if (item == helpButton) {
                playButton.setVisible(false);
                optionsButton.setVisible(false);
                backButton.setVisible(false);
                helpButton.setVisible(false);
                quitPrompt.setVisible(true);
                quitButton.setVisible(true);
                cancelQuitButton.setVisible(true);
                selectActor(cancelQuitButton);
            }
            else if (item == quitButton) {
                // Stops the music before halting the main canvas loop.
                SoundManager.instance.stopMusic();
                MainCanvas.stopRunning();
            }
            else if (item == cancelQuitButton) {
                playButton.setVisible(true);
                optionsButton.setVisible(true);
                backButton.setVisible(true);
                helpButton.setVisible(true);
                quitPrompt.setVisible(false);
                quitButton.setVisible(false);
                cancelQuitButton.setVisible(false);
                selectActor(helpButton);
            }
        }
    }


    /**
     * Clears the singleton, so the next getInstance builds a new menu that needs loadResources
     * again.
     */
    public final void dispose() {
        super.dispose();
        instance = null;
    }


    /**
     * Leaves the quit prompt and its two buttons untouched; they are hidden whenever this runs,
     * since only the help branch shows them and the cancel branch hides them.
     */
    private void resetToggles() {
        playButton.setVisible(true);
        optionsButton.setVisible(true);
        backButton.setVisible(true);
        helpButton.setVisible(true);
        soundButton.setVisible(false);
        musicButton.setVisible(false);
        musicOffButton.setVisible(false);
    }

}
