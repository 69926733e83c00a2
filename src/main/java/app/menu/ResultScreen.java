/*
 * Shows the standings after a race and handles the keys that leave the screen; the object is a
 * single shared instance. loadResources builds the menu items once. activate then picks a branch
 * by Racer.raceMode: it fills sortedRacers from UiManager.entities and sorts them, by elapsed time
 * in modes 1 to 3 and by penaltyTime in mode 4. In mode 2 it also stores the camera racer's time
 * and place and updates RecordScreen's bests. setLayoutMode and refreshLabels then show, hide and
 * label the items. selectNextTarget reads the select key per mode, and in mode 2 after four races
 * it first switches to a ranking view before leaving.
 */
package app.menu;

import app.asset.Assets;
import app.audio.SoundManager;
import app.engine.ByteFlags;
import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.engine.UiManager;
import app.enemy.Racer;
import app.math.MathUtil;
import app.pause.PauseScreen;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;
import app.state.GameController;

/**
 * Race result / ranking screen. Singleton.
 * Displays final standings, best-time badges, and handles navigation
 * back to the title screen or next race.
 */
public final class ResultScreen extends Stage {

    /**
     * Shared instance; getInstance creates it on demand and dispose sets it back to null.
     */
    private static ResultScreen instance;

    /**
     * Creates the screen on the first call and returns that same object until dispose clears the
     * field.
     */
    public static ResultScreen getInstance() {
        if (instance == null) instance = new ResultScreen();
        return instance;
    }

    /**
     * ignoresSelection starts false so selectNextTarget reacts to keys at once; only draw sets it
     * true.
     */
    private ResultScreen() {
        this.ignoresSelection = false;
    }

    // --- State ---
    private Racer entry;
    /**
     * True only in the mode 2 ranking view; passed to setLayoutMode and read by refreshLabels to
     * choose which rows to fill.
     */
    private boolean showingRanking = false;
    /**
     * Display order, where index 0 is first place; the loops and sorts assume exactly four
     * entries. It is refilled from UiManager.entities by sortByTime, by the mode 4 branch of
     * activate and by the ranking branch of selectNextTarget.
     */
    private Racer[] sortedRacers = new Racer[4];
    /**
     * One slot per race kind, holding the camera racer's elapsed time recorded in mode 2; the
     * ranking view shows slot i on row i.
     */
    private int[] topTimes;
    /**
     * Camera racer's 1-based place per race kind; it stays 0 if that racer was not found in
     * sortedRacers, and refreshLabels only labels places 1 to 3.
     */
    private int[] ranks;
    /**
     * Counts how often the ranking view has opened since activate reset it to 0; at 0 the next
     * mode 2 select opens the ranking, and at 1 it leaves the screen.
     */
    private int returnCount = 0;
    /**
     * While true, onUpdate calls playTrack on every update; activate sets it, and only the mode 2
     * to 4 select branches clear it.
     */
    private boolean awaitingInput = false;

    // --- UI items ---
    private MenuItem headerEntry;
    /**
     * The arrays hold the same objects as the numbered fields, so refreshLabels can address a row
     * by index while setLayoutMode uses the fields.
     */
    private MenuItem[] avatarSlots;
    private MenuItem avatarSlot1;
    private MenuItem avatarSlot2;
    private MenuItem avatarSlot3;
    private MenuItem avatarSlot4;
    private MenuItem[] bestItems;
    private MenuItem best1;
    private MenuItem best2;
    private MenuItem best3;
    private MenuItem best4;
    private MenuItem[] nameTags;
    private MenuItem nameTag1;
    private MenuItem nameTag2;
    private MenuItem nameTag3;
    private MenuItem nameTag4;
    private MenuItem[] rankItems;
    private MenuItem rank1;
    private MenuItem rank2;
    private MenuItem rank3;
    private MenuItem rank4;
    private MenuItem hintEntry;
    /**
     * Public and static, so code outside this class can reach these two items without the
     * instance; each loadResources replaces them with new objects.
     */
    public static MenuItem clearEntry;
    private MenuItem logoEntry;
    public static MenuItem nextEntry;

