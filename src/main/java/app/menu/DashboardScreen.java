/*
 * Builds and drives the in-race heads-up display, a singleton Stage whose children are MenuItem
 * labels, bars and icons created once in loadResources, which must run before onUpdate because
 * onUpdate dereferences those items. Each onUpdate re-reads the camera target as a Racer and first
 * checks the shared static Racer state (raceMode, racers, finished flags, lapTarget) to decide
 * whether to switch to the result screen or the title scene. Only after that does it call
 * super.onUpdate and refresh the time, rank, per-racer bars, countdown, lap, speed and action
 * indicator from that car. draw hands control to MenuScreen, recording this screen as its parent
 * so the menu can return here.
 */
package app.menu;

import app.asset.Assets;
import app.enemy.Racer;
import app.engine.FrameTimer;
import app.engine.UiManager;
import app.game.MainCanvas;
import app.main.game.TimeLimit;
import app.math.MathUtil;
import app.state.GameController;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;

public final class DashboardScreen extends Stage
{
    private static DashboardScreen instance;
    /**
     * Static, but replaced on every construction. It holds four rows of four values, and each row
     * is chosen through a Racer.racerOrder entry, so those entries must lie in 0..3 or indexing
     * throws.
     */
    private static byte[][] frameOffsets = null;
    /**
     * Three rows of four values. Row n is used for actionKind n+1, or for blinkPhase n+1 while
     * blinking.
     */
    private byte[][] indicatorOffsets = null;
    /**
     * Re-read from UiManager.cameraTarget before each block of onUpdate rather than cached across
     * frames; a non-Racer target makes the cast throw ClassCastException.
     */
    private Racer car = null;

    private MenuItem distanceBar;
    private MenuItem rankLabel;
    private MenuItem wheelBar1;
    private MenuItem wheelBar2;
    private MenuItem wheelBar3;
    private MenuItem wheelBar4;
    private MenuItem countdownLabel;
    private MenuItem modeLabel;
    private MenuItem speedLabel;
    private MenuItem flashIcon;
    private MenuScreen menuScreen;
    /**
     * True only until the end of the first onUpdate, so distanceBar and rankLabel are repositioned
     * exactly once.
     */
    private boolean firstFrame = true;
    /**
     * Set once TimeLimit.used has reached TimeLimit.limit after the 30000 threshold, which stops
     * further TimeLimit.advance calls for the life of this instance.
     */
    private boolean warned = false;

    /**
     * Assigned in loadResources; until then it is null, which is why every switch to it is
     * guarded.
     */
    private ResultScreen speedPanel;
    /**
     * Counts updates spent blinking; at 12 the action is marked pending and the count restarts.
     */
    private int blinkCounter = 0;
    /**
     * One more than the indicatorOffsets row being shown; 0 means blinking has not started and the
     * next blink seeds it from actionKind.
     */
    private int blinkPhase = 0;


    private DashboardScreen() {
        ignoresSelection = false;
        frameOffsets = new byte[4][4];
        frameOffsets[0][0] = 0;
        frameOffsets[0][1] = 0;
        frameOffsets[0][2] = 20;
        frameOffsets[0][3] = 20;
        frameOffsets[1][0] = 20;
        frameOffsets[1][1] = 0;
        frameOffsets[1][2] = 20;
        frameOffsets[1][3] = 20;
        frameOffsets[2][0] = 40;
        frameOffsets[2][1] = 0;
        frameOffsets[2][2] = 20;
        frameOffsets[2][3] = 20;
        frameOffsets[3][0] = 79;
        frameOffsets[3][1] = 37;
        frameOffsets[3][2] = 20;
        frameOffsets[3][3] = 20;
        indicatorOffsets = new byte[3][4];
        indicatorOffsets[0][0] = 22;
        indicatorOffsets[0][1] = 20;
        indicatorOffsets[0][2] = 22;
        indicatorOffsets[0][3] = 20;
        indicatorOffsets[1][0] = 0;
        indicatorOffsets[1][1] = 20;
        indicatorOffsets[1][2] = 22;
        indicatorOffsets[1][3] = 20;
        indicatorOffsets[2][0] = 44;
        indicatorOffsets[2][1] = 20;
        indicatorOffsets[2][2] = 22;
        indicatorOffsets[2][3] = 20;
    }


