/*
 * Simulates one kart in a four-car race. Each frame, onUpdate reads keys for the keyboard-driven
 * car, advances the Ticker motor into a speed, turns speed and heading into motion, then runs the
 * tick for the current state. The states form a small machine whose allowed moves are built in
 * onReady as FrameTrack tables inside an AnimationPlayer; changeState asks that player for each
 * move and runs exitState and enterState only on a real change. Computer-driven cars follow
 * LoaderThread waypoint rows through updateProgress and updateTarget, while handleAction and
 * onCollide react to events and other sprites. Static fields are shared by all four instances, and
 * draw must run after onReady to reset a car and put it back in SPAWN.
 */
package app.enemy;

import app.asset.Assets;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.audio.SoundManager;
import app.camera.CameraTracker;
import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.engine.Ticker;
import app.engine.UiManager;
import app.math.MathUtil;
import app.math.Vec3;
import app.menu.ResultScreen;
import app.scene.node.Group;
import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.state.LoaderThread;
import app.tile.TerrainLayer;

/**
 * Racing kart sprite - FSM-based physics, AI, sprite frames, and race state.
 */
public final class Racer extends ResourceSprite {

    /**
     * Used only while the state constants below are initialized; after class initialization it
     * holds 10.
     */
    private static byte stateCounter = 1;

    /**
     * Static initializers run in textual order starting from stateCounter = 1, so SPAWN=1,
     * ACCEL=2, BRAKE=3, COAST=4, SLIDE=5, SKID=6, PIT=7, FINISH=8 and CRASH=9. The literal keys in
     * onReady depend on these values, and 0 is left over to mean "no state", so reordering these
     * lines or inserting a state between them changes the transition table.
     */
    private static final byte STATE_SPAWN = stateCounter++;
    private final static byte STATE_ACCEL = stateCounter++;
    private final static byte STATE_BRAKE = stateCounter++;
    private final static byte STATE_COAST = stateCounter++;
    private final static byte STATE_SLIDE = stateCounter++;
    private final static byte STATE_SKID = stateCounter++;
    private final static byte STATE_PIT = stateCounter++;
    private final static byte STATE_FINISH = stateCounter++;
    private final static byte STATE_CRASH = stateCounter++;

    // Animation FSM
    public int state = 0;
    /**
     * Base of the eight-sequence block chosen by onFrame: sector << 3, so 0, 16, 32 or 48, added
     * to spriteTile to pick the effect sequence.
     */
    private int spriteOffset = 0;
    /**
     * Index inside that block, set by enterState from 0 for SPAWN to 7 for FINISH; CRASH leaves it
     * as it was.
     */
    private int spriteTile = 0;

    /**
     * Mode 4 changes many paths: a random keyboard car, hidden finished cars, no steering by
     * updateTarget, size by distance in getBottom, and explode timers instead of reversing.
     */
    public static byte raceMode = 0;
    /**
     * objectId of the car the keyboard drives; draw on car 1633890353 compares each entity's
     * objectId with it.
     */
    public static int playerKind = 0;
    /**
     * Countdown in milliseconds shared by all cars; set to 1700 when the camera car enters SPAWN,
     * lowered only by that car, and every car leaves SPAWN once it drops below zero.
     */
    public static int timeLeft = 0;

    public boolean finished = false;
    /**
     * Index into slotScores for the current race, copied from raceCount in draw.
     */
    private static byte lastRaceSlot = 0;
    /**
     * Raised when the camera car finishes a race whose kind differs from lastRaceKind.
     */
    public static byte raceCount = 0;
    /**
     * Set by draw for the camera car so the race count rises at most once per race.
     */
    private static boolean newRaceFlag = false;
    private static int lastRaceKind = 0;

    /**
     * Taken from LoaderThread.getCurrentIndex in draw and compared with four fixed values to pick
     * computer tuning, the time base and the splash signal.
     */
    public static int raceKind = 0;
    /**
     * Ranking rebuilt by sortRanks, leader first.
     */
    public static Racer[] racers = new Racer[4];
    public static int[] racerOrder = new int[4];

    /**
     * elapsed grows only while this is true; set when the countdown ends, cleared at the finish.
     */
    private boolean started = false;
    public int elapsed = 0;
    /**
     * Lap number on display; reset to 0 one second after a lap change so the display times out.
     */
    public int lapCount = 1;
    public int lapTarget = 1;
    private long lapStartTime = 0;
    public long totalTime = 0;

    private Racer player = null;
    /**
     * While true the keyboard block in onUpdate is skipped; SPAWN, FINISH, CRASH and handleAction
     * cases 4 and 5 set it, and leaving those states or case 7 clears it.
     */
    private boolean inPit = false;
    /**
     * While true handleAction ignores every action; it holds from entering SPAWN or CRASH until
     * leaving them.
     */
    private boolean pitLocked = false;
    /**
     * Set by handleAction case 4 and cleared by case 7; while set, onCollide returns at once, most
     * actions are skipped and the heading is pinned to the near waypoint every frame.
     */
    private boolean crashed = false;

    /**
     * onUpdate calls advance and copies getSpeed into speed; setZoom is used as the signed rate of
     * change (accelStep up, brakeStep down) and setSpeed to jump straight to a value.
     */
    private Ticker motor = null;
    /**
     * Tuning values; draw overwrites them per car or per race, so these starting values apply only
     * before draw runs.
     */
    private int maxSpeed = 120;
    private int cruiseSpeed = 100;
    private int turnSpeed = 70;
    private int accelStep = 45;
    public int speed = 0;
    /** Heading change per update tick. */
    private int steerStep = 6;
    /**
     * Rate the four turning states brake by, per motor advance, until speed falls to
     * brakeThreshold.
     */
    private int brakeStep = 10;
    /**
     * At or below this speed the turning states stop braking.
     */
    private int brakeThreshold = 30;

    /**
     * Item held: 0 none, 1 speed burst through PIT, 2 a PatrolEnemy, 3 a ChaseEnemy; chosen by
     * pickAction and used by runAction.
     */
    public int actionKind = 0;

    /**
     * Pooled sprite from SpritePool.acquire for item kinds 2 and 3.
     */
    private MovingSprite actionTarget = null;

    /**
     * runAction does nothing until this is true; computer cars set it when actionDelay runs out.
     */
    public boolean actionPending = false;
    /**
     * Milliseconds left before a computer car uses its item; pickAction draws it at random below
     * 3000.
     */
    private int actionDelay = 0;

    /**
     * Plus or minus 90 added to the movement angle by jolts; cleared 300 ms after the first jolt.
     */
    private int wobbleOffset = 0;
    /**
     * 0 means no jolt window is open; while non-zero, handleAction case 0 does not manage speed.
     */
    private long skidStartTime = 0;
    private int skidCount = 0;

    /** When mid-slide, this is set non-zero and added to the heading. */
    private int slideOffset = 0;
    private long slideStartTime = 0;
    private int slideDuration = 0;

    /**
     * Time of the last hit from each other car, indexed by that car's slot; a non-zero entry
     * blocks further hits from that car until onUpdate clears it 500 ms later.
     */
    private long[] hitTimes = new long[4];

    private int spinOffset = 0;
    private long spinStartTime = 0;
    private int spinDuration = 0;

    /**
     * Plus or minus 15 set by updateTarget; it bends the movement angle toward the waypoint line
     * without changing heading.
     */
    private int bumpOffset = 0;
    /**
     * Distance from the car at which spawnHitEffect places the hit effect.
     */
    private int radius = 10;

    /**
     * Set by setActive and cleared by draw; while set, the car is hidden unless it is the camera
     * target, and racer-on-racer hits are skipped.
     */
    public boolean inRace = false;
    public boolean exploded = false;

    /**
     * Mode 4 timer in milliseconds; when it runs out, pendingExplode is set.
     */
    private int explodeDelay = 0;
    private boolean pendingExplode = false;
    /**
     * 400 minus the car's z in whole units, worked out when an explode resolves; negative sends
     * the car to CRASH.
     */
    public int penaltyTime = 0;

    /**
     * Waypoint rows: [0] x and [1] z in whole units, [2] a radius, [3] a heading in degrees;
     * loaded lazily by updateProgress and cleared by draw.
     */
    private short[][] track = null;
    public static int trackLength = 0;
    /**
     * Index of the current waypoint; farPoint stays one ahead, both wrapping at the track length.
     */
    private short nearPoint = 0;
    private short farPoint = 1;
    /**
     * Fixed-point (11 fraction bits) positions of the two current waypoints.
     */
    private Vec3 nearTarget = new Vec3(true);
    private Vec3 farTarget = new Vec3(true);
    /**
     * Heading the steering moves step by step toward desiredHeading, then copied into heading.
     */
    private int steeredHeading = 0;
    private int desiredHeading = 0;
    /**
     * Waypoints passed this race; drives lap counting and ranking.
     */
    public int pointsScored = 0;

