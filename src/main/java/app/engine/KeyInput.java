/*
 * Turns raw handset key codes into two bit sets and a GameCanvas-style state for the game loop.
 * pressKey and releaseKey, given a raw key code, pick a mapping by platform: values 6 and 7 use
 * fixed key-code tables and also record lastKeyCode, while every other value converts the code
 * with the canvas's getGameAction and matches platform-specific soft-key codes. keyBits holds the
 * keys currently down, pressedKeys and releasedKeys let takeReleasedKeys report a key pressed and
 * released between two polls, and getKeyStates returns the state FrameTimer reads on each update.
 * The constructor stores the canvas that most paths read, along with the screen size.
 */
package app.engine;

import app.game.MainCanvas;
import app.stage.Stage;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is static, so a second instance shares and overwrites the same fields; only the
 * constructor and the two key handlers need an instance.
 */
public final class KeyInput {
    public static KeyInput instance = null;
    /**
     * Selects the key mapping. Values 6 and 7 use the fixed key-code tables in pressKey and
     * releaseKey and feed lastKeyCode into getKeyStates. Values 1 to 5 pick soft-key codes for the
     * getGameAction path. Any other value takes that path with the -6 and -7 defaults but matches
     * no soft key.
     */
    public static int platform = 1;
    /**
     * Screen size and margins are copied from Stage by the constructor and stay 0 before it runs;
     * later changes in Stage are not picked up.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int marginX = 0;
    public static int marginY = 0;
    public static int gameKeyNone = 0;
    public static int gameKeyA = 0;
    public static int gameKeyB = 0;
    public static int gameKeyC = 0;
    public static int gameKeyD = 0;
    public static int gameKeyE = 0;
    public static int gameKeyF = 0;
    public static int gameKeyG = 0;
    public static int gameKeyH = 0;
    public static int gameKeyI = 0;
    /**
     * keyBits layout: keys 0 to 9 use bits 0 to 9 (1 to 512), then up 1024, down 2048, left 4096,
     * right 8192, fire 16384, star 32768, pound 65536, soft left 131072 and soft right 262144.
     * These are this class's own bits, unrelated to the GameCanvas constants held in gameKeyA to
     * gameKeyI.
     */
    private static int bitKey0 = 1;
    private static int bitKey1 = 2;
    private static int bitKey2 = 4;
    private static int bitKey3 = 8;
    private static int bitKey4 = 16;
    private static int bitKey5 = 32;
    private static int bitKey6 = 64;
    private static int bitKey7 = 128;
    private static int bitKey8 = 256;
    private static int bitKey9 = 512;
    public static int bitUp = 1024;
    public static int bitDown = 2048;
    public static int bitLeft = 4096;
    public static int bitRight = 8192;
    /**
     * Fire here is 16384. getKeyStates checks this bit but returns gameKeyE, the GameCanvas fire
     * bit, so the two methods' results use different values for the same key.
     */
    public static int bitFire = 16384;
    private static int bitStar = 32768;
    private static int bitPound = 65536;
    public static int bitSoftLeft = 131072;
    public static int bitSoftRight = 262144;
    /**
     * Null until the constructor runs. getKeyStates reads it on every platform but 6 (on 3 and 7
     * only when fire is not held), and both key handlers read it on the getGameAction path.
     */
    private static GameCanvas canvas = null;
    /**
     * Keys currently held, in the layout above: set by pressKey, cleared by releaseKey, and copied
     * into FrameTimer.keyBits on each FrameTimer.update.
     */
    public static int keyBits = 0;
    /**
     * Used only on platforms 6 and 7. It holds the GameCanvas bit of the latest pressed direction
     * or fire key (2 up, 4 left, 32 right, 64 down, 256 fire), or -1 and -4 for the soft keys. It
     * tracks one key only: any release sets it to 0, even while another key is still held.
     */
    private static int lastKeyCode = 0;
    /**
     * Keys pressed and not yet released, like keyBits but never holding digit bits.
     */
    private static int pressedKeys = 0;
    /**
     * Keys released since the last takeReleasedKeys call, recorded only for keys that were in
     * pressedKeys when released.
     */
    private static int releasedKeys = 0;