    /**
     * Creates the screen lazily; dispose clears instance, so the next call builds a fresh screen,
     * which needs loadResources again.
     */
    public static DashboardScreen getInstance() {
        if (instance == null) {
            instance = new DashboardScreen();
        }
        return instance;
    }


    public final void loadResources() {
        // HUD children are created here; the four wheel bars sit 30 scaled units apart (y 34, 64,
        // 94, 124), one per racer slot.
        autoPaint = false;
        distanceBar = new MenuItem( 3 );
        distanceBar.anchor = 3;
        distanceBar.color = 0xFF6633;
        distanceBar.normalColor = 0xFFFFFFFF;
        distanceBar.focusColor = 0xFFFFFFFF;
        distanceBar.setLocation( 0, Stage.scaleY( 16 ) );
        distanceBar.setSize( 140, 16 );
        addChild(distanceBar);

        rankLabel = new MenuItem( 3 );
        rankLabel.setLocation( Stage.scaleX( 88 ), Stage.scaleY( 16 ) );
        rankLabel.setSize( 70, 16 );
        rankLabel.anchor = 3;
        rankLabel.color = 0xFF6633;
        rankLabel.normalColor = 0xFFFFFFFF;
        rankLabel.focusColor = 0xFFFFFFFF;
        addChild(rankLabel);

        wheelBar1 = new MenuItem( 3 );
        wheelBar1.setIcon( 1969844846 );
        wheelBar1.setLocation( Stage.scaleX( 5 ), Stage.scaleY( 34 ) );
        addChild(wheelBar1);

        wheelBar2 = new MenuItem( 3 );
        wheelBar2.setIcon( 1969844846 );
        wheelBar2.setLocation( Stage.scaleX( 5 ), Stage.scaleY( 64 ) );
        addChild(wheelBar2);

        wheelBar3 = new MenuItem( 3 );
        wheelBar3.setIcon( 1969844846 );
        wheelBar3.setLocation( Stage.scaleX( 5 ), Stage.scaleY( 94 ) );
        addChild(wheelBar3);

        wheelBar4 = new MenuItem( 3 );
        wheelBar4.setIcon( 1969844846 );
        wheelBar4.setLocation( Stage.scaleX( 5 ), Stage.scaleY( 124 ) );
        addChild(wheelBar4);

        countdownLabel = new MenuItem(3);
        countdownLabel.setIcon(1969844846);
        // Centers the 79-wide label horizontally: with screenWidth 240 the x is (240 - 79) / 2 =
        // 80 by integer division.
        countdownLabel.setLocation( (Stage.screenWidth - 79) / 2, Stage.scaleY( 66 ) );
        countdownLabel.setSize( 79, 18 );
        countdownLabel.offsetX2 = 0;
        countdownLabel.offsetY2 = 40;
        countdownLabel.color = 0xC6FFF6;
        countdownLabel.normalColor = 0xFFFFFFFF;
        countdownLabel.focusColor = 0xFFFFFFFF;
        addChild(countdownLabel);

        modeLabel = new MenuItem(3);
        modeLabel.setIcon(1969844845);
        modeLabel.offsetX2 = 0;
        modeLabel.offsetY2 = 0;
        modeLabel.setSize( 120, 30 );
        modeLabel.setLocation( (Stage.screenWidth - 79) / 2, Stage.scaleY( 68 ) );
        modeLabel.color = 0xC6FFF6;
        modeLabel.normalColor = 0xFFFFFFFF;
        modeLabel.focusColor = 0xFFFFFFFF;
        addChild(modeLabel);

        // indicatorIcon and steerIcon are locals that onUpdate never touches, so they keep their
        // position, offsets and visibility from here on.
        MenuItem indicatorIcon = new MenuItem( 3 );
        indicatorIcon.setIcon( 1969844846 );
        // Placed from the bottom edge in unscaled pixels (18 above it), while the x position is
        // scaled.
        indicatorIcon.setLocation( Stage.scaleX( 3 ), Stage.screenHeight - 18 );
        indicatorIcon.offsetX2 = 60;
        indicatorIcon.offsetY2 = 0;
        indicatorIcon.setSize( 13, 10 );
        addChild(indicatorIcon);

        speedLabel = new MenuItem( 3 );
        speedLabel.setLocation( 20 + Stage.scaleX( 30 ), Stage.screenHeight - 30 );
        speedLabel.setSize( 50, 17 );
        speedLabel.anchor = 3;
        speedLabel.color = 0xFF6633;
        speedLabel.normalColor = 0xFFFFFFFF;
        speedLabel.focusColor = 0xFFFFFFFF;
        addChild(speedLabel);

        MenuItem steerIcon = new MenuItem( 3 );
        steerIcon.setIcon( 1969844846 );
        steerIcon.setLocation( Stage.screenWidth - 33, Stage.screenHeight - 40 );
        steerIcon.offsetX2 = 73;
        steerIcon.offsetY2 = 5;
        steerIcon.setSize( 32, 32 );
        addChild(steerIcon);

        flashIcon = new MenuItem(3);
        flashIcon.setIcon(1969844846);
        flashIcon.setLocation( Stage.screenWidth - 28, Stage.screenHeight - 32 );
        // Starts hidden; only the action-indicator logic at the end of onUpdate shows it.
        flashIcon.setVisible( false );
        addChild(flashIcon);

        speedPanel = ResultScreen.getInstance();
    }