    /**
     * Squared distance to the near waypoint, used by sortRanks to break ties.
     */
    private long trackDistance = 0;
    private int headingError = 0;
    /**
     * Time the last waypoint was reached; 0 turns off the 8-second stuck reset.
     */
    private long lastPointTime = 0;
    /**
     * 0 means not yet scored; the finish block in onUpdate fills it once.
     */
    private int raceScore = 0;
    private int timeBonusBase = 0;
    /**
     * Counters that raise or lower raceScore; draw clears them.
     */
    private int wallHits = 0;
    private int overtakes = 0;
    private int skids = 0;
    private int bumps = 0;
    private int slides = 0;
    private int spins = 0;
    private int bestLapBonus = 0;
    /**
     * Shortest elapsed time of a finished race on this instance.
     */
    private int bestLapTime = 60000;
    /**
     * One score per race slot, summed into totalScore.
     */
    private int[] slotScores = new int[4];
    /**
     * Sum of slotScores, never below 5000 once computed.
     */
    public int totalScore = 0;

    /**
     * Lets the prep sound play once per SPAWN.
     */
    private boolean spawned = false;
    /**
     * Milliseconds spent in PIT, FINISH or CRASH; zeroed on entering them.
     */
    private int stateTimer = 0;
    /**
     * Cycles 0 to 7 while in FINISH.
     */
    private int blinkPhase = 0;
    /**
     * Milliseconds a crashed car waits before it respawns.
     */
    private int pitDelay = 1000;
    private boolean pitDone = false;

    private static String[] rankLabels = null;
    /**
     * Static and kept between calls, so a score that matches no band returns the label chosen last
     * time.
     */
    private static int rankIndex = 0;

    /**
     * Every new Racer clears the shared race history statics. Setting player to this makes player
     * == cameraTarget the same test as this == cameraTarget.
     */
    public Racer() {
        motor = new Ticker();
        player = this;
        lastRaceSlot = 0;
        raceCount = 0;
        lastRaceKind = 0;
    }

    /**
     * Sets the sprite kind, collision registration, vectors, default size and hit radius for this
     * car.
     */
    public final void setup() {
        // kind 1 routes other racers into onCollide case 1, which casts the other sprite to
        // Racer.
        kind = 1;
        register(1);
        register(2);

        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setHitRadius(20480);
    }