    public KeyInput() {
        // MainCanvas.getCanvas supplies the GameCanvas whose getKeyStates and getGameAction the
        // other methods call.
        canvas = MainCanvas.getCanvas();
        screenWidth = Stage.screenWidth;
        screenHeight = Stage.screenHeight;
        marginX = Stage.centerX;
        marginY = Stage.centerY;
        // The GameCanvas key-state bits. Until the constructor runs they are all 0.
        gameKeyA = GameCanvas.UP_PRESSED;
        gameKeyB = GameCanvas.DOWN_PRESSED;
        gameKeyC = GameCanvas.LEFT_PRESSED;
        gameKeyD = GameCanvas.RIGHT_PRESSED;
        gameKeyE = GameCanvas.FIRE_PRESSED;
        gameKeyF = GameCanvas.GAME_A_PRESSED;
        gameKeyG = GameCanvas.GAME_B_PRESSED;
        gameKeyH = GameCanvas.GAME_C_PRESSED;
        gameKeyI = GameCanvas.GAME_D_PRESSED;
    }

    /**
     * Returns a key state in GameCanvas form, which FrameTimer stores as keyStates and counts as
     * idle when it is 0 or below. Only platforms 3, 6 and 7 differ from a plain canvas read.
     */
    public static int getKeyStates() {
        // On platform 3 a held fire bit in keyBits wins and returns only gameKeyE, hiding any
        // other key the canvas would report; without it the canvas read at the end runs.
        if (platform == 3) {
            if ((keyBits & bitFire) != 0) {
                return gameKeyE;
            }
        } else if (platform == 6) {
            // Platform 6 never reads the canvas and returns the single lastKeyCode. Holding up and
            // then pressing right yields 32, and a held soft key yields -1 or -4, which FrameTimer
            // counts as idle.
            return lastKeyCode;
        } else if (platform == 7) {
            // Platform 7 checks in order: the fire bit, then the canvas, then lastKeyCode as the
            // fallback when the canvas reports nothing.
            if ((keyBits & bitFire) != 0) {
                return gameKeyE;
            }

            // Read once: the canvas clears its latched keys on each read.
            int states;
            if ((states = canvas.getKeyStates()) != 0) {
                return states;
            }

            return lastKeyCode;
        }

        // Platforms 1, 2, 4 and 5, any unlisted value, and platform 3 without fire held all return
        // the canvas state unchanged.
        return canvas.getKeyStates();
    }