    @Override
    public final void loadResources() {
        // The stage covers the whole screen and does not scroll.
        this.width = screenWidth;
        this.height = screenHeight;
        this.scrollSpeed = 0;
        this.backgroundColor = 0xffffffff;
        this.foregroundColor = 0xffffffff;

        // Title strip at the top; visible only in the list layout.
        headerEntry = new MenuItem(3);
        headerEntry.label = Assets.headerText;
        headerEntry.setLocation(0, scaleY(15));
        headerEntry.setSize(screenWidth, scaleY(16));
        headerEntry.spacing = 0;
        headerEntry.normalColor = 0xffffffff;
        headerEntry.focusColor = 0xffffffff;
        headerEntry.color = 0xff6633;
        addChild(headerEntry);

        // The four avatar slots share one icon; refreshLabels picks each slot's region per racer
        // through offsetX2 and offsetY2, and rows are positioned there too.
        avatarSlot1 = new MenuItem(3);
        avatarSlot1.setIcon(0x7569726e);
        avatarSlot1.normalColor = 0xffffffff;
        avatarSlot1.focusColor = 0xffffffff;
        addChild(avatarSlot1);
        avatarSlot2 = new MenuItem(3);
        avatarSlot2.setIcon(0x7569726e);
        avatarSlot2.normalColor = 0xffffffff;
        avatarSlot2.focusColor = 0xffffffff;
        addChild(avatarSlot2);
        avatarSlot3 = new MenuItem(3);
        avatarSlot3.setIcon(0x7569726e);
        avatarSlot3.normalColor = 0xffffffff;
        avatarSlot3.focusColor = 0xffffffff;
        addChild(avatarSlot3);
        avatarSlot4 = new MenuItem(3);
        avatarSlot4.setIcon(0x7569726e);
        avatarSlot4.normalColor = 0xffffffff;
        avatarSlot4.focusColor = 0xffffffff;
        addChild(avatarSlot4);
        avatarSlots = new MenuItem[4];
        avatarSlots[0] = avatarSlot1;
        avatarSlots[1] = avatarSlot2;
        avatarSlots[2] = avatarSlot3;
        avatarSlots[3] = avatarSlot4;

        // Time labels for the four rows; refreshLabels fills them with formatted times, penalty
        // values or placeholders depending on the mode.
        best1 = new MenuItem(3);
        best1.normalColor = 0xffffffff;
        best1.focusColor = 0xffffffff;
        best1.color = 0xff6633;
        addChild(best1);
        best2 = new MenuItem(3);
        best2.normalColor = 0xffffffff;
        best2.focusColor = 0xffffffff;
        best2.color = 0xff6633;
        addChild(best2);
        best3 = new MenuItem(3);
        best3.normalColor = 0xffffffff;
        best3.focusColor = 0xffffffff;
        best3.color = 0xff6633;
        addChild(best3);
        best4 = new MenuItem(3);
        best4.normalColor = 0xffffffff;
        best4.focusColor = 0xffffffff;
        best4.color = 0xff6633;
        addChild(best4);
        bestItems = new MenuItem[4];
        bestItems[0] = best1;
        bestItems[1] = best2;
        bestItems[2] = best3;
        bestItems[3] = best4;

        // Fixed labels for the four ranking rows, anchored with anchor 1; setLayoutMode shows them
        // only in the ranking layout.
        nameTag1 = new MenuItem(3);
        nameTag1.label = Assets.nameText1;
        nameTag1.anchor = 1;
        nameTag1.normalColor = 0xffffffff;
        nameTag1.focusColor = 0xffffffff;
        addChild(nameTag1);
        nameTag2 = new MenuItem(3);
        nameTag2.label = Assets.nameText2;
        nameTag2.normalColor = 0xffffffff;
        nameTag2.focusColor = 0xffffffff;
        nameTag2.anchor = 1;
        addChild(nameTag2);
        nameTag3 = new MenuItem(3);
        nameTag3.label = Assets.nameText3;
        nameTag3.normalColor = 0xffffffff;
        nameTag3.focusColor = 0xffffffff;
        nameTag3.anchor = 1;
        addChild(nameTag3);
        nameTag4 = new MenuItem(3);
        nameTag4.label = Assets.nameText4;
        nameTag4.normalColor = 0xffffffff;
        nameTag4.focusColor = 0xffffffff;
        nameTag4.anchor = 1;
        addChild(nameTag4);
        nameTags = new MenuItem[4];
        nameTags[0] = nameTag1;
        nameTags[1] = nameTag2;
        nameTags[2] = nameTag3;
        nameTags[3] = nameTag4;

        // Badge labels for the ranking rows; only the mode 2 ranking branch of refreshLabels gives
        // them text.
        rank1 = new MenuItem(3);
        rank1.normalColor = 0xffffffff;
        rank1.focusColor = 0xffffffff;
        addChild(rank1);
        rank2 = new MenuItem(3);
        rank2.normalColor = 0xffffffff;
        rank2.focusColor = 0xffffffff;
        addChild(rank2);
        rank3 = new MenuItem(3);
        rank3.normalColor = 0xffffffff;
        rank3.focusColor = 0xffffffff;
        addChild(rank3);
        rank4 = new MenuItem(3);
        rank4.normalColor = 0xffffffff;
        rank4.focusColor = 0xffffffff;
        addChild(rank4);
        rankItems = new MenuItem[4];
        rankItems[0] = rank1;
        rankItems[1] = rank2;
        rankItems[2] = rank3;
        rankItems[3] = rank4;

        // Its sprite region is set in setLayoutMode from Stage.palette according to the camera
        // racer's objectId.
        hintEntry = new MenuItem(3);
        hintEntry.setIcon(0x6d6e7569);
        hintEntry.setLocation(scaleX(80), scaleY(45));
        hintEntry.normalColor = 0xffffffff;
        hintEntry.focusColor = 0xffffffff;
        addChild(hintEntry);

        // Hidden until the ranking layout shows it.
        clearEntry = new MenuItem(3);
        clearEntry.color = 0xcc3300;
        clearEntry.setLocation(scaleX(76), scaleY(17));
        clearEntry.normalColor = 0xffffffff;
        clearEntry.focusColor = 0xffffffff;
        clearEntry.setVisible(false);
        addChild(clearEntry);

        // Its label is set from Racer.rankLabel when the ranking view opens.
        logoEntry = new MenuItem(3);
        logoEntry.color = 0xfbf800;
        logoEntry.setLocation(scaleX(98), scaleY(50));
        logoEntry.normalColor = 0xffffffff;
        logoEntry.focusColor = 0xffffffff;
        logoEntry.setVisible(false);
        addChild(logoEntry);

        // Region taken from Stage.palette entries 44, 45, 72 and 73. This class never makes it
        // visible, and the list layout hides it again.
        nextEntry = new MenuItem(3);
        nextEntry.setIcon(0x6d6e7569);
        nextEntry.setLocation(scaleX(3), scaleY(19));
        nextEntry.offsetX2 = Stage.palette[44];
        nextEntry.offsetY2 = Stage.palette[45];
        nextEntry.setSize(Stage.palette[72], Stage.palette[73]);
        nextEntry.normalColor = 0xffffffff;
        nextEntry.focusColor = 0xffffffff;
        nextEntry.setVisible(false);
        addChild(nextEntry);

        // Recreated on each load, so mode 2 results build up across activate calls only until the
        // next loadResources.
        topTimes = new int[4];
        ranks = new int[4];

        // Kept only in a local, so neither layout mode hides or moves this icon; it stays visible
        // in both views.
        MenuItem slotIcon = new MenuItem(3);
        slotIcon.setIcon(0x7569726e);
        slotIcon.setLocation(scaleX(3), scaleY(190));
        slotIcon.offsetX2 = 60;
        slotIcon.offsetY2 = 0;
        slotIcon.setSize(13, 10);
        addChild(slotIcon);

        MenuItem pauseHint = new MenuItem(3);
        // show runs before pauseText is read, so the label takes the value pauseText holds after
        // that call.
        PauseScreen.show();
        pauseHint.label = PauseScreen.pauseText;
        pauseHint.color = 0xff0000;
        pauseHint.normalColor = 0xffffffff;
        pauseHint.focusColor = 0xffffffff;
        pauseHint.setSize(20, 12);
        pauseHint.setLocation(scaleX(78), scaleY(174));
        addChild(pauseHint);
    }