    /**
     * Clears the singleton and disposes the title, result and menu screens as well;
     * MenuScreen.getInstance creates a new menu screen if none exists and then disposes it.
     */
    public final void dispose() {
        super.dispose();
        instance = null;
        TitleScene.getInstance().dispose();
        ResultScreen.getInstance().dispose();
        MenuScreen.getInstance().dispose();
    }


    /**
     * Does not paint; it hands over to the menu screen when the camera target is a Racer that is
     * not in state 1. cameraTarget must be a Racer or null, or the cast throws
     * ClassCastException.
     */
    public final void draw() {
        menuScreen = MenuScreen.getInstance();
        if (menuScreen == null) {
            return;
        }
        car = (Racer) UiManager.cameraTarget;
        if ( (car == null) ||
                (car.state == 1) ) {
            return;
        }
        // Lets MenuScreen's play, options and back branches reach this screen; they would throw
        // NullPointerException without it.
        menuScreen.parentScreen = this;
        MenuManager.setCurrent(menuScreen);
        GameController.clearKeys(2, 2);
    }


    /**
     * Mode-specific screen switches run before super.onUpdate and the HUD refresh. Each HUD block
     * re-reads the camera target and skips when it is null; the method returns early when it is
     * null at the start.
     */
    public final void onUpdate() {
        car = (Racer) UiManager.cameraTarget;
        if (car == null) {
            return;
        }

        // Modes 1 and 2 behave the same: once the followed car has finished, the result screen
        // becomes current.
        if (Racer.raceMode == 1) {
            if ( ( car.finished ) &&
                 ( speedPanel != null ) ) {
                MenuManager.setCurrent(speedPanel);
            }
        }
        else if ( Racer.raceMode == 2 ) {
            if ( ( car.finished ) &&
                 ( speedPanel != null ) ) {
                MenuManager.setCurrent(speedPanel);
            }
        }
        else if ( Racer.raceMode == 3 ) {
            // Only the first matching check runs per frame. racers[0] at lapTarget 4 activates
            // racers 1 to 3, racers[1] at 3 activates 2 and 3, and racers[2] at 2 activates 3.
            // Each match then zeroes all four lapTarget values, so it fires once, and stamps
            // totalTime when the car is inRace. racers must hold at least four entries.
            if ( Racer.racers[0].lapTarget == 4 ) {
                Racer.racers[1].setActive(true);
                Racer.racers[2].setActive(true);
                Racer.racers[3].setActive(true);
                Racer.racers[0].lapTarget = 0;
                Racer.racers[1].lapTarget = 0;
                Racer.racers[2].lapTarget = 0;
                Racer.racers[3].lapTarget = 0;
                if (car.inRace) {
                    car.totalTime = FrameTimer.elapsedTotal;
                }
            }
            else if ( Racer.racers[1].lapTarget == 3 ) {
                Racer.racers[2].setActive(true);
                Racer.racers[3].setActive(true);
                Racer.racers[0].lapTarget = 0;
                Racer.racers[1].lapTarget = 0;
                Racer.racers[2].lapTarget = 0;
                Racer.racers[3].lapTarget = 0;
                if ( car.inRace ) {
                    car.totalTime = FrameTimer.elapsedTotal;
                }
            }
            else if ( Racer.racers[2].lapTarget == 2 ) {
                Racer.racers[3].setActive(true);
                Racer.racers[0].lapTarget = 0;
                Racer.racers[1].lapTarget = 0;
                Racer.racers[2].lapTarget = 0;
                Racer.racers[3].lapTarget = 0;
                if ( car.inRace ) {
                    car.totalTime = FrameTimer.elapsedTotal;
                }
            }
            // leave for the title scene once more than 3000 ms have passed since the stamp
            if ( car.inRace && ( car.totalTime > 0L ) ) {
                // Example: a stamp of 10000 and elapsedTotal 13001 give 3001, which exceeds 3000;
                // resetting totalTime to 0 stops the switch from repeating.
                long diff = FrameTimer.elapsedTotal - car.totalTime;
                if ( diff > 3000L ) {
                    car.totalTime = 0L;
                    MenuManager.setCurrent(TitleScene.getInstance());
                }
            }
            if ( ( car.finished ) &&
                 ( speedPanel != null ) ) {
                MenuManager.setCurrent(speedPanel);
            }
        }
        else if ( Racer.raceMode == 4 ) {
            // Stops at the first unfinished racer; only when all four have finished is the pause
            // lifted and the result screen shown.
            boolean allFinished = true;
            for (int i = 0; i < 4; ++i) {
                if ( !Racer.racers[i].finished ) {
                    allFinished = false;
                    break;
                }
            }
            if ( ( allFinished ) &&
                 ( speedPanel != null ) ) {
                Stage.paused = false;
                MenuManager.setCurrent(speedPanel);
            }
        }
        super.onUpdate();
        if (firstFrame) {
            distanceBar.setLocation(0, distanceBar.getY());
        }
        // Runs on every unpaused frame while the time budget is not used up, not only once.
        if ( !Stage.paused &&
                (TimeLimit.used < TimeLimit.limit) ) {
            MainCanvas.flushBuffer();
            MainCanvas.currentState = 9;
        }
        if (Racer.raceMode == 4) {
            distanceBar.setVisible(false);
        }
        else {
            distanceBar.setVisible(true);
            car = (Racer) UiManager.cameraTarget;
            if (car != null) {
                // The label is the asset prefix followed by the car's elapsed time formatted by
                // MathUtil.
                distanceBar.label = Assets.timePrefix + MathUtil.formatTime((long)car.elapsed);
                // Once elapsed passes 30000, TimeLimit.advance is called on each frame until used
                // reaches limit; then warned stops further calls.
                if ( ( !warned ) &&
                     (car.elapsed > 30000) ) {
                    TimeLimit.advance();
                    if ( TimeLimit.used < TimeLimit.limit ) {
                        MainCanvas.currentState = 9;
                    }
                    else {
                        warned = true;
                    }
                }
            }
        }
        if (firstFrame) {
            // Moved to an unscaled x of 170 on the first frame only, keeping the y set in
            // loadResources.
            rankLabel.setLocation(170, rankLabel.getY());
        }
        if (Racer.raceMode == 4) {
            rankLabel.setVisible(false);
        }
        else {
            rankLabel.setVisible(true);
            car = (Racer) UiManager.cameraTarget;
            if (car != null) {
                // Only lapCount 1, 2 and 3 change the label; any other value leaves the previous
                // text in place.
                if (car.lapCount == 1) {
                    rankLabel.label = Assets.firstLabel;
                }
                else if (car.lapCount == 2) {
                    rankLabel.label = Assets.secondLabel;
                }
                else if ( car.lapCount == 3 ) {
                    rankLabel.label = Assets.thirdLabel;
                }
            }
        }
        if (Racer.raceMode != 4) {
            // Each bar takes the frameOffsets row named by the racer in that position of
            // racerOrder; in mode 4 the offsets are left as they were.
            wheelBar1.setOffsets(frameOffsets[Racer.racerOrder[0]]);
            wheelBar2.setOffsets(frameOffsets[Racer.racerOrder[1]]);
            wheelBar3.setOffsets(frameOffsets[Racer.racerOrder[2]]);
            wheelBar4.setOffsets(frameOffsets[Racer.racerOrder[3]]);
        }
        // A bar shows only outside mode 4 and while the racer in that slot is not inRace.
        wheelBar1.setVisible( (Racer.raceMode != 4) && !Racer.racers[0].inRace );
        wheelBar2.setVisible( (Racer.raceMode != 4) && !Racer.racers[1].inRace );
        wheelBar3.setVisible( (Racer.raceMode != 4) && !Racer.racers[2].inRace );
        wheelBar4.setVisible( (Racer.raceMode != 4) && !Racer.racers[3].inRace );

        car = (Racer) UiManager.cameraTarget;
        if (car != null) {
            // Hidden first, so only the thresholds below can show it. Examples: timeLeft 1200
            // shows "3", 700 shows "2", 300 shows "1" and 50 shows "GO"; 1500 or more, or a
            // negative value, keeps it hidden.
            countdownLabel.setVisible(false);
            if (Racer.timeLeft >= 0) {
                if (Racer.timeLeft < 100) {
                    countdownLabel.setVisible(true);
                    countdownLabel.label = "GO";
                }
                else if (Racer.timeLeft < 500) {
                    countdownLabel.setVisible(true);
                    countdownLabel.label = "1";
                }
                else if (Racer.timeLeft < 1000) {
                    countdownLabel.setVisible(true);
                    countdownLabel.label = "2";
                }
                else if (Racer.timeLeft < 1500) {
                    countdownLabel.setVisible(true);
                    countdownLabel.label = "3";
                }
            }
        }

        car = (Racer) UiManager.cameraTarget;
        if (car != null) {
            // Checked after the lap labels, so inRace replaces a lap 2 or lap 3 label with the
            // crash label.
            modeLabel.setVisible(false);
            if ( car.lapCount == 2 ) {
                modeLabel.setVisible(true);
                modeLabel.label = Assets.lapTwoLabel;
            }
            else if (car.lapCount == 3) {
                modeLabel.setVisible(true);
                modeLabel.label = Assets.lapThreeLabel;
            }
            if (car.inRace) {
                modeLabel.setVisible(true);
                modeLabel.label = Assets.crashLabel;
            }
        }

        car = (Racer) UiManager.cameraTarget;
        if (car != null) {
            // Roughly 1.5 times speed with integer division: 7 gives 7 + 3 = 10, and -7 gives -10
            // because Java division truncates toward zero.
            int speed = (car.speed + (car.speed / 2));
            speedLabel.label = String.valueOf(speed) + " km/h";
        }

        car = (Racer) UiManager.cameraTarget;
        if (car != null) {
            // With no action (kind 0) or an action already shown, kind 1 to 3 shows its fixed row
            // and anything else hides the icon. Otherwise the icon blinks: for actionKind 2 the
            // phase goes 0 to 2 to 3 (row 2), then 4 wraps to 1 (row 0), then 2 (row 1).
            if ( ( car.actionKind == 0 ) ||
                    ( car.actionPending ) ) {
                switch (car.actionKind) {
                    case 1:
                        flashIcon.setOffsets(indicatorOffsets[0]);
                        flashIcon.setVisible(true);
                        break;

                    case 2:
                        flashIcon.setOffsets(indicatorOffsets[1]);
                        flashIcon.setVisible(true);
                        break;

                    case 3:
                        flashIcon.setOffsets(indicatorOffsets[2]);
                        flashIcon.setVisible(true);
                        break;

                    default:
                        flashIcon.setVisible(false);
                }
            }
            else {
                // cycle through the three indicator frames for 12 updates, then mark the action as shown
                if (blinkPhase == 0) {
                    blinkPhase = car.actionKind;
                }
                ++blinkPhase;
                if (blinkPhase > 3) {
                    blinkPhase = 1;
                }
                flashIcon.setOffsets(indicatorOffsets[blinkPhase - 1]);
                flashIcon.setVisible(true);
                ++blinkCounter;
                if (blinkCounter >= 12) {
                    car.actionPending = true;
                    blinkCounter = 0;
                    blinkPhase = 0;
                }
            }
        }
        // Cleared last, so every first-frame block above has already run.
        firstFrame = false;
    }

}