    /**
     * Sets the effect to play once at speed 60 and turns off the animator for every car; only one
     * car id goes on to build the shared objects.
     */
    protected final void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(60);
        animator.disable();
        // Only this car id rebuilds SpritePool, releasing any previous pool first, and resets the
        // shared effects. This happens once instead of once per racer.
        if (objectId == 1633890356) {
            if (SpritePool.instance != null) {
                SpritePool.instance.clear();
                SpritePool.instance = null;
            }
            (SpritePool.instance = new SpritePool()).spawnEnemies();
            Player2.respawn();
            Bonus.spawnBonus();
        }
    }

    // ==================================================================
    // Setup

    public final void setActive(boolean active) {
        inRace = true;
        // finished true makes handleAction case 0 hold speed 50 outside mode 4 and lets the finish
        // block in onUpdate score the car.
        finished = true;
        this.active = true;
        actionKind = 0;
        actionTarget = null;
        actionPending = false;
        actionDelay = 0;
        // steeredHeading is seeded from the current heading, so updateTarget steers from where the car
        // actually points.
        steeredHeading = heading;
        if (this == UiManager.cameraTarget) {
            // Starts the clock that updateProgress uses to reset a car stuck for 8 seconds.
            lastPointTime = FrameTimer.elapsedTotal;
        }
        changeState(STATE_ACCEL);
    }

    /**
     * Per-frame driver in a fixed order: visibility, keyboard, motor and movement, the state tick,
     * collisions and animators, then the timers for laps, jolts, slides, hit cooldowns and spins,
     * computer item use, ranking, finish scoring and the explode timer. The state tick runs after
     * move, so updateProgress sees this frame's position.
     */
    public final void onUpdate() {
        // Nothing runs until onReady has built the animation player, because changeState reads it.
        if (image == null) return;

        if (inRace) {
            // Ranks all four cars before any early return, so ranking still updates when this car
            // is hidden and stops below.
            if (objectId == 1633890356) {
                sortRanks();
            }

            // During a race only the camera target's car moves and is drawn; the others stop here
            // without moving.
            if (this != UiManager.cameraTarget) {
                visible = false;
                return;
            }
        }

        // In mode 4 a car that finished without exploding vanishes and stops updating.
        if (raceMode == 4 && finished && !exploded) {
            visible = false;
            return;
        }

        visible = true;

        // active is false only for the keyboard car, the one draw matched to playerKind.
        if (!active) {
            // Keyboard control of the player-driven car
            Racer racer = this;
            int keys;
            // Keys are read only while the car is out of the pit and key A is released; the first
            // matching key wins, in the order B, C, D, E.
            if (!inPit && ((keys = FrameTimer.keyStates) & KeyInput.gameKeyA) == 0) {
                if ((keys & KeyInput.gameKeyB) != 0) {
                    if (raceMode == 4) {
                        // Mode 4 has no reversing: B arms the explode, which then brakes the car
                        // until it stops.
                        racer.pendingExplode = true;
                    } else {
                        // Reverses at twice accelStep, applied only while speed is above -40; for
                        // example accelStep 45 gives a rate of -90.
                        if (racer.speed > -40) {
                            racer.motor.setZoom(-racer.accelStep << 1);
                        }
                    }
                } else if ((keys & KeyInput.gameKeyC) != 0) {
                    if (raceMode != 4 && !racer.crashed) {
                        // COAST and SKID have no edge to BRAKE or SLIDE in the onReady table, so
                        // the car passes through ACCEL first.
                        if (racer.state == STATE_COAST || racer.state == STATE_SKID) {
                            racer.changeState(STATE_ACCEL);
                        }
                        // Holding the key longer than 500 ms turns harder
                        if (FrameTimer.idleKeyFrames > 500) {
                            racer.changeState(STATE_SLIDE);
                            // A slide turns one step harder than a plain turn: steerStep 6 gives
                            // -7.
                            int dt = -racer.steerStep;
                            int wobbleStep = dt - 1;
                            racer.turn(wobbleStep);
                        } else {
                            racer.changeState(STATE_BRAKE);
                            racer.turn(-racer.steerStep);
                        }
                    }
                } else if ((keys & KeyInput.gameKeyD) != 0) {
                    if (raceMode != 4) {
                        // BRAKE and SLIDE have no edge to COAST or SKID, so the car passes through
                        // ACCEL first.
                        if (racer.state == STATE_BRAKE || racer.state == STATE_SLIDE) {
                            racer.changeState(STATE_ACCEL);
                        }
                        if (FrameTimer.idleKeyFrames > 500) {
                            racer.changeState(STATE_SKID);
                            racer.turn(racer.steerStep + 1);
                        } else {
                            racer.changeState(STATE_COAST);
                            racer.turn(racer.steerStep);
                        }
                    }
                } else if ((keys & KeyInput.gameKeyE) != 0) {
                    // E uses a held item; runAction does nothing unless actionPending is set.
                    racer.runAction();
                } else if ((keys & (KeyInput.gameKeyF | KeyInput.gameKeyG | KeyInput.gameKeyH | KeyInput.gameKeyI)) == 0) {
                    // No key held - back to straight driving
                    if (racer.state == STATE_BRAKE) {
                        // Clearing the rate stops the braking left from the turning state;
                        // entering ACCEL then sets it to accelStep.
                        racer.motor.setZoom(0);
                        racer.changeState(STATE_ACCEL);
                    } else if (racer.state == STATE_COAST) {
                        racer.motor.setZoom(0);
                        racer.changeState(STATE_ACCEL);
                    } else if (racer.state == STATE_SLIDE) {
                        racer.motor.setZoom(0);
                        racer.changeState(STATE_ACCEL);
                    } else if (racer.state == STATE_SKID) {
                        racer.motor.setZoom(0);
                        racer.changeState(STATE_ACCEL);
                    }
                }
            }
        }

        // The motor advances first, so this frame's movement uses the new speed.
        motor.advance();
        speed = motor.getSpeed();

        // Velocity along the current heading (fixed point, 11 fraction bits)
        int angle = getCurrentOffset();
        // getCurrentOffset adds the wobble, slide, spin and bump offsets to heading. Example:
        // speed 100 with a sine of 1024 (0.5) gives dx 50.
        int dx = speed * MathUtil.sin(angle) >> 11;
        int dz = speed * MathUtil.cos(angle) >> 11;

        // Move
        motion.setSpeed(dx);
        motion.setSlide(dz);
        move();

        // FSM tick
        Racer self = this;
        if (state == STATE_SPAWN) {
            Racer r = self;
            // Countdown over - start the race
            if (timeLeft < 0) {
                // elapsed restarts so race time counts from the end of the countdown; leaving
                // SPAWN releases the locks and starts the music.
                r.elapsed = 0;
                r.started = true;
                r.changeState(STATE_ACCEL);
            }

            // enterState sets timeLeft to 1700, so for the camera car this is already true on the
            // first SPAWN tick.
            if (r.spawned && timeLeft <= 3000) {
                SoundManager.instance.playPrepSfx();
                r.spawned = false;
            }

            // Only the player's racer runs the shared countdown
            if (r.player == UiManager.cameraTarget) {
                // Only one car lowers the shared countdown, so it runs at real time and not four
                // times as fast.
                timeLeft -= FrameTimer.frameDelta;
            }
        } else if (self.state == STATE_ACCEL) {
            Racer r = self;

            // ACCEL, the four turning states and PIT all track waypoints; only active (computer)
            // cars steer.
            self.updateProgress();
            if (r.active) {
                r.updateTarget();
            }
        } else if (self.state == STATE_BRAKE) {
            Racer r = self;

            self.updateProgress();
            if (r.active) {
                r.updateTarget();
            }

            // Turning states brake until the threshold; for example speed 100, brakeStep 10 and
            // threshold 30 keep the rate at -10 until speed is 30 or less.
            if (r.speed <= r.brakeThreshold) {
                r.motor.setZoom(0);
            } else {
                r.motor.setZoom(-r.brakeStep);
            }
        } else if (self.state == STATE_COAST) {
            Racer r = self;

            self.updateProgress();
            if (r.active) {
                r.updateTarget();
            }

            if (r.speed <= r.brakeThreshold) {
                r.motor.setZoom(0);
            } else {
                r.motor.setZoom(-r.brakeStep);
            }
        } else if (self.state == STATE_SLIDE) {
            Racer r = self;

            self.updateProgress();
            if (r.active) {
                r.updateTarget();
            }

            if (r.speed <= r.brakeThreshold) {
                r.motor.setZoom(0);
            } else {
                r.motor.setZoom(-r.brakeStep);
            }
        } else if (self.state == STATE_SKID) {
            Racer r = self;

            self.updateProgress();
            if (r.active) {
                r.updateTarget();
            }

            if (r.speed <= r.brakeThreshold) {
                r.motor.setZoom(0);
            } else {
                r.motor.setZoom(-r.brakeStep);
            }
        } else if (self.state == STATE_PIT) {
            Racer r = self;

            self.updateProgress();
            if (r.active) {
                r.updateTarget();
            }

            // stateTimer was zeroed on entering PIT; after 700 ms the car goes back to ACCEL,
            // whose entry hook restores accelStep.
            r.stateTimer += FrameTimer.frameDelta;
            if (r.stateTimer > 700) {
                r.changeState(STATE_ACCEL);
            } else {
                // Hold full speed for 700 ms
                r.motor.setSpeed(r.maxSpeed);
                r.motor.setZoom(0);
            }
        } else if (self.state == STATE_FINISH) {
            Racer r = self;

            r.stateTimer += FrameTimer.frameDelta;
            if (r.stateTimer > 1000) {
                r.changeState(STATE_ACCEL);
            } else {
                // Cycle the effect over 8 frames
                r.effect.setFrame(r.blinkPhase);
                if (r.blinkPhase < 5) {
                    r.flipped = false;
                } else {
                    r.flipped = true;
                }
                r.blinkPhase++;
                if (r.blinkPhase > 7) {
                    r.blinkPhase = 0;
                }
            }
        } else if (self.state == STATE_CRASH) {
            Racer r = self;

            // In mode 4 CRASH only waits; entering it already hid the car and marked it finished.
            if (raceMode != 4) {
                r.stateTimer += FrameTimer.frameDelta;
                // Computer cars wait hidden for pitDelay and reappear at the current waypoint;
                // leaving CRASH makes them visible again.
                if (r.player != UiManager.cameraTarget) {
                    if (r.stateTimer > r.pitDelay) {
                        // Respawn at the current waypoint after pitDelay
                        r.setPosition(r.nearTarget.x, 0, r.nearTarget.z);
                        r.heading = r.track[r.nearPoint][3];
                        r.changeState(STATE_ACCEL);
                    } else {
                        // Hide crashed car during wait
                        r.visible = false;
                    }
                } else {
                    if (r.stateTimer > r.pitDelay) {
                        if (!r.pitDone) {
                            // Move back to the current waypoint and drop in from above
                            r.setPosition(r.nearTarget.x, 0, r.nearTarget.z);
                            r.heading = r.track[r.nearPoint][3];
                            // Placed 12 above the ground and lowered by 4 per frame, so the car
                            // lands on the third frame.
                            r.position.y = 12;
                            r.pitDone = true;
                            // 32 is sector 4 (4 << 3) with tile 0, the block onFrame picks for
                            // relative headings from 112 to 246.
                            r.spriteOffset = 32;
                            r.spriteTile = 0;
                            r.effect.selectSequence(r.spriteOffset + r.spriteTile);
                            r.flipped = r.effect.isFlagged();
                        } else if (r.pitDone) {
                            r.position.y -= 4;
                            if (r.position.y <= 0) {
                                r.position.y = 0;
                                r.changeState(STATE_ACCEL);
                            }
                        }
                    } else {
                        // Sink and show the splash effect
                        r.position.y--;
                        if (r.position.y == -6) {
                            Bonus.instance.setParent((Group) r);
                            Bonus.instance.setPosition(0, 5, 0);
                            // Only two race kinds send the splash a signal; for the others the
                            // Bonus is attached but not signalled.
                            if (raceKind == 1836068914) {
                                Bonus.instance.onSignal(1);
                            } else if (raceKind == 1836068915) {
                                Bonus.instance.onSignal(2);
                            }
                        }
                        if (r.position.y < -4) {
                            r.visible = false;
                        }
                    }
                }
            }
        }

        // Collisions are checked after the state tick, so onCollide sees this frame's position and
        // state.
        checkCollisions();
        animator.updateAll();

        Racer racer = this;
        long curTime;
        long timeDelta;

        // Lap number display timeout
        if (lapStartTime > 0) {
            curTime = FrameTimer.elapsedTotal;
            timeDelta = curTime - racer.lapStartTime;
            // For example, a lap change at 10000 ms clears the display on the first frame after
            // 11000.
            if (timeDelta > 1000) {
                racer.lapCount = 0;
                racer.lapStartTime = 0;
            }
        }

        if (racer.started) {
            racer.elapsed += FrameTimer.frameDelta;
        }

        // Skid recovery
        if (racer.skidStartTime > 0) {
            curTime = FrameTimer.elapsedTotal;
            timeDelta = curTime - racer.skidStartTime;
            // The window is measured from the first jolt, since repeat jolts do not move
            // skidStartTime; when it closes, the wobble and jolt count reset.
            if (timeDelta > 300) {
                racer.skidStartTime = 0;
                racer.wobbleOffset = 0;
                racer.skidCount = 0;
            }
        }

        // While crashed, slide and spin are cancelled and the heading is pinned every frame, so
        // the car runs straight along the waypoint heading.
        if (racer.crashed) {
            racer.slideStartTime = 0;
            racer.slideOffset = 0;
            racer.spinStartTime = 0;
            racer.spinOffset = 0;
            racer.heading = racer.track[racer.nearPoint][3];
        }

        // Slide drift
        if (racer.slideStartTime > 0) {
            curTime = FrameTimer.elapsedTotal;
            timeDelta = curTime - racer.slideStartTime;
            if (timeDelta > racer.slideDuration) {
                racer.slideStartTime = 0;
                racer.slideOffset = 0;
            } else if (racer == UiManager.cameraTarget) {
                // Inside the window the camera car's offset flips sign every frame, shaking it by
                // plus and minus 45; other cars keep a fixed offset.
                racer.slideOffset = -racer.slideOffset;
            }
        }

        // Clear expired collision cooldowns
        for (int i = 0; i < 4; i++) {
            if (racer.hitTimes[i] > 0) {
                long timeSinceHit = FrameTimer.elapsedTotal - racer.hitTimes[i];
                if (timeSinceHit > 500) {
                    racer.hitTimes[i] = 0;
                }
            }
        }

        // Spin recovery
        if (racer.spinStartTime > 0) {
            int spinTime = (int) (FrameTimer.elapsedTotal - racer.spinStartTime);
            if (spinTime > racer.spinDuration) {
                racer.spinStartTime = 0;
                racer.spinOffset = 0;

                // A keyboard car still in the pit stops when its spin ends.
                if (!racer.active && racer.inPit) {
                    racer.motor.setSpeed(0);
                }
            }
        }

        // Delayed item use for the computer-driven cars
        if (racer != UiManager.cameraTarget) {
            int evtStatus = racer.actionKind;
            // actionDelay counts down from pickAction's random value; for example 1200 with 16 ms
            // frames reaches below zero on the 76th frame.
            if (evtStatus != 0) {
                int timerVal = racer.actionDelay;
                timerVal -= FrameTimer.frameDelta;
                racer.actionDelay = timerVal;

                if (timerVal < 0) {
                    racer.actionDelay = 0;
                    racer.actionPending = true;
                    racer.runAction();
                }
            }
        }

        // Second ranking pass, after this frame's movement.
        if (racer.objectId == 1633890356) {
            racer.sortRanks();
        }

        // Race finished
        if (racer.finished) {
            // draw sets newRaceFlag, and the first finished frame consumes it, so the count is
            // checked once per race.
            if (racer == UiManager.cameraTarget) {
                if (newRaceFlag) {
                    if (lastRaceKind != raceKind) {
                        raceCount++;
                        lastRaceKind = raceKind;
                    }
                    newRaceFlag = false;
                }
            }

            Racer r = racer;
            if (raceKind == 1836068913) {
                r.timeBonusBase = 65000;
            } else if (raceKind == 1836068914) {
                r.timeBonusBase = 60000;
            } else if (raceKind == 1836068915) {
                r.timeBonusBase = 70000;
            } else if (raceKind == 1836068916) {
                r.timeBonusBase = 60000;
            }

            // A raceScore of 0 means not yet scored, so this block runs once per race unless the
            // result itself is 0.
            if (r.finished && r.raceScore == 0) {
                int timeDeficit = 0;  // floor(max(0, base - elapsed) / 1000)
                int timeBonus = 0;    // floor(max(0, elapsed - base) / 1000)
                if (r.elapsed > r.timeBonusBase) {
                    timeBonus = (r.elapsed - r.timeBonusBase) / 1000;
                } else {
                    timeDeficit = (r.timeBonusBase - r.elapsed) / 1000;
                }

                // best-lap check: compare against bestLapTime, record new best
                int delta = r.elapsed - r.bestLapTime;
                // bestLapTime starts at 60000, and draw does not clear it, so the best lap carries
                // over between races on this instance; draw clears bestLapBonus.
                if (delta < 0) {
                    // For example, best 60000 and elapsed 50000 give bestLapBonus 10 and a new
                    // best of 50000.
                    r.bestLapBonus = (r.bestLapTime - r.elapsed) / 1000;
                    r.bestLapTime = r.elapsed;
                }

                // Example: base 60000, elapsed 50000, 2 overtakes and 1 wall hit give 20000 +
                // 10*2000 + 3000 - 300 = 42700, plus 5000 for the best lap. draw clears the
                // counters, so each race counts its own.
                r.raceScore = 20000 + timeDeficit * 2000 + 1500 * r.overtakes - 500 * r.skids - 1500 * r.bumps - 300 * r.wallHits
                        - 1000 * r.slides - 1000 * r.spins - timeBonus * 1000;

                // The bonus needs at least 1000 ms of improvement because of the integer division;
                // 999 ms still updates bestLapTime but adds nothing.
                if (r.bestLapBonus > 0) {
                    r.raceScore += 5000;
                }

                // A new race overwrites the slot; a replay keeps the better score
                if (lastRaceKind != raceKind) {
                    // For the camera car, the block above has already set lastRaceKind to raceKind
                    // on this frame, so it takes the second branch and keeps the larger of the
                    // stored and new scores.
                    r.slotScores[lastRaceSlot] = r.raceScore;
                } else if (r.slotScores[lastRaceSlot] < r.raceScore) {
                    r.slotScores[lastRaceSlot] = r.raceScore;
                }
            }

            Racer r2 = r;

            // Sum of the four slots, raised to at least 5000, the lowest band rankLabel checks.
            r2.totalScore = 0;
            for (int i = 0; i < 4; i++) {
                r2.totalScore = r2.totalScore + r2.slotScores[i];
            }

            if (r2.totalScore < 5000) {
                r2.totalScore = 5000;
            }

            int total = r2.totalScore;
            int score = r.raceScore;
        }

        // Explode-on-empty timer
        if (racer.explodeDelay > 0) {
            // updateProgress sets this for computer cars in mode 4 at each waypoint: 1200 plus a
            // random value below 500.
            racer.explodeDelay -= FrameTimer.frameDelta;
            if (racer.explodeDelay <= 0) {
                racer.explodeDelay = 0;
                racer.pendingExplode = true;
            }
        }

        if (racer.pendingExplode) {
            // The explode brakes at twice accelStep until speed reaches 0, then resolves; for
            // example z of 300 << 11 gives penaltyTime 100, so the car is marked exploded rather
            // than crashed.
            if (racer.speed <= 0) {
                racer.penaltyTime = 400 - (racer.position.z >> 11);
                if (racer.penaltyTime < 0) {
                    racer.changeState(STATE_CRASH);
                } else {
                    racer.exploded = true;
                    racer.finished = true;
                    racer.motor.setSpeed(0);
                    racer.motor.setZoom(0);
                }
                racer.pendingExplode = false;
                return;
            }
            int speedTarget = -racer.accelStep << 1;
            racer.motor.setZoom(speedTarget);
        }
    }

    // ==================================================================
    // Race start

    public final void draw() {
        if (objectId == 1633890353) {
            // In mode 4 the keyboard car is picked at random from the four car ids.
            if (raceMode == 4) {
                switch (MathUtil.randomBelow(4)) {
                    case 0:
                        playerKind = 1633890353;
                        break;
                    case 1:
                        playerKind = 1633890354;
                        break;
                    case 2:
                        playerKind = 1633890355;
                        break;
                    case 3:
                        playerKind = 1633890356;
                        break;
                    default:
                        break;
                }
            }
            Racer player = null;
            // The cast needs entities 0 to 3 to be Racer instances. The matching car becomes the
            // camera target, so cars whose draw ran before this one saw the old target in the
            // checks below.
            for (int slot = 0; slot < 4; slot++) {
                player = (Racer) UiManager.entities[slot];
                if (player.objectId == playerKind) {
                    player.active = false;
                    CameraTracker.instance.setTarget(player);
                } else {
                    player.active = true;
                }
            }
        }

        heading = 0;
        finished = false;
        // The camera car records the race slot and kind and sets the camera distance, 40 in mode 4
        // and 20 otherwise.
        if (this == UiManager.cameraTarget) {
            lastRaceSlot = raceCount;
            newRaceFlag = true;
            raceKind = LoaderThread.getCurrentIndex();
            if (raceMode == 4) {
                CameraTracker.instance.setDistance(40);
            } else {
                CameraTracker.instance.setDistance(20);
            }
        }

        started = false;
        elapsed = 0;
        crashed = false;
        lapCount = 1;
        lapTarget = 1;
        lapStartTime = 0;
        totalTime = 0;
        actionKind = 0;
        actionTarget = null;
        actionPending = false;
        actionDelay = 0;
        bumpOffset = 0;
        // A null track makes updateProgress reload the waypoints and reset both targets on the
        // next tick.
        track = null;
        nearPoint = 0;
        farPoint = 1;
        steeredHeading = 0;
        desiredHeading = 0;
        pointsScored = 0;
        trackDistance = 0;
        steeredHeading = 0;
        lastPointTime = 0;
        raceScore = 0;
        bestLapBonus = 0;
        wallHits = 0;
        overtakes = 0;
        skids = 0;
        bumps = 0;
        slides = 0;
        spins = 0;

        Racer racer = this;
        if (racer == UiManager.cameraTarget) {
            // Keyboard car tuning depends on which car it is.
            if (racer.objectId == 1633890353) {
                racer.maxSpeed = 135;
                racer.cruiseSpeed = 100;
                racer.turnSpeed = 75;
                racer.accelStep = 45;
                racer.steerStep = 6;
                racer.brakeStep = 10;
            } else if (racer.objectId == 1633890354) {
                racer.maxSpeed = 140;
                racer.cruiseSpeed = 110;
                racer.turnSpeed = 50;
                racer.accelStep = 30;
                racer.steerStep = 7;
                racer.brakeStep = 20;
            } else if (racer.objectId == 1633890355) {
                racer.maxSpeed = 135;
                racer.cruiseSpeed = 100;
                racer.turnSpeed = 65;
                racer.accelStep = 40;
                racer.steerStep = 6;
                racer.brakeStep = 5;
            } else if (racer.objectId == 1633890356) {
                racer.maxSpeed = 145;
                racer.cruiseSpeed = 120;
                racer.turnSpeed = 70;
                racer.accelStep = 37;
                racer.steerStep = 5;
                racer.brakeStep = 12;
            }
        } else {
            // Computer-driven cars are tuned per race
            if (raceKind == 1836068913) {
                racer.maxSpeed = 140;
                racer.cruiseSpeed = 122;
                racer.turnSpeed = 90;
                racer.accelStep = 58;
                racer.steerStep = 8;
                racer.brakeStep = 10;
            } else if (raceKind == 1836068914) {
                racer.maxSpeed = 140;
                racer.cruiseSpeed = 122;
                racer.turnSpeed = 80;
                racer.accelStep = 50;
                racer.steerStep = 8;
                racer.brakeStep = 15;
            } else if (raceKind == 1836068915) {
                racer.maxSpeed = 140;
                racer.cruiseSpeed = 122;
                racer.turnSpeed = 90;
                racer.accelStep = 58;
                racer.steerStep = 8;
                racer.brakeStep = 10;
            } else if (raceKind == 1836068916) {
                racer.maxSpeed = 140;
                racer.cruiseSpeed = 122;
                racer.turnSpeed = 90;
                racer.accelStep = 58;
                racer.steerStep = 8;
                racer.brakeStep = 5;
            }
        }

        racer.brakeThreshold = 30;
        inRace = false;
        explodeDelay = 0;
        pendingExplode = false;
        penaltyTime = 0;
        // SPAWN is entered last, and its enter hook locks the car, zeroes every motor axis and
        // starts the countdown. A new car is still in SPAWN from onReady, where no edge leads back
        // into SPAWN, so its enter hook runs by hand.
        if (state == STATE_SPAWN) {
            enterState(STATE_SPAWN);
        } else {
            changeState(STATE_SPAWN);
        }

        // This car id redraws every pooled sprite once per race.
        if (objectId == 1633890356) {
            // This uses the pool that onLoaded creates for this same car id.
            SpritePool.instance.updateAll();
        }
    }

    /**
     * Builds the move table: each FrameTrack is keyed by a state, its count matches the number of
     * put calls that follow, and every put key equals the number of the state it allows. FINISH
     * can be reached only from ACCEL, BRAKE, COAST and PIT; PIT only from ACCEL, BRAKE and COAST;
     * CRASH from every state but SPAWN and itself. The car then enters SPAWN through switchTrack
     * rather than changeState, running exitState for the player's current id and enterState for
     * SPAWN.
     */
    protected final void onReady() {

        image = new AnimationPlayer();

        FrameTrack track = null;
        track = new FrameTrack(STATE_SPAWN, 3);
        track.put(2, STATE_ACCEL);
        track.put(3, STATE_BRAKE);
        track.put(4, STATE_COAST);
        image.addTrack(track);
        track = new FrameTrack(STATE_ACCEL, 6);
        track.put(1, STATE_SPAWN);
        track.put(3, STATE_BRAKE);
        track.put(4, STATE_COAST);
        track.put(7, STATE_PIT);
        track.put(8, STATE_FINISH);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_BRAKE, 6);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        track.put(5, STATE_SLIDE);
        track.put(7, STATE_PIT);
        track.put(8, STATE_FINISH);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_COAST, 6);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        track.put(6, STATE_SKID);
        track.put(7, STATE_PIT);
        track.put(8, STATE_FINISH);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_SLIDE, 4);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        track.put(3, STATE_BRAKE);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_SKID, 4);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        track.put(4, STATE_COAST);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_PIT, 6);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        track.put(3, STATE_BRAKE);
        track.put(4, STATE_COAST);
        track.put(8, STATE_FINISH);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_FINISH, 3);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        track.put(9, STATE_CRASH);
        image.addTrack(track);
        track = new FrameTrack(STATE_CRASH, 2);
        track.put(1, STATE_SPAWN);
        track.put(2, STATE_ACCEL);
        image.addTrack(track);

        byte initState = STATE_SPAWN;
        // exitState has work only for SPAWN, FINISH and CRASH, so whatever id the new player
        // reports usually triggers nothing here.
        int currentState = image.getCurrentId();
        exitState(currentState);
        image.switchTrack(initState);
        this.state = image.getCurrentId();
        enterState(this.state);
    }

    /**
     * Applies action codes 0 to 7 from the caller; ignored while pitLocked (SPAWN and CRASH) and,
     * in mode 4, after finishing. Cases 0 and 1 steer speed toward a target through the motor
     * rate, 2 jolts, 3 crashes, 4 and 7 start and end the steering lock, 5 counts laps and 6
     * starts the speed burst.
     */
    public final void handleAction(int action) {
        if (pitLocked) return;
        if (raceMode == 4 && finished) return;

        switch (action) {
            // ------------------------------------------------------------------
            // 0. Approach cruiseSpeed.
            case 0:
                if (!crashed && skidStartTime <= 0) {
                    if (finished) {
                        if (raceMode != 4) {
                            // Finished cars roll at 50.
                            motor.setSpeed(50);
                        }
                    } else if (speed < cruiseSpeed) {
                        // A gap of exactly one snaps to the target with a zero rate, and larger
                        // gaps ramp at accelStep; for example speed 99 with cruise 100 snaps,
                        // while 50 ramps at +45.
                        int gap = speed - cruiseSpeed;
                        if (gap == -1) {
                            motor.setSpeed(cruiseSpeed);
                            motor.setZoom(0);
                        } else {
                            motor.setZoom(accelStep);
                        }
                    } else if (speed > cruiseSpeed) {
                        int gap = speed - cruiseSpeed;
                        if (gap == 1) {
                            motor.setSpeed(cruiseSpeed);
                            motor.setZoom(0);
                        } else {
                            motor.setZoom(-accelStep);
                        }
                    } else {
                        motor.setZoom(0);
                    }
                }
                break;

            // ------------------------------------------------------------------
            // 1. Approach turnSpeed.
            case 1:
                if (!crashed) {
                    if (speed > turnSpeed) {
                        int gap = speed - turnSpeed;
                        if (gap == 1) {
                            motor.setSpeed(turnSpeed);
                            motor.setZoom(0);
                        } else {
                            motor.setZoom(-accelStep);
                        }
                    } else if (speed < turnSpeed) {
                        int gap = speed - turnSpeed;
                        if (gap == -1) {
                            motor.setSpeed(turnSpeed);
                            motor.setZoom(0);
                        } else {
                            motor.setZoom(accelStep);
                        }
                    } else {
                        motor.setZoom(0);
                    }
                }
                break;

            // ------------------------------------------------------------------
            // 2. Jolt - halve speed and wobble, stop after repeated jolts.
            case 2:
                if (!crashed) {
                    Racer racer = this;
                    if (this == UiManager.cameraTarget) {
                        SoundManager.instance.playCarHitSfx();
                    }
                    racer.acceleration.x = 0;
                    racer.acceleration.z = 0;
                    if (racer.skidStartTime == 0) {
                        // First jolt
                        int halfSpeed = racer.speed / 2;
                        racer.motor.setSpeed(halfSpeed);
                        racer.wobbleOffset = -90;
                        racer.skidStartTime = FrameTimer.elapsedTotal;
                        racer.skidCount++;
                    } else {
                        // Repeat jolt - toggle direction, count.
                        if (racer.skidCount > 2) {
                            racer.wobbleOffset = 0;
                            racer.motor.setSpeed(0);
                        } else {
                            if (racer.wobbleOffset == -90) {
                                racer.wobbleOffset = 90;
                            } else if (racer.wobbleOffset == 90) {
                                racer.wobbleOffset = -90;
                            }
                            racer.skidCount++;
                        }
                    }

                    if (racer == UiManager.cameraTarget) {
                        racer.spawnHitEffect(0, -1, -1);
                    }

                    // Counted as a penalty in raceScore.
                    skids++;
                }
                break;

            // ------------------------------------------------------------------
            // 3. Crash.
            case 3:
                if (!crashed) {
                    spins++;
                    // Entering CRASH locks the car through pitLocked and inPit until the crash
                    // sequence leaves the state.
                    changeState(STATE_CRASH);
                }
                break;

            // ------------------------------------------------------------------
            // 4. Full speed along the track direction, steering locked.
            case 4:
                // Raises the camera car by 4 per call, up to 12.
                if (this == UiManager.cameraTarget && position.y < 12) {
                    position.y += 4;
                }

                if (!crashed) {
                    // crashed locks steering: collisions are ignored, the heading is pinned each
                    // frame and inPit skips the keyboard.
                    crashed = true;
                    inPit = true;
                    motor.setSpeed(maxSpeed);
                    motor.setZoom(0);
                    heading = track[nearPoint][3];
                    changeState(STATE_ACCEL);
                }
                break;

            // ------------------------------------------------------------------
            // 5. Lap counter from the waypoints passed; finish after 2.5 laps.
            case 5:
                if (!crashed) {
                    // A stopped car gets accelStep so it moves again.
                    if (speed <= 0) {
                        motor.setZoom(accelStep);
                    }

                    // Thresholds in waypoints passed; for example 40 waypoints give lap 2 at 40,
                    // lap 3 at 80, lap 4 at 120 and the finish at 100.
                    int totalPoints = trackLength;
                    int halfLaps = totalPoints / 2;
                    int lap4 = 2 * totalPoints + halfLaps;
                    int lap1 = (trackLength * 0);
                    int lap2 = trackLength * 1;
                    int lap3 = 2 * trackLength;
                    int lap4th = 3 * trackLength;

                    if (pointsScored >= lap4) {
                        // Finishing stops elapsed and hands the car to automatic driving.
                        finished = true;
                        started = false;
                        inPit = true;
                        active = true;
                    }

                    // Each lap change sets lapStartTime, which onUpdate clears one second later to
                    // hide the lap display.
                    if (pointsScored >= lap4th) {
                        if (lapCount != 4) {
                            lapCount = 4;
                            lapTarget = 4;
                            lapStartTime = FrameTimer.elapsedTotal;
                            totalTime = lapStartTime;
                        }
                    } else if (pointsScored >= lap3) {
                        if (lapCount != 3) {
                            lapCount = 3;
                            lapTarget = 3;
                            lapStartTime = FrameTimer.elapsedTotal;
                            totalTime = lapStartTime;
                        }
                    } else if (pointsScored >= lap2) {
                        if (lapCount != 2) {
                            lapCount = 2;
                            lapTarget = 2;
                            lapStartTime = FrameTimer.elapsedTotal;
                            totalTime = lapStartTime;
                        }
                    } else if (pointsScored >= lap1) {
                        if (lapCount != 1) {
                            lapCount = 1;
                            lapTarget = 1;
                            lapStartTime = FrameTimer.elapsedTotal;
                            totalTime = lapStartTime;
                        }
                    }
                }
                break;

            // ------------------------------------------------------------------
            // 6. Speed burst.
            case 6:
                if (!crashed) {
                    // PIT holds maxSpeed for 700 ms.
                    changeState(STATE_PIT);
                }
                break;

            // ------------------------------------------------------------------
            // 7. End of case 4 - lower back and release steering.
            case 7:
                // Lowers the camera car by 4 per call back to the ground.
                if (this == UiManager.cameraTarget && position.y > 0) {
                    position.y -= 4;
                }

                // A stopped or reversing car restarts from 0 at accelStep.
                if (speed <= 0) {
                    motor.setSpeed(0);
                    motor.setZoom(accelStep);
                }

                if (crashed) {
                    crashed = false;
                    inPit = false;
                }
                break;

            default:
                break;
        }
    }

    // ==================================================================
    // Collision

    public final void onCollide(MovingSprite other, int eventType) {
        if (crashed) {
            return;
        }

        int type = other.kind;

        switch (type) {
            case 1: {
                // Hit by another racer
                int event = eventType;
                MovingSprite hitter = other;
                Racer self = this;
                // Racers do not collide during SPAWN or when either car is inRace.
                if (state != STATE_SPAWN) {
                    Racer otherRacer = (Racer) hitter;
                    if (self.inRace || otherRacer.inRace) {
                        break;
                    }
                    // Picks the hitTimes slot from the other car's id; an id matching none stays
                    // at slot 0.
                    int slot = 0;
                    if (otherRacer.objectId == 1633890353) {
                        slot = 0;
                    } else if (otherRacer.objectId == 1633890354) {
                        slot = 1;
                    } else if (otherRacer.objectId == 1633890355) {
                        slot = 2;
                    } else if (otherRacer.objectId == 1633890356) {
                        slot = 3;
                    }

                    if (self.hitTimes[slot] <= 0) {
                        self.hitTimes[slot] = FrameTimer.elapsedTotal;
                        if (otherRacer == UiManager.cameraTarget) {
                            SoundManager.instance.playCarHitSfx();
                        }

                        if (event == 1) {
                            // Takes the other car's speed minus 40, floored at 0; for example 110
                            // gives 70 and 30 gives 0.
                            self.speed = otherRacer.speed;
                            self.speed -= 40;
                            if (self.speed < 0) {
                                self.speed = 0;
                            }
                            self.motor.setSpeed(self.speed);
                            if (self == UiManager.cameraTarget) {
                                self.spawnHitEffect(0, -1, -1);
                            }
                        } else if (event == 2) {
                            // Gains 40 up to maxSpeed; for example 120 with maxSpeed 140 ends at
                            // 140.
                            self.speed += 40;
                            if (self.speed > self.maxSpeed) {
                                self.speed = self.maxSpeed;
                            }
                            self.motor.setSpeed(self.speed);
                            if (self == UiManager.cameraTarget) {
                                self.spawnHitEffect(0, 1, 1);
                            }
                            self.changeState(STATE_FINISH);
                        } else if (event == 3) {
                            self.slideOffset = 45;
                            self.slideStartTime = FrameTimer.elapsedTotal;
                            self.slideDuration = 500;
                            if (self == UiManager.cameraTarget) {
                                self.spawnHitEffect(-90, 1, 1);
                            } else if (hitter == UiManager.cameraTarget) {
                                self.changeState(STATE_FINISH);
                            } else if (((Racer) hitter).speed > self.speed) {
                                self.changeState(STATE_FINISH);
                            }
                        } else if (event == 4) {
                            self.slideOffset = -45;
                            self.slideStartTime = FrameTimer.elapsedTotal;
                            self.slideDuration = 500;
                            if (self == UiManager.cameraTarget) {
                                self.spawnHitEffect(90, 1, 1);
                            } else if (hitter == UiManager.cameraTarget) {
                                self.changeState(STATE_FINISH);
                            } else if (((Racer) hitter).speed > self.speed) {
                                self.changeState(STATE_FINISH);
                            }
                        }
                    }
                }
                break;
            }

            case 2: {
                return;
            }

            case 3: {
                // In the SLIDE or SKID tile the enemy counts as an overtake; otherwise an enemy
                // aimed at this car is released and the car stops in FINISH.
                if (spriteTile == 5 || spriteTile == 4) {
                    overtakes++;
                } else {
                    // The cast needs every kind 3 sprite to be a PatrolEnemy.
                    PatrolEnemy enemy = (PatrolEnemy) other;
                    if (!enemy.done && enemy.target == this) {
                        enemy.target = null;
                        if (state != STATE_SPAWN) {
                            motor.setSpeed(0);
                            changeState(STATE_FINISH);
                            wallHits++;
                        }
                    }
                }
                break;
            }

            case 4: {
                changeState(STATE_FINISH);
                bumps++;
                break;
            }

            case 5: {
                // Ignored while spinning; otherwise a moving car is set to -15 and rolls
                // backwards.
                if (spinOffset == 0) {
                    if (this == UiManager.cameraTarget) {
                        spawnHitEffect(0, 1, 1);
                    }
                    if (speed > 0) {
                        motor.setSpeed(0);
                        motor.setSpeed(-15);
                    }
                    slides++;
                }
                break;
            }

            case 9: {
                // Each of kinds 9 to 12 counts a bump only when startEvent actually begins a spin.
                if (startEvent(0, -60, -35, 0, 1000)) {
                    bumps++;
                }
                break;
            }

            case 10: {
                if (startEvent(0, -60, -35, 0, 1000)) {
                    bumps++;
                }
                break;
            }

            case 11: {
                if (startEvent(90, 60, -35, 0, 1000)) {
                    bumps++;
                }
                break;
            }

            case 12: {
                if (startEvent(0, 60, -35, 0, 1000)) {
                    bumps++;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Starts a 1000 ms spin unless one is running and returns whether it did, so the caller can
     * count a bump. The camera car is knocked back to speed -35 with playerSpin; the others stop
     * with aiSpin.
     */
    private boolean startEvent(int playerSpin, int aiSpin, int impactSpeed, int offsetY, int duration) {
        if (this.spinOffset != 0) {
            return false;
        }
        if (this == UiManager.cameraTarget) {
            spawnHitEffect(0, 1, 1);
        }
        if (this != UiManager.cameraTarget) {
            motor.setSpeed(0);
            this.spinOffset = aiSpin;
            spinStartTime = FrameTimer.elapsedTotal;
            spinDuration = 1000;
        } else {
            motor.setSpeed(-35);
            this.spinOffset = playerSpin;
            spinStartTime = FrameTimer.elapsedTotal;
            spinDuration = 1000;
        }
        return true;
    }

    /**
     * Places the shared Player2 effect on this car, radius units out along the movement angle plus
     * angleOffset and 15 up, with sx and sz mirroring each axis. For example angle 0 gives sin 0
     * and cos 2048, so fx 0 and fz 10.
     */
    private void spawnHitEffect(int angleOffset, int sx, int sz) {
        int angle = getCurrentOffset() + angleOffset;
        int fx = radius * MathUtil.sin(angle);
        int fz = radius * MathUtil.cos(angle);
        fx >>= 11;
        fz >>= 11;
        Player2.instance.setParent((Group) this);
        Player2.instance.setPosition(sx * fx, 15, sz * fz);
        Player2.instance.restart();
    }

    // ==================================================================
    // Sprite frame from the heading relative to the player's car

    public final void onFrame() {
        Racer racer = this;
        MovingSprite other = (MovingSprite) UiManager.cameraTarget;
        int delta = other.heading - racer.heading;

        while (delta >= 360) {
            delta -= 360;
        }
        while (delta < 0) {
            delta += 360;
        }

        int sector = 0;
        if (22 <= delta && delta < 67) {
            sector = 0;
        } else if (67 <= delta && delta < 112) {
            sector = 2;
        } else if (112 <= delta && delta < 157) {
            sector = 4;
        } else if (157 <= delta && delta < 202) {
            sector = 4;
        } else if (202 <= delta && delta < 247) {
            sector = 4;
        } else if (247 <= delta && delta < 292) {
            sector = 6;
        } else if (292 <= delta && delta < 337) {
            sector = 0;
        }

        racer.spriteOffset = sector << 3;

        // The sprite is resized before its sequence is chosen.
        getBottom();

        // Tile 7 (FINISH) keeps sequence 56, which enterState selected.
        if (spriteTile != 7) {
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
        }
    }

    /**
     * In mode 4 the size shrinks with z distance to the camera car; for example tileSize 32 at 50
     * units gives divisor 5 and size 22. The divisor ends between 3 and 16: values above 16 become
     * 15, while 16 itself is kept.
     */
    protected final void getBottom() {
        if (raceMode == 4) {
            // Scale by distance to the player's car along z
            short baseSize = frameSet.tileSize;

            int dz = position.z;
            int pz = ((Racer) UiManager.cameraTarget).position.z;
            int diff = dz - pz;
            int distance = diff >> 11;

            if (distance < 0) {
                distance = -distance;
            }

            int divisor = distance / 10;

            if (divisor > 16) {
                divisor = 15;
            }

            if (divisor < 3) {
                divisor = 3;
            }

            int newSize = baseSize - divisor * 2;

            width = newSize;
            height = newSize;
            return;
        }
        super.scaleByDistance();
    }

    /**
     * Angle for movement and effects; onFrame and the waypoint logic use heading alone.
     */
    private int getCurrentOffset() {
        return this.heading + this.wobbleOffset + this.slideOffset + this.spinOffset + this.bumpOffset;
    }

    // ==================================================================
    // AI

    private void updateProgress() {

        if (track == null) {
            track = LoaderThread.waypoints.points;

            nearTarget.x = (track[nearPoint][0] << 11);
            nearTarget.z = (track[nearPoint][1] << 11);

            farTarget.x = (track[farPoint][0] << 11);
            farTarget.z = (track[farPoint][1] << 11);

            trackLength = track.length;
        }

        // Squared distance to the near waypoint (fixed point >> 11).
        long dxNear = position.x - nearTarget.x;
        long dzNear = position.z - nearTarget.z;
        // Longs are needed: 100 units is 204800 in fixed point, whose square overflows an int.
        // Shifting right by 11 leaves the squared distance scaled by 2048.
        long nearDist = (dxNear * dxNear >> 11) + (dzNear * dzNear >> 11);
        trackDistance = nearDist;

        // Squared distance to the far waypoint.
        long dxFar = position.x - farTarget.x;
        long dzFar = position.z - farTarget.z;
        long waypointRadius = track[nearPoint][2];

        // Advance once the near waypoint is farther than the far one plus the radius.
        if (nearDist > (dxFar * dxFar >> 11) + (dzFar * dzFar >> 11) + (waypointRadius * waypointRadius << 11)) {
            nearPoint++;
            farPoint++;

            // Both indices wrap to 0 at the track length.
            if (nearPoint >= track.length) {
                nearPoint = 0;
            }

            if (farPoint >= track.length) {
                farPoint = 0;
            }

            nearTarget.x = (track[nearPoint][0] << 11);
            nearTarget.z = (track[nearPoint][1] << 11);

            farTarget.x = (track[farPoint][0] << 11);
            farTarget.z = (track[farPoint][1] << 11);

            pointsScored++;

            lastPointTime = FrameTimer.elapsedTotal;

            // Re-arms the mode 4 explode timer for computer cars at every waypoint.
            if (raceMode == 4 && this != UiManager.cameraTarget) {
                explodeDelay = MathUtil.randomBelow(500);
                explodeDelay += 1200;
            }
        }

        // Heading error to the near waypoint, wrapped into (-360..0].
        headingError = heading - track[nearPoint][3];

        while (headingError > 0) {
            headingError -= 360;
        }

        while (headingError <= -360) {
            headingError += 360;
        }

        // A computer-driven car that reached no waypoint for 8 seconds is put
        // back on the current waypoint. Skipped in mode 4.
        if (raceMode != 4 && active && lastPointTime > 0
                && FrameTimer.elapsedTotal - lastPointTime > 8000) {
            // Clears slide and spin so the car restarts straight at cruiseSpeed; refreshing
            // lastPointTime lets the reset repeat at most every 8 seconds.
            slideStartTime = 0;
            slideOffset = 0;
            spinStartTime = 0;
            spinOffset = 0;

            setPosition(nearTarget.x, 0, nearTarget.z);
            heading = track[nearPoint][3];
            lastPointTime = FrameTimer.elapsedTotal;
            motor.setSpeed(cruiseSpeed);
        }
    }

    /**
     * Turns a computer car toward the near waypoint's heading, picks the matching turning state,
     * then sets bumpOffset from the side of the waypoint line the car is on.
     */
    private void updateTarget() {
        if (raceMode == 4) {
            return;
        }

        // steeredHeading moves by steerStep per call. A gap of 3 or less snaps to the target, and a gap
        // over 200 sets steeredHeading to 90 or -90 in one call.
        desiredHeading = track[nearPoint][3];

        if (steeredHeading < desiredHeading) {
            int delta = desiredHeading - steeredHeading;
            if (delta <= 3) {
                steeredHeading = desiredHeading;
            } else if (delta > 200) {
                steeredHeading = 90;
            } else {
                steeredHeading += steerStep;
                // Turning toward larger headings uses COAST and toward smaller uses BRAKE, the
                // same tiles the D and C keys show.
                changeState(STATE_COAST);

                if (this == UiManager.cameraTarget) {
                    headingStep = steerStep;
                }
            }
        } else if (steeredHeading > desiredHeading) {
            int delta = steeredHeading - desiredHeading;
            if (delta <= 3) {
                steeredHeading = desiredHeading;
            } else if (delta > 200) {
                steeredHeading = -90;
            } else {
                steeredHeading -= steerStep;
                changeState(STATE_BRAKE);

                if (this == UiManager.cameraTarget) {
                    headingStep = -steerStep;
                }
            }
        } else {
            changeState(STATE_ACCEL);
        }

        // Heading is overwritten directly; motor speed is not touched here.
        heading = steeredHeading;

        // Steer back towards the line between the two waypoints
        long side = MovingSprite.edgeSide(nearTarget, farTarget, position);
        if (side < 0) {
            bumpOffset = -15;
            return;
        }
        if (side > 0) {
            bumpOffset = 15;
            return;
        }
        bumpOffset = 0;
    }

    /**
     * Rebuilds the ranking from entities 0 to 3 on every call, so no order carries over between
     * frames.
     */
    private void sortRanks() {
        racers[0] = (Racer) UiManager.entities[0];
        racers[1] = (Racer) UiManager.entities[1];
        racers[2] = (Racer) UiManager.entities[2];
        racers[3] = (Racer) UiManager.entities[3];
        // racerOrder[i] is the entities index of the racer now in place i. Every swap below moves
        // both arrays together to keep this true.
        racerOrder[0] = 0;
        racerOrder[1] = 1;
        racerOrder[2] = 2;
        racerOrder[3] = 3;
        // Before the start the order is reversed
        if (state == STATE_SPAWN) {
            // This puts the car in entities[3] first on the grid.
            racers[3] = (Racer) UiManager.entities[0];
            racers[2] = (Racer) UiManager.entities[1];
            racers[1] = (Racer) UiManager.entities[2];
            racers[0] = (Racer) UiManager.entities[3];
            racerOrder[3] = 0;
            racerOrder[2] = 1;
            racerOrder[1] = 2;
            racerOrder[0] = 3;
        }
        // Mode 4 sets inRace cars to -1 waypoints, sorting them last; the stored count itself is
        // overwritten.
        if (raceMode == 4) {
            for (int i = 0; i < racers.length; i++) {
                if (racers[i].inRace) {
                    racers[i].pointsScored = -1;
                }
            }
        }
        // Bubble sort: most waypoints first, ties by larger trackDistance first
        for (int length = racers.length; length > 1; length--) {
            for (int i = 0; i < length - 1; i++) {
                // Swaps happen only on strict order, so equal cars keep their starting order,
                // which is reversed during SPAWN.
                if (racers[i].pointsScored < racers[i + 1].pointsScored) {
                    Racer swap = racers[i + 1];
                    racers[i + 1] = racers[i];
                    racers[i] = swap;
                    int order = racerOrder[i + 1];
                    racerOrder[i + 1] = racerOrder[i];
                    racerOrder[i] = order;
                } else if (racers[i].pointsScored == racers[i + 1].pointsScored
                        && racers[i].trackDistance < racers[i + 1].trackDistance) {
                    Racer swap = racers[i + 1];
                    racers[i + 1] = racers[i];
                    racers[i] = swap;
                    int order = racerOrder[i + 1];
                    racerOrder[i + 1] = racerOrder[i];
                    racerOrder[i] = order;
                }
            }
        }
    }

    /**
     * Uses the held item once actionPending is set. A missing target returns early with the item
     * kept; otherwise all three item fields are cleared.
     */
    private void runAction() {
        if (!actionPending) {
            return;
        }
        if (actionKind == 0) {
            return;
        }
        switch (actionKind) {
            case 1:
                changeState(STATE_PIT);
                break;
            case 2:
                if (actionTarget == null) {
                    return;
                }
                // The leader resets the enemy through draw; any other car attaches it to itself
                // with its current waypoint pair.
                if (this == racers[0]) {
                    ((PatrolEnemy) actionTarget).draw();
                    break;
                }
                ((PatrolEnemy) actionTarget).attachTo(this, nearPoint, farPoint);
                break;
            case 3:
                if (actionTarget == null) {
                    return;
                }
                ((ChaseEnemy) actionTarget).onRacerCollide(this);
                break;
            default:
                break;
        }
        actionKind = 0;
        actionTarget = null;
        actionPending = false;
    }

    /** The racer one place ahead in the ranking; the leader gets the last one. */
    public final Racer getRacerAhead() {
        int index;
        // Linear search; returns null when this car is not in racers, for example before sortRanks
        // has filled it.
        for (index = 0; index < 4 && this != racers[index]; index++) {
        }
        if (index >= 4) {
            return null;
        }
        if (index == 0) {
            return racers[3];
        }
        return racers[index - 1];
    }

    /**
     * Gives the car a random item from 1 to 3 if it holds none. Kinds 2 and 3 need a pooled
     * sprite, and without one the item is dropped back to 0; the delay is drawn in either case.
     */
    public final void pickAction() {
        if (actionKind != 0) {
            return;
        }

        actionKind = (MathUtil.randomBelow(3)) + 1;

        if (actionKind != 1) {
            if (SpritePool.instance != null) {
                actionTarget = SpritePool.instance.acquire(actionKind);
            }

            if (actionTarget == null) {
                actionKind = 0;
            }
        }

        actionDelay = MathUtil.randomBelow(3000);

        // The camera car's item is not armed here.
        if (this == UiManager.cameraTarget) {
            actionPending = false;
        }
    }

    /**
     * Moves other to the farthest free point along this car's movement angle, in steps of two
     * units (2·sin, fixed point) for at most 100 steps, stopping before the first tile 1, 2 or 3.
     */
    protected final void placeAhead(MovingSprite other, int x, int z) {
        int cx = position.x;
        int cz = position.z;

        int facing = getCurrentOffset();
        int dx = 2 * MathUtil.sin(facing);
        int dz = 2 * MathUtil.cos(facing);

        // Walk forward until a blocking tile (1, 2 or 3) or 100 steps
        for (int step = 0; step < 200; step += 2) {
            int tile = TerrainLayer.instance.tileAt(cx + dx, cz + dz);
            if (tile == 2 || tile == 1 || tile == 3) {
                break;
            }
            cx += dx;
            cz += dz;
        }

        other.position.x = cx;
        other.position.z = cz;
    }

    /**
     * Entry hooks. Each sets state, and all but CRASH set a spriteTile and select that sequence;
     * SPAWN and CRASH lock the car and zero the motor.
     */
    private void enterState(int newState) {
        if (newState == STATE_SPAWN) {
            state = STATE_SPAWN;
            spriteTile = 0;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            inPit = true;
            pitLocked = true;
            motor.setSpeed(0);
            motor.setTurn(0);
            motor.setSlide(0);
            motor.setZoom(0);
            motor.setTilt(0);
            if (player == UiManager.cameraTarget) {
                // Only the camera car restarts the shared countdown.
                timeLeft = 1700;
            }
            // lastPointTime 0 turns off the stuck reset until SPAWN ends.
            lastPointTime = 0;
            spawned = true;
            return;
        }
        if (newState == STATE_ACCEL) {
            state = STATE_ACCEL;
            spriteTile = 1;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            motor.setZoom(accelStep);
            return;
        }
        if (newState == STATE_BRAKE) {
            state = STATE_BRAKE;
            spriteTile = 2;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_COAST) {
            state = STATE_COAST;
            spriteTile = 3;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_SLIDE) {
            state = STATE_SLIDE;
            spriteTile = 4;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_SKID) {
            state = STATE_SKID;
            spriteTile = 5;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_PIT) {
            state = STATE_PIT;
            spriteTile = 6;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            stateTimer = 0;
            return;
        }
        if (newState == STATE_FINISH) {
            state = STATE_FINISH;
            spriteTile = 7;
            effect.selectSequence(spriteOffset + spriteTile);
            flipped = effect.isFlagged();
            inPit = true;
            stateTimer = 0;
            // Replaces the sequence selected just above, so FINISH always shows sequence 56.
            effect.selectSequence(56);
            return;
        }
        if (newState == STATE_CRASH) {
            state = STATE_CRASH;
            inPit = true;
            pitLocked = true;
            motor.setSpeed(0);
            motor.setZoom(0);
            stateTimer = 0;
            pitDone = false;
            // In mode 4 a crash hides the car for good and marks it finished without exploding.
            if (raceMode == 4) {
                exploded = false;
                visible = false;
                finished = true;
                pendingExplode = false;
            }
        }
    }

    /**
     * Exit hooks for SPAWN, FINISH and CRASH only. Leaving SPAWN releases the locks, starts the
     * music for the camera car and starts the stuck-car clock.
     */
    private void exitState(int oldState) {
        if (oldState == STATE_SPAWN) {
            inPit = false;
            pitLocked = false;
            if (player == UiManager.cameraTarget) {
                SoundManager.instance.playTrack(raceKind);
            }
            lastPointTime = FrameTimer.elapsedTotal;
            return;
        }

        if (oldState == STATE_FINISH) {
            inPit = false;
            return;
        }

        if (oldState == STATE_CRASH) {
            visible = true;
            inPit = false;
            pitLocked = false;
            // Leaving CRASH restarts acceleration.
            motor.setZoom(accelStep);
        }
    }

    /**
     * Asks the animation player for the move and stores whatever id it returns. The hooks run only
     * when that id differs from the current one; image must already exist, so onReady has to run
     * first.
     */
    private void changeState(int newState) {
        int currentId = image.getCurrentId();
        state = image.transitionTo(newState);
        if (state != currentId) {
            int oldState = currentId;
            exitState(oldState);
            enterState(state);
        }
    }

    // Rank label for a score, per car; also updates the result screen buttons.
    public static String rankLabel(Racer racer, int rank) {
        // Built once, on the first call.
        if (rankLabels == null) {
            rankLabels = new String[5];
            rankLabels[0] = "\uFFFD\uFFFD";
            rankLabels[1] = "\uFFFD\uFFFD\uFFFD";
            rankLabels[2] = "\uFFFD\uFFFD\uFFFD\uFFFD";
            rankLabels[3] = "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD";
            rankLabels[4] = "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD";
        }
        if (racer.objectId == 1633890353) {
            // Score bands depend on the car id; for example car 1633890354 with 75000 gets index
            // 2. A score below 5000, or an id matching none, leaves rankIndex from the previous
            // call.
            if (rank >= 120000) {
                rankIndex = 4;
            } else if (rank >= 100000 && rank < 120000) {
                rankIndex = 3;
            } else if (rank >= 60000 && rank < 100000) {
                rankIndex = 2;
            } else if (rank >= 40000 && rank < 60000) {
                rankIndex = 1;
            } else if (rank >= 5000 && rank < 40000) {
                rankIndex = 0;
            }
        } else if (racer.objectId == 1633890354) {
            if (rank >= 150000) {
                rankIndex = 4;
            } else if (rank >= 110000 && rank < 150000) {
                rankIndex = 3;
            } else if (rank >= 60000 && rank < 110000) {
                rankIndex = 2;
            } else if (rank >= 30000 && rank < 60000) {
                rankIndex = 1;
            } else if (rank >= 5000 && rank < 30000) {
                rankIndex = 0;
            }
        } else if (racer.objectId == 1633890355) {
            if (rank >= 250000) {
                rankIndex = 4;
            } else if (rank >= 170000 && rank < 250000) {
                rankIndex = 3;
            } else if (rank >= 110000 && rank < 170000) {
                rankIndex = 2;
            } else if (rank >= 50000 && rank < 110000) {
                rankIndex = 1;
            } else if (rank >= 5000 && rank < 50000) {
                rankIndex = 0;
            }
        } else if (racer.objectId == 1633890356) {
            if (rank >= 160000) {
                rankIndex = 4;
            } else if (rank >= 110000 && rank < 160000) {
                rankIndex = 3;
            } else if (rank >= 60000 && rank < 110000) {
                rankIndex = 2;
            } else if (rank >= 20000 && rank < 60000) {
                rankIndex = 1;
            } else if (rank >= 5000 && rank < 20000) {
                rankIndex = 0;
            }
        }
        // Index 4 shows the best image and the next entry, and index 3 the normal image; lower
        // indices leave the result screen as it was.
        if (rankIndex == 4) {
            ResultScreen.clearEntry.label = Assets.bestImage;
            ResultScreen.nextEntry.setVisible(true);
        } else if (rankIndex == 3) {
            ResultScreen.clearEntry.label = Assets.normalImage;
        }

        return rankLabels[rankIndex];
    }
}