    /**
     * Clearing instance after the base dispose makes the next getInstance build a new screen
     * rather than reuse this one.
     */
    @Override
    public final void dispose() {
        super.dispose();
        instance = null;
    }

    /**
     * Handles input for this screen. Calls are throttled, and the select key is then handled per
     * race mode. The soft-right key is checked afterwards, so a single call can both act on select
     * and open the menu.
     */
    @Override
    protected final void selectNextTarget() {
        int keyState;
        if (ignoresSelection) return;
        // Throttle: with threshold 200 and lastInput 1000, a call at 1150 returns, while one at
        // 1200 goes on and sets lastInput to 1200. lastInput moves forward even when no key is
        // held.
        if (FrameTimer.elapsedTotal - Actor.lastInput < Actor.threshold) return;
        Actor.lastInput = FrameTimer.elapsedTotal;

        if (((keyState = FrameTimer.keyStates) & KeyInput.gameKeyE) != 0) {
            // Mode 1 leaves on any select. Modes 2 and 3 first need UiManager.cameraTarget to be
            // a non-null Racer.
            if (Racer.raceMode == 1) {
                // Mode 1 stops music and changes state with no cameraTarget check.
                SoundManager.instance.stopMusic();
                GameController.setState(ByteFlags.marker);
            } else if (Racer.raceMode == 2) {
                entry = (Racer) UiManager.cameraTarget;
                if (entry == null) return;
                awaitingInput = false;
                // Before the ranking view, sortedRacers still holds the order from activate here,
                // so the last-placed racer goes straight back to the title.
                if (returnCount == 0 && entry == sortedRacers[3]) {
                    MenuManager.setCurrent(TitleScene.getInstance());
                } else if (Racer.raceCount == 4) {
                    if (returnCount == 0) {
                        showingRanking = true;
                        setLayoutMode(showingRanking);
                        refreshLabels();
                        returnCount++;

                        // Taken from entry's totalScore before the sort below can zero some
                        // scores.
                        logoEntry.label = Racer.rankLabel(entry, entry.totalScore);

                        // refreshLabels has already run, but in the ranking view it reads topTimes
                        // and ranks, not sortedRacers, so sorting afterwards does not change the
                        // labels.
                        sortedRacers[0] = (Racer) UiManager.entities[0];
                        sortedRacers[1] = (Racer) UiManager.entities[1];
                        sortedRacers[2] = (Racer) UiManager.entities[2];
                        sortedRacers[3] = (Racer) UiManager.entities[3];
                        int n = sortedRacers.length;
                        // Bubble sort, descending by totalScore. As in sortByTime, ties put
                        // UiManager.cameraTarget first.
                        while (n > 1) {
                            for (int i = 0; i < n - 1; i++) {
                                // A racer still in the race is written a score of 0 on the Racer
                                // object itself, so it sinks toward the end and keeps that score
                                // afterwards.
                                if (sortedRacers[i].inRace) sortedRacers[i].totalScore = 0;
                                if (sortedRacers[i].totalScore < sortedRacers[i + 1].totalScore) {
                                    Racer temp = sortedRacers[i + 1];
                                    sortedRacers[i + 1] = sortedRacers[i];
                                    sortedRacers[i] = temp;
                                } else if (sortedRacers[i].totalScore == sortedRacers[i + 1].totalScore) {
                                    if (sortedRacers[i + 1] == UiManager.cameraTarget) {
                                        Racer temp = sortedRacers[i + 1];
                                        sortedRacers[i + 1] = sortedRacers[i];
                                        sortedRacers[i] = temp;
                                    }
                                }
                            }
                            // Each pass leaves the lowest remaining score at index n - 1, so the
                            // next pass can stop one slot earlier.
                            n--;
                        }

                        // Music is stopped before the victory sound so the two do not overlap.
                        SoundManager.instance.stopMusic();
                        SoundManager.instance.playVictorySfx();
                    } else {
                        SoundManager.instance.stopVictorySfx();
                        GameController.setState(ByteFlags.marker);
                    }
                } else {
                    // Fewer than four races: a new state is started with arguments 0 and -2.
                    SoundManager.instance.stopMusic();
                    GameController.startState(0, -2);
                }
            } else if (Racer.raceMode == 3) {
                // Mode 3 stops music for every outcome; four races go to the marker state, a racer
                // still in the race goes to the title, and any other case starts state (0, -2).
                entry = (Racer) UiManager.cameraTarget;
                if (entry == null) return;
                awaitingInput = false;
                SoundManager.instance.stopMusic();
                if (Racer.raceCount == 4) {
                    GameController.setState(ByteFlags.marker);
                } else if (entry.inRace) {
                    MenuManager.setCurrent(TitleScene.getInstance());
                } else {
                    GameController.startState(0, -2);
                }
            } else if (Racer.raceMode == 4) {
                // Mode 4 acts on any select with no cameraTarget check.
                awaitingInput = false;
                SoundManager.instance.stopMusic();
                GameController.startState(0, 0);
            }
        }

        // cursorOnClear records whether the soft-right bit is set; it is reached only after the
        // throttle and the ignoresSelection check above.
        boolean cursorOnClear;
        if (((cursorOnClear = (FrameTimer.keyBits & KeyInput.bitSoftRight) != 0) ? 1 : 0) != 0) {
            draw();
        }
    }