    /**
     * Records a key press from a raw key code. A recognised key sets its bit in keyBits and,
     * except for digits, in pressedKeys; an unrecognised code changes nothing. Pressing a key that
     * is already held just sets the same bits again.
     */
    public final void pressKey(int keyCode) {
        // Platform 6 matches raw codes directly, without getGameAction: -59 up, -60 down, -61
        // left, -62 right, -26 fire, -1 soft left, -4 soft right, plus the number keys below.
        if (platform == 6) {
            switch (keyCode) {
                case -62:
                    // 32 is GameCanvas.RIGHT_PRESSED. Each table entry stores the matching
                    // GameCanvas bit so that getKeyStates can return lastKeyCode as is.
                    lastKeyCode = 32;
                    keyBits |= bitRight;
                    pressedKeys |= bitRight;
                    return;
                case -61:
                    lastKeyCode = 4;
                    keyBits |= bitLeft;
                    pressedKeys |= bitLeft;
                    return;
                case -60:
                    lastKeyCode = 64;
                    keyBits |= bitDown;
                    pressedKeys |= bitDown;
                    return;
                case -59:
                    lastKeyCode = 2;
                    keyBits |= bitUp;
                    pressedKeys |= bitUp;
                    return;
                case -26:
                    lastKeyCode = 256;
                    keyBits |= bitFire;
                    pressedKeys |= bitFire;
                    return;
                case -4:
                    // Soft keys store their negative codes, -4 and -1, rather than a GameCanvas
                    // bit.
                    lastKeyCode = -4;
                    keyBits |= bitSoftRight;
                    pressedKeys |= bitSoftRight;
                    return;
                case -1:
                    // On platform 6, -1 is soft left, while the platform 7 table below treats -1
                    // as up.
                    lastKeyCode = -1;
                    keyBits |= bitSoftLeft;
                    pressedKeys |= bitSoftLeft;
                    return;
                // Key codes 50, 52, 53, 54 and 56 are the number keys 2, 4, 5, 6 and 8, mapped to
                // up, left, fire, right and down; the platform 7 table repeats the same mapping.
                case 50:
                    lastKeyCode = 2;
                    keyBits |= bitUp;
                    pressedKeys |= bitUp;
                    return;
                case 52:
                    lastKeyCode = 4;
                    keyBits |= bitLeft;
                    pressedKeys |= bitLeft;
                    return;
                case 53:
                    lastKeyCode = 256;
                    keyBits |= bitFire;
                    pressedKeys |= bitFire;
                    return;
                case 54:
                    lastKeyCode = 32;
                    keyBits |= bitRight;
                    pressedKeys |= bitRight;
                    return;
                case 56:
                    lastKeyCode = 64;
                    keyBits |= bitDown;
                    pressedKeys |= bitDown;
            }
        } else if (platform == 7) {
            switch (keyCode) {
                case -22:
                    lastKeyCode = -4;
                    keyBits |= bitSoftRight;
                    pressedKeys |= bitSoftRight;
                    return;
                case -21:
                    lastKeyCode = -1;
                    keyBits |= bitSoftLeft;
                    pressedKeys |= bitSoftLeft;
                    return;
                case -20:
                    lastKeyCode = 256;
                    keyBits |= bitFire;
                    pressedKeys |= bitFire;
                    return;
                case -6:
                    lastKeyCode = 64;
                    keyBits |= bitDown;
                    pressedKeys |= bitDown;
                    return;
                case -5:
                    lastKeyCode = 32;
                    keyBits |= bitRight;
                    pressedKeys |= bitRight;
                    return;
                case -2:
                    lastKeyCode = 4;
                    keyBits |= bitLeft;
                    pressedKeys |= bitLeft;
                    return;
                case -1:
                    // Example: code -1 here sets lastKeyCode to 2 (UP_PRESSED) and adds 1024 to
                    // keyBits and pressedKeys.
                    lastKeyCode = 2;
                    keyBits |= bitUp;
                    pressedKeys |= bitUp;
                    return;
                case 50:
                    lastKeyCode = 2;
                    keyBits |= bitUp;
                    pressedKeys |= bitUp;
                    return;
                case 52:
                    lastKeyCode = 4;
                    keyBits |= bitLeft;
                    pressedKeys |= bitLeft;
                    return;
                case 53:
                    lastKeyCode = 256;
                    keyBits |= bitFire;
                    pressedKeys |= bitFire;
                    return;
                case 54:
                    lastKeyCode = 32;
                    keyBits |= bitRight;
                    pressedKeys |= bitRight;
                    return;
                case 56:
                    lastKeyCode = 64;
                    keyBits |= bitDown;
                    pressedKeys |= bitDown;
            }
        } else {
            // soft key codes differ per handset platform
            int leftSoftKey = -6;
            int rightSoftKey = -7;
            if (platform == 1) {
                leftSoftKey = -6;
                rightSoftKey = -7;
            } else if (platform == 2) {
                leftSoftKey = 512;
                rightSoftKey = 1024;
            } else if (platform == 3) {
                leftSoftKey = -21;
                rightSoftKey = -22;
            } else if (platform == 4) {
                leftSoftKey = -6;
                rightSoftKey = -7;
            } else if (platform == 5) {
                leftSoftKey = 113;
                rightSoftKey = 112;
            }

            // Soft-key codes skip getGameAction, so their raw value reaches the default branch.
            // Every other code becomes a MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8)
            // before the switch. Example: a key whose game action is LEFT becomes 2 and sets
            // bitLeft, 4096.
            if (keyCode != leftSoftKey && keyCode != rightSoftKey) {
                keyCode = canvas.getGameAction(keyCode);
            }

            switch (keyCode) {
                case 1:
                    keyBits |= bitUp;
                    pressedKeys |= bitUp;
                    return;
                case 2:
                    keyBits |= bitLeft;
                    pressedKeys |= bitLeft;
                    return;
                case 5:
                    keyBits |= bitRight;
                    pressedKeys |= bitRight;
                    return;
                case 6:
                    keyBits |= bitDown;
                    pressedKeys |= bitDown;
                    return;
                case 8:
                    keyBits |= bitFire;
                    pressedKeys |= bitFire;
                    return;
                case 35:
                    keyBits |= bitPound;
                    pressedKeys |= bitPound;
                    return;
                case 42:
                    keyBits |= bitStar;
                    pressedKeys |= bitStar;
                    return;
                // Digit cases set keyBits only, so digits never show up in takeReleasedKeys.
                case 48:
                    keyBits |= bitKey0;
                    return;
                case 49:
                    keyBits |= bitKey1;
                    return;
                case 50:
                    keyBits |= bitKey2;
                    return;
                case 51:
                    keyBits |= bitKey3;
                    return;
                case 52:
                    keyBits |= bitKey4;
                    return;
                case 53:
                    keyBits |= bitKey5;
                    return;
                case 54:
                    keyBits |= bitKey6;
                    return;
                case 55:
                    keyBits |= bitKey7;
                    return;
                case 56:
                    keyBits |= bitKey8;
                    return;
                case 57:
                    keyBits |= bitKey9;
                    return;
                // Codes left here are the soft keys, matched against each platform's own pair;
                // anything else is ignored.
                default:
                    if (platform == 1) {
                        switch (keyCode) {
                            case -7:
                                keyBits |= bitSoftRight;
                                pressedKeys |= bitSoftRight;
                                return;
                            case -6:
                                keyBits |= bitSoftLeft;
                                pressedKeys |= bitSoftLeft;
                            // Case -6 falls through into this return, which has the same effect as
                            // returning after it.
                            default:
                                return;
                        }
                    } else if (platform == 2) {
                        switch (keyCode) {
                            case 512:
                                keyBits |= bitSoftLeft;
                                pressedKeys |= bitSoftLeft;
                                return;
                            case 1024:
                                keyBits |= bitSoftRight;
                                pressedKeys |= bitSoftRight;
                            default:
                                return;
                        }
                    } else if (platform == 3) {
                        switch (keyCode) {
                            // -21 is soft left and -22 is soft right, the pair chosen for platform
                            // 3 above.
                            case -22:
                                keyBits |= bitSoftRight;
                                pressedKeys |= bitSoftRight;
                                return;
                            case -21:
                                keyBits |= bitSoftLeft;
                                pressedKeys |= bitSoftLeft;
                                return;
                            case -20:
                                keyBits |= bitFire;
                                pressedKeys |= bitFire;
                            default:
                                return;
                        }
                    } else if (platform == 4) {
                        switch (keyCode) {
                            case -7:
                                keyBits |= bitSoftRight;
                                pressedKeys |= bitSoftRight;
                                return;
                            case -6:
                                keyBits |= bitSoftLeft;
                                pressedKeys |= bitSoftLeft;
                            default:
                                return;
                        }
                    } else if (platform == 5) {
                        switch (keyCode) {
                            case 112:
                                keyBits |= bitSoftRight;
                                pressedKeys |= bitSoftRight;
                                return;
                            case 113:
                                keyBits |= bitSoftLeft;
                                pressedKeys |= bitSoftLeft;
                            default:
                        }
                    }
            }
        }
    }