    /**
     * Hands control to MenuScreen with this screen as its parent, then sets ignoresSelection so
     * later selectNextTarget calls return at once. If MenuScreen.getInstance returns null, nothing
     * changes.
     */
    public final void draw() {
        MenuScreen menu = MenuScreen.getInstance();
        if (menu == null) return;
        menu.parentScreen = this;
        MenuManager.setCurrent(menu);
        ignoresSelection = true;
    }

    /**
     * The track is restarted through playTrack on every update until a select clears
     * awaitingInput.
     */
    @Override
    public final void onUpdate() {
        super.onUpdate();
        if (awaitingInput) {
            SoundManager.instance.playTrack(Racer.raceKind);
        }
    }

    /**
     * Runs each time the screen becomes current. Each mode branch fills sortedRacers, sets the
     * list layout and refreshes labels, then the shared tail resets returnCount and starts the
     * track.
     */
    @Override
    public final void activate() {
        entry = (Racer) UiManager.cameraTarget;

        if (Racer.raceMode == 1) {
            randomizeTimes();
            sortByTime();
            showingRanking = false;
            setLayoutMode(showingRanking);
            refreshLabels();

        } else if (Racer.raceMode == 2) {
            randomizeTimes();
            sortByTime();

            // Read again after sorting; the place search below needs a non-null camera racer.
            entry = (Racer) UiManager.cameraTarget;
            if (entry != null) {
                // Place is the 1-based index of entry in sortedRacers: with order [B, A, C, D] and
                // entry A, rank is 2.
                int rank = 0;
                for (int i = 0; i < 4; i++) {
                    if (sortedRacers[i] == entry) rank = i + 1;
                }
                // raceKind picks one of four slots; any other value leaves topTimes and ranks
                // untouched.
                switch (Racer.raceKind) {
                    case 0x6d703031:
                        topTimes[0] = entry.elapsed;
                        ranks[0] = rank;
                        break;
                    case 0x6d703032:
                        topTimes[1] = entry.elapsed;
                        ranks[1] = rank;
                        break;
                    case 0x6d703033:
                        topTimes[2] = entry.elapsed;
                        ranks[2] = rank;
                        break;
                    case 0x6d703034:
                        topTimes[3] = entry.elapsed;
                        ranks[3] = rank;
                        break;
                    default:
                        break;
                }
            }

            // A stored best of 0 counts as unset. bestScore takes the new score when it is higher,
            // and a bestTime takes the new time when it is lower. For example, bestTime1 of 62000
            // and a new 59000 gives 59000, and a bestTime1 of 0 always takes the new time.
            Racer recordEntry = (Racer) UiManager.cameraTarget;
            if (recordEntry != null) {
                RecordScreen record = RecordScreen.getInstance();
                if (recordEntry.totalScore > record.bestScore || record.bestScore == 0) {
                    record.bestScore = recordEntry.totalScore;
                }
                // Each branch compares the slot that the switch above has just written for this
                // same raceKind.
                if (Racer.raceKind == 0x6d703031) {
                    if (topTimes[0] < record.bestTime1 || record.bestTime1 == 0) {
                        record.bestTime1 = topTimes[0];
                    }
                } else if (Racer.raceKind == 0x6d703032) {
                    if (topTimes[1] < record.bestTime2 || record.bestTime2 == 0) {
                        record.bestTime2 = topTimes[1];
                    }
                } else if (Racer.raceKind == 0x6d703033) {
                    if (topTimes[2] < record.bestTime3 || record.bestTime3 == 0) {
                        record.bestTime3 = topTimes[2];
                    }
                } else if (Racer.raceKind == 0x6d703034) {
                    if (topTimes[3] < record.bestTime4 || record.bestTime4 == 0) {
                        record.bestTime4 = topTimes[3];
                    }
                }
            }

            showingRanking = false;
            setLayoutMode(showingRanking);
            refreshLabels();

        } else if (Racer.raceMode == 3) {
            randomizeTimes();
            sortByTime();
            showingRanking = false;
            setLayoutMode(false);
            refreshLabels();

        } else if (Racer.raceMode == 4) {
            // sortedRacers is filled in UiManager.entities order before sorting; the casts assume
            // all four screens are Racers.
            sortedRacers[0] = (Racer) UiManager.entities[0];
            sortedRacers[1] = (Racer) UiManager.entities[1];
            sortedRacers[2] = (Racer) UiManager.entities[2];
            sortedRacers[3] = (Racer) UiManager.entities[3];

            // Racers that did not explode get penaltyTime 10000, which the ascending sort compares
            // against the exploded racers' values; refreshLabels shows a placeholder for them.
            for (int i = 0; i < 4; i++) {
                if (!sortedRacers[i].exploded) {
                    sortedRacers[i].penaltyTime = 10000;
                }
            }

            // Ascending bubble sort by penaltyTime; on a tie the camera racer moves ahead, as in
            // sortByTime.
            int n = sortedRacers.length;
            while (n > 1) {
                for (int i = 0; i < n - 1; i++) {
                    if (sortedRacers[i].penaltyTime > sortedRacers[i + 1].penaltyTime) {
                        Racer temp = sortedRacers[i + 1];
                        sortedRacers[i + 1] = sortedRacers[i];
                        sortedRacers[i] = temp;
                    } else if (sortedRacers[i].penaltyTime == sortedRacers[i + 1].penaltyTime) {
                        if (sortedRacers[i + 1] == UiManager.cameraTarget) {
                            Racer temp = sortedRacers[i + 1];
                            sortedRacers[i + 1] = sortedRacers[i];
                            sortedRacers[i] = temp;
                        }
                    }
                }
                n--;
            }

            showingRanking = false;
            setLayoutMode(false);
            refreshLabels();
        }

        // Every mode ends here, so returnCount and awaitingInput are reset on each activation.
        returnCount = 0;
        awaitingInput = true;
        SoundManager.instance.playTrack(Racer.raceKind);
    }

    /**
     * Stops music and saves the records, including any bests that activate updated in mode 2.
     */
    @Override
    public final void deactivate() {
        SoundManager.instance.stopMusic();
        RecordScreen.getInstance().saveRecords();
    }

    /**
     * Gives every racer in Racer.racers that has not finished a finish time and marks it finished.
     * The added amount is (3 * trackLength - pointsScored + 1) * 1000 plus
     * MathUtil.randomBelow(1000). For example, trackLength 3 and pointsScored 4 add 6000 before
     * the random part. A racer whose total is not above the previous index's elapsed is set to
     * that elapsed plus MathUtil.randomBelow(2000). Racers that have already finished skip both
     * steps.
     */
    private static void randomizeTimes() {
        for (int i = 0, slot = 0; i < 4; i++) {
            if (!Racer.racers[i].finished) {
                Racer.racers[i].finished = true;
                slot = (3 * Racer.trackLength - Racer.racers[i].pointsScored + 1) * 1000
                        + MathUtil.randomBelow(1000);
                Racer.racers[i].elapsed += slot;
                if (i > 0 && Racer.racers[i].elapsed <= Racer.racers[i - 1].elapsed) {
                    Racer.racers[i].elapsed = Racer.racers[i - 1].elapsed
                            + MathUtil.randomBelow(2000);
                }
            }
        }
    }