    /**
     * Undoes pressKey with the same mapping per platform, so a key must convert to the same bit on
     * release as on press. Each recognised key clears its bit in keyBits and, if the bit was in
     * pressedKeys, moves it to releasedKeys. Example: fire pressed and released between polls
     * leaves 16384 out of keyBits and pressedKeys but in releasedKeys, so takeReleasedKeys still
     * reports fire once.
     */
    public final void releaseKey(int keyCode) {
        if (platform == 6) {
            switch (keyCode) {
                case -62:
                    // Every release on platforms 6 and 7 sets lastKeyCode to 0, whichever key it
                    // was.
                    lastKeyCode = 0;
                    keyBits &= bitRight ^ -1;
                    // Masking with pressedKeys records a release only when the press was seen; a
                    // release with no matching press adds nothing.
                    releasedKeys |= pressedKeys & bitRight;
                    // The release must be recorded before this line clears the pressed bit, or it
                    // would be lost.
                    pressedKeys &= bitRight ^ -1;
                    return;
                case -61:
                    lastKeyCode = 0;
                    keyBits &= bitLeft ^ -1;
                    releasedKeys |= pressedKeys & bitLeft;
                    pressedKeys &= bitLeft ^ -1;
                    return;
                case -60:
                    lastKeyCode = 0;
                    keyBits &= bitDown ^ -1;
                    releasedKeys |= pressedKeys & bitDown;
                    pressedKeys &= bitDown ^ -1;
                    return;
                case -59:
                    lastKeyCode = 0;
                    keyBits &= bitUp ^ -1;
                    releasedKeys |= pressedKeys & bitUp;
                    pressedKeys &= bitUp ^ -1;
                    return;
                case -26:
                    lastKeyCode = 0;
                    keyBits &= bitFire ^ -1;
                    releasedKeys |= pressedKeys & bitFire;
                    pressedKeys &= bitFire ^ -1;
                    return;
                case -4:
                    lastKeyCode = 0;
                    keyBits &= bitSoftRight ^ -1;
                    releasedKeys |= pressedKeys & bitSoftRight;
                    pressedKeys &= bitSoftRight ^ -1;
                    return;
                case -1:
                    lastKeyCode = 0;
                    keyBits &= bitSoftLeft ^ -1;
                    releasedKeys |= pressedKeys & bitSoftLeft;
                    pressedKeys &= bitSoftLeft ^ -1;
                    return;
                case 50:
                    lastKeyCode = 0;
                    keyBits &= bitUp ^ -1;
                    releasedKeys |= pressedKeys & bitUp;
                    pressedKeys &= bitUp ^ -1;
                    return;
                case 52:
                    lastKeyCode = 0;
                    keyBits &= bitLeft ^ -1;
                    releasedKeys |= pressedKeys & bitLeft;
                    pressedKeys &= bitLeft ^ -1;
                    return;
                case 53:
                    lastKeyCode = 0;
                    keyBits &= bitFire ^ -1;
                    releasedKeys |= pressedKeys & bitFire;
                    pressedKeys &= bitFire ^ -1;
                    return;
                case 54:
                    lastKeyCode = 0;
                    keyBits &= bitRight ^ -1;
                    releasedKeys |= pressedKeys & bitRight;
                    pressedKeys &= bitRight ^ -1;
                    return;
                case 56:
                    lastKeyCode = 0;
                    keyBits &= bitDown ^ -1;
                    releasedKeys |= pressedKeys & bitDown;
                    pressedKeys &= bitDown ^ -1;
            }
        } else if (platform == 7) {
            switch (keyCode) {
                case -22:
                    lastKeyCode = 0;
                    keyBits &= bitSoftRight ^ -1;
                    releasedKeys |= pressedKeys & bitSoftRight;
                    pressedKeys &= bitSoftRight ^ -1;
                    return;
                case -21:
                    lastKeyCode = 0;
                    keyBits &= bitSoftLeft ^ -1;
                    releasedKeys |= pressedKeys & bitSoftLeft;
                    pressedKeys &= bitSoftLeft ^ -1;
                    return;
                case -20:
                    lastKeyCode = 0;
                    keyBits &= bitFire ^ -1;
                    releasedKeys |= pressedKeys & bitFire;
                    pressedKeys &= bitFire ^ -1;
                    return;
                case -6:
                    lastKeyCode = 0;
                    keyBits &= bitDown ^ -1;
                    releasedKeys |= pressedKeys & bitDown;
                    pressedKeys &= bitDown ^ -1;
                    return;
                case -5:
                    lastKeyCode = 0;
                    keyBits &= bitRight ^ -1;
                    releasedKeys |= pressedKeys & bitRight;
                    pressedKeys &= bitRight ^ -1;
                    return;
                case -2:
                    lastKeyCode = 0;
                    keyBits &= bitLeft ^ -1;
                    releasedKeys |= pressedKeys & bitLeft;
                    pressedKeys &= bitLeft ^ -1;
                    return;
                case -1:
                    lastKeyCode = 0;
                    keyBits &= bitUp ^ -1;
                    releasedKeys |= pressedKeys & bitUp;
                    pressedKeys &= bitUp ^ -1;
                    return;
                case 50:
                    lastKeyCode = 0;
                    keyBits &= bitUp ^ -1;
                    releasedKeys |= pressedKeys & bitUp;
                    pressedKeys &= bitUp ^ -1;
                    return;
                case 52:
                    lastKeyCode = 0;
                    keyBits &= bitLeft ^ -1;
                    releasedKeys |= pressedKeys & bitLeft;
                    pressedKeys &= bitLeft ^ -1;
                    return;
                case 53:
                    lastKeyCode = 0;
                    keyBits &= bitFire ^ -1;
                    releasedKeys |= pressedKeys & bitFire;
                    pressedKeys &= bitFire ^ -1;
                    return;
                case 54:
                    lastKeyCode = 0;
                    keyBits &= bitRight ^ -1;
                    releasedKeys |= pressedKeys & bitRight;
                    pressedKeys &= bitRight ^ -1;
                    return;
                case 56:
                    lastKeyCode = 0;
                    keyBits &= bitDown ^ -1;
                    releasedKeys |= pressedKeys & bitDown;
                    pressedKeys &= bitDown ^ -1;
            }
        } else {
            // soft key codes differ per handset platform
            int leftSoftKey = -6;
            int rightSoftKey = -7;
            if (platform == 1) {
                leftSoftKey = -6;
                rightSoftKey = -7;
            } else if (platform == 2) {
                leftSoftKey = 512;
                rightSoftKey = 1024;
            } else if (platform == 3) {
                leftSoftKey = -21;
                rightSoftKey = -22;
            } else if (platform == 4) {
                leftSoftKey = -6;
                rightSoftKey = -7;
            } else if (platform == 5) {
                leftSoftKey = 113;
                rightSoftKey = 112;
            }

            // Same soft-key check and getGameAction conversion as in pressKey, so the release
            // clears the bit that the press set.
            if (keyCode != leftSoftKey && keyCode != rightSoftKey) {
                keyCode = canvas.getGameAction(keyCode);
            }

            // Example: releasing a key whose game action is DOWN gives 6, clears bitDown (2048)
            // and moves it from pressedKeys to releasedKeys if it was there.
            switch (keyCode) {
                case 1:
                    keyBits &= bitUp ^ -1;
                    releasedKeys |= pressedKeys & bitUp;
                    pressedKeys &= bitUp ^ -1;
                    return;
                case 2:
                    keyBits &= bitLeft ^ -1;
                    releasedKeys |= pressedKeys & bitLeft;
                    pressedKeys &= bitLeft ^ -1;
                    return;
                case 5:
                    keyBits &= bitRight ^ -1;
                    releasedKeys |= pressedKeys & bitRight;
                    pressedKeys &= bitRight ^ -1;
                    return;
                case 6:
                    keyBits &= bitDown ^ -1;
                    releasedKeys |= pressedKeys & bitDown;
                    pressedKeys &= bitDown ^ -1;
                    return;
                case 8:
                    keyBits &= bitFire ^ -1;
                    releasedKeys |= pressedKeys & bitFire;
                    pressedKeys &= bitFire ^ -1;
                    return;
                case 35:
                    keyBits &= bitPound ^ -1;
                    releasedKeys |= pressedKeys & bitPound;
                    pressedKeys &= bitPound ^ -1;
                    return;
                case 42:
                    keyBits &= bitStar ^ -1;
                    releasedKeys |= pressedKeys & bitStar;
                    pressedKeys &= bitStar ^ -1;
                    return;
                // Digit releases clear keyBits only, matching the press side.
                case 48:
                    keyBits &= bitKey0 ^ -1;
                    return;
                case 49:
                    keyBits &= bitKey1 ^ -1;
                    return;
                case 50:
                    keyBits &= bitKey2 ^ -1;
                    return;
                case 51:
                    keyBits &= bitKey3 ^ -1;
                    return;
                case 52:
                    keyBits &= bitKey4 ^ -1;
                    return;
                case 53:
                    keyBits &= bitKey5 ^ -1;
                    return;
                case 54:
                    keyBits &= bitKey6 ^ -1;
                    return;
                case 55:
                    keyBits &= bitKey7 ^ -1;
                    return;
                case 56:
                    keyBits &= bitKey8 ^ -1;
                    return;
                case 57:
                    keyBits &= bitKey9 ^ -1;
                    return;
                // Soft-key releases per platform, with the same code pairs as in pressKey.
                default:
                    if (platform == 1) {
                        switch (keyCode) {
                            case -7:
                                keyBits &= bitSoftRight ^ -1;
                                releasedKeys |= pressedKeys & bitSoftRight;
                                pressedKeys &= bitSoftRight ^ -1;
                                return;
                            case -6:
                                keyBits &= bitSoftLeft ^ -1;
                                releasedKeys |= pressedKeys & bitSoftLeft;
                                pressedKeys &= bitSoftLeft ^ -1;
                            default:
                                return;
                        }
                    } else if (platform == 2) {
                        switch (keyCode) {
                            case 512:
                                keyBits &= bitSoftLeft ^ -1;
                                releasedKeys |= pressedKeys & bitSoftLeft;
                                pressedKeys &= bitSoftLeft ^ -1;
                                return;
                            case 1024:
                                keyBits &= bitSoftRight ^ -1;
                                releasedKeys |= pressedKeys & bitSoftRight;
                                pressedKeys &= bitSoftRight ^ -1;
                            default:
                                return;
                        }
                    } else if (platform == 3) {
                        switch (keyCode) {
                            case -22:
                                keyBits &= bitSoftRight ^ -1;
                                releasedKeys |= pressedKeys & bitSoftRight;
                                pressedKeys &= bitSoftRight ^ -1;
                                return;
                            case -21:
                                keyBits &= bitSoftLeft ^ -1;
                                releasedKeys |= pressedKeys & bitSoftLeft;
                                pressedKeys &= bitSoftLeft ^ -1;
                                return;
                            case -20:
                                keyBits &= bitFire ^ -1;
                                releasedKeys |= pressedKeys & bitFire;
                                pressedKeys &= bitFire ^ -1;
                            default:
                                return;
                        }
                    } else if (platform == 4) {
                        switch (keyCode) {
                            case -7:
                                keyBits &= bitSoftRight ^ -1;
                                releasedKeys |= pressedKeys & bitSoftRight;
                                pressedKeys &= bitSoftRight ^ -1;
                                return;
                            case -6:
                                keyBits &= bitSoftLeft ^ -1;
                                releasedKeys |= pressedKeys & bitSoftLeft;
                                pressedKeys &= bitSoftLeft ^ -1;
                            default:
                                return;
                        }
                    } else if (platform == 5) {
                        switch (keyCode) {
                            case 112:
                                keyBits &= bitSoftRight ^ -1;
                                releasedKeys |= pressedKeys & bitSoftRight;
                                pressedKeys &= bitSoftRight ^ -1;
                                return;
                            case 113:
                                keyBits &= bitSoftLeft ^ -1;
                                releasedKeys |= pressedKeys & bitSoftLeft;
                                pressedKeys &= bitSoftLeft ^ -1;
                            default:
                        }
                    }
            }
        }
    }

    /**
     * Read by FrameTimer.update into FrameTimer.keyBits.
     */
    public static int getKeyBits() {
        return keyBits;
    }

    /**
     * Returns screenHeight minus offset; for example, 320 and 20 give 300. Before the constructor
     * runs, screenHeight is 0, so the result is -offset.
     */
    public static int distanceFromHeight(int offset) {
        return screenHeight - offset;
    }

    /**
     * Returns the keys held now plus those released since the last call, then clears the released
     * set. Example: fire tapped between two calls gives 16384 on the first call and 0 on the
     * second; fire still held gives 16384 every time.
     */
    public static int takeReleasedKeys() {
        int keys = pressedKeys | releasedKeys;
        releasedKeys = 0;
        return keys;
    }
}