    /**
     * Copies UiManager.entities into sortedRacers and bubble-sorts them ascending by elapsed, so
     * index 0 holds the fastest racer.
     */
    private void sortByTime() {
        sortedRacers[0] = (Racer) UiManager.entities[0];
        sortedRacers[1] = (Racer) UiManager.entities[1];
        sortedRacers[2] = (Racer) UiManager.entities[2];
        sortedRacers[3] = (Racer) UiManager.entities[3];

        int n = sortedRacers.length;
        while (n > 1) {
            for (int i = 0; i < n - 1; i++) {
                // A racer still in the race has its elapsed time overwritten on the object with
                // 84600000, so it sorts after every finished racer with a smaller time.
                if (sortedRacers[i].inRace) sortedRacers[i].elapsed = 84600000;
                if (sortedRacers[i].elapsed > sortedRacers[i + 1].elapsed) {
                    Racer temp = sortedRacers[i + 1];
                    sortedRacers[i + 1] = sortedRacers[i];
                    sortedRacers[i] = temp;
                } else if (sortedRacers[i].elapsed == sortedRacers[i + 1].elapsed) {
                    // On equal times the racer that is UiManager.cameraTarget is swapped forward,
                    // so it places ahead of a tied rival.
                    if (sortedRacers[i + 1] == UiManager.cameraTarget) {
                        Racer temp = sortedRacers[i + 1];
                        sortedRacers[i + 1] = sortedRacers[i];
                        sortedRacers[i] = temp;
                    }
                }
            }
            n--;
        }
    }

    /**
     * Shows and hides items for the two views. The ranking branch reads UiManager.cameraTarget, so
     * it needs that field to be non-null; in mode 2, selectNextTarget checks this before calling
     * it.
     */
    private void setLayoutMode(boolean rankingMode) {
        if (rankingMode) {
            // --- Ranking mode: show rank badges, hide avatar slots ---
            switch (UiManager.cameraTarget.objectId) {
                case 0x61633031:
                    hintEntry.offsetX2 = Stage.palette[0];
                    hintEntry.offsetY2 = Stage.palette[1];
                    hintEntry.setSize(Stage.palette[2], Stage.palette[3]);
                    break;
                case 0x61633032:
                    hintEntry.offsetX2 = Stage.palette[8];
                    hintEntry.offsetY2 = Stage.palette[9];
                    hintEntry.setSize(Stage.palette[10], Stage.palette[11]);
                    break;
                case 0x61633033:
                    hintEntry.offsetX2 = Stage.palette[16];
                    hintEntry.offsetY2 = Stage.palette[17];
                    hintEntry.setSize(Stage.palette[18], Stage.palette[19]);
                    break;
                case 0x61633034:
                    hintEntry.offsetX2 = Stage.palette[24];
                    hintEntry.offsetY2 = Stage.palette[25];
                    hintEntry.setSize(Stage.palette[26], Stage.palette[27]);
                    break;
                default:
                    break;
            }
            // The ranking view does not change nextEntry's visibility.
            headerEntry.setVisible(false);
            hintEntry.setVisible(true);
            clearEntry.setVisible(true);
            logoEntry.setVisible(true);
            avatarSlot1.setVisible(false);
            avatarSlot2.setVisible(false);
            avatarSlot3.setVisible(false);
            avatarSlot4.setVisible(false);
            nameTag1.setVisible(true);
            nameTag2.setVisible(true);
            nameTag3.setVisible(true);
            nameTag4.setVisible(true);
            best1.setVisible(true);
            best2.setVisible(true);
            best3.setVisible(true);
            best4.setVisible(true);
            rank1.setVisible(true);
            rank2.setVisible(true);
            rank3.setVisible(true);
            rank4.setVisible(true);
        } else {
            // --- List mode: show avatar slots, hide rank badges ---
            headerEntry.setVisible(true);
            hintEntry.setVisible(false);
            clearEntry.setVisible(false);
            logoEntry.setVisible(false);
            nextEntry.setVisible(false);
            nameTag1.setVisible(false);
            nameTag2.setVisible(false);
            nameTag3.setVisible(false);
            nameTag4.setVisible(false);
            avatarSlot1.setVisible(true);
            avatarSlot2.setVisible(true);
            avatarSlot3.setVisible(true);
            avatarSlot4.setVisible(true);
            rank1.setVisible(false);
            rank2.setVisible(false);
            rank3.setVisible(false);
            rank4.setVisible(false);
        }
    }

    /**
     * Positions and labels the four rows for the current mode. Rows are 25 scaled units apart: row
     * 2 puts the avatar at scaleY(105) and the time at scaleY(100), or at scaleY(103) in the mode
     * 2 list.
     */
    private void refreshLabels() {
        if (Racer.raceMode == 1) {
            for (int i = 0; i < 4; i++) {
                avatarSlots[i].setSize(20, 20);
                avatarSlots[i].setLocation(scaleX(38), scaleY(55 + i * 25));
                bestItems[i].setSize(40, 20);
                bestItems[i].setLocation(scaleX(85), scaleY(50 + i * 25));
                bestItems[i].label = MathUtil.formatTime(sortedRacers[i].elapsed);
                // objectId picks the avatar's icon region; an unknown id keeps the slot's previous
                // offsets.
                switch (sortedRacers[i].objectId) {
                    case 0x61633031:
                        avatarSlots[i].offsetX2 = 0;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633032:
                        avatarSlots[i].offsetX2 = 20;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633033:
                        avatarSlots[i].offsetX2 = 40;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633034:
                        avatarSlots[i].offsetX2 = 79;
                        avatarSlots[i].offsetY2 = 37;
                        break;
                    default:
                        break;
                }
            }

        } else if (Racer.raceMode == 2) {
            // Ranking rows go by race-kind slot, not by racer: row i shows topTimes[i] and
            // ranks[i]. A rank of 0 or 4 leaves the badge label as it was, while ranks[1] of 2
            // gives row 1 the silver badge.
            if (showingRanking) {
                for (int i = 0; i < 4; i++) {
                    nameTags[i].setLocation(scaleX(13), scaleY(80 + i * 25));
                    nameTags[i].setSize(20, 20);
                    bestItems[i].setSize(40, 20);
                    bestItems[i].setLocation(scaleX(70), scaleY(80 + i * 25));
                    bestItems[i].label = MathUtil.formatTime(topTimes[i]);
                    rankItems[i].setSize(40, 20);
                    rankItems[i].setLocation(scaleX(115), scaleY(80 + i * 25));
                    switch (ranks[i]) {
                        case 1:
                            rankItems[i].label = Assets.badgeGold;
                            break;
                        case 2:
                            rankItems[i].label = Assets.badgeSilver;
                            break;
                        case 3:
                            rankItems[i].label = Assets.badgeBronze;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    avatarSlots[i].setSize(20, 20);
                    avatarSlots[i].setLocation(scaleX(38), scaleY(55 + i * 25));
                    bestItems[i].setSize(40, 20);
                    bestItems[i].setLocation(scaleX(85), scaleY(53 + i * 25));
                    bestItems[i].label = MathUtil.formatTime(sortedRacers[i].elapsed);
                    switch (sortedRacers[i].objectId) {
                        case 0x61633031:
                            avatarSlots[i].offsetX2 = 0;
                            avatarSlots[i].offsetY2 = 0;
                            break;
                        case 0x61633032:
                            avatarSlots[i].offsetX2 = 20;
                            avatarSlots[i].offsetY2 = 0;
                            break;
                        case 0x61633033:
                            avatarSlots[i].offsetX2 = 40;
                            avatarSlots[i].offsetY2 = 0;
                            break;
                        case 0x61633034:
                            avatarSlots[i].offsetX2 = 79;
                            avatarSlots[i].offsetY2 = 37;
                            break;
                        default:
                            break;
                    }
                }
            }

        } else if (Racer.raceMode == 3) {
            // Mode 3 lists Racer.racers in index order rather than sortedRacers, and shows a fixed
            // placeholder for racers still in the race.
            for (int i = 0; i < 4; i++) {
                avatarSlots[i].setSize(20, 20);
                avatarSlots[i].setLocation(scaleX(38), scaleY(55 + i * 25));
                bestItems[i].setSize(40, 20);
                bestItems[i].setLocation(scaleX(85), scaleY(50 + i * 25));
                if (Racer.racers[i].inRace) {
                    bestItems[i].label = "__'__\"__";
                } else {
                    bestItems[i].label = MathUtil.formatTime(Racer.racers[i].elapsed);
                }
                switch (Racer.racers[i].objectId) {
                    case 0x61633031:
                        avatarSlots[i].offsetX2 = 0;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633032:
                        avatarSlots[i].offsetX2 = 20;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633033:
                        avatarSlots[i].offsetX2 = 40;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633034:
                        avatarSlots[i].offsetX2 = 79;
                        avatarSlots[i].offsetY2 = 37;
                        break;
                    default:
                        break;
                }
            }

        } else if (Racer.raceMode == 4) {
            // Mode 4 shows the penaltyTime value of exploded racers and a fixed placeholder for
            // the others, in sortedRacers order.
            for (int i = 0; i < 4; i++) {
                avatarSlots[i].setSize(20, 20);
                avatarSlots[i].setLocation(scaleX(38), scaleY(55 + i * 25));
                bestItems[i].setSize(40, 20);
                bestItems[i].setLocation(scaleX(85), scaleY(50 + i * 25));
                if (sortedRacers[i].exploded) {
                    bestItems[i].label = String.valueOf(sortedRacers[i].penaltyTime);
                } else {
                    bestItems[i].label = "___";
                }
                switch (sortedRacers[i].objectId) {
                    case 0x61633031:
                        avatarSlots[i].offsetX2 = 0;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633032:
                        avatarSlots[i].offsetX2 = 20;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633033:
                        avatarSlots[i].offsetX2 = 40;
                        avatarSlots[i].offsetY2 = 0;
                        break;
                    case 0x61633034:
                        avatarSlots[i].offsetX2 = 79;
                        avatarSlots[i].offsetY2 = 37;
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
