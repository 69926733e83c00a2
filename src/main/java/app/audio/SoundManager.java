package app.audio;

import app.midi.MidiPlayer;

public final class SoundManager {

    /** Global singleton instance. */
    public static SoundManager instance = new SoundManager();

    private MidiPlayer titlePlayer    = new MidiPlayer(); /**< Background music. */
    private MidiPlayer sfxBoxPlayer   = new MidiPlayer(); /**< /SFXBox.mid */
    private MidiPlayer sfxBulletPlayer = new MidiPlayer(); /**< /SFXBullet.mid */
    private MidiPlayer sfxPrepPlayer  = new MidiPlayer(); /**< /SFXPreparation.mid */

    private MidiPlayer sfxSpareOne    = new MidiPlayer(); /**< Never started. */
    private MidiPlayer sfxSpareTwo    = new MidiPlayer(); /**< Never started. */
    private MidiPlayer sfxVictoryPlayer = new MidiPlayer(); /**< /SFXVictroy.mid */
    private MidiPlayer sfxFailPlayer     = new MidiPlayer(); /**< /SFXFail.mid */
    private MidiPlayer sfxCarHitPlayer = new MidiPlayer(); /**< /SFXCarHit.mid */
    private boolean muted = false;

    /**
     * Applies the initial state to all players.
     */
    public SoundManager() {
        // Pushes the initial false to all nine players, so they start in one consistent state
        // before any track is played.
        setMuted(muted);
    }

    /**
     * Plays the background music for the given track type.
     * Only the title music loops.
     *
     * @param type identifier for the track
     */
    public void playTrack(int type) {
        // Every track, music and effects alike, goes through player mode 3. Unknown type codes
        // play nothing.
        if (type == 1836068913) {
            titlePlayer.play(3, "/MoonPalace.mid", 1);
        } else if (type == 1836068914 || type == 1836068917) {
            // Two type codes share this file.
            titlePlayer.play(3, "/GhostTown.mid", 1);
        } else if (type == 1836068915) {
            titlePlayer.play(3, "/Alabra.mid", 1);
        } else if (type == 1836068916) {
            titlePlayer.play(3, "/Field.mid", 1);
        } else if (type == 1) {
            // Only the title passes -1 as the last argument; every other branch passes 1.
            titlePlayer.play(3, "/Title.mid", -1);
        }
    }

    /**
     * Closes the background music player unless it is in state 100.
     */
    public void stopMusic() {
        // A player in state 100 is not closed again. stopAll uses the same guard.
        if (titlePlayer.getState() != 100) {
            titlePlayer.close();
        }
    }

    /**
     * Plays the box sound unless music, victory or fail is playing (state 400).
     */
    public void playBoxSfx() {
        // The three checks run in this order and any one of them suppresses the sound. Box, bullet
        // and car-hit sounds share this rule.
        if (titlePlayer.getState() == 400) {
            return;
        }
        if (sfxVictoryPlayer.getState() == 400) {
            return;
        }
        if (sfxFailPlayer.getState() == 400) {
            return;
        }
        sfxBoxPlayer.play(3, "/SFXBox.mid", 1);
    }

    /**
     * Plays the bullet sound unless music, victory or fail is playing (state 400).
     */
    public void playBulletSfx() {
        if (titlePlayer.getState() == 400) {
            return;
        }
        if (sfxVictoryPlayer.getState() == 400) {
            return;
        }
        if (sfxFailPlayer.getState() == 400) {
            return;
        }
        sfxBulletPlayer.play(3, "/SFXBullet.mid", 1);
    }

    /**
     * Plays the preparation sound unless music is playing (state 400).
     */
    public void playPrepSfx() {
        // Only the music player blocks this sound. Victory and fail do not.
        if (titlePlayer.getState() == 400) {
            return;
        }
        sfxPrepPlayer.play(3, "/SFXPreparation.mid", 1);
    }

    /**
     * Plays the victory jingle unless music is playing (state 400).
     */
    public void playVictorySfx() {
        if (titlePlayer.getState() == 400) {
            return;
        }
        sfxVictoryPlayer.play(3, "/SFXVictroy.mid", 1);
    }

    /**
     * Stops the victory jingle.
     */
    public void stopVictorySfx() {
        sfxVictoryPlayer.stop();
    }

    /**
     * Plays the fail jingle unless music is playing (state 400).
     */
    public void playFailSfx() {
        if (titlePlayer.getState() == 400) {
            return;
        }
        sfxFailPlayer.play(3, "/SFXFail.mid", 1);
    }

    /**
     * Stops the fail jingle.
     */
    public void stopFailSfx() {
        sfxFailPlayer.stop();
    }

    /**
     * Plays the car hit sound unless music, victory or fail is playing (state 400).
     */
    public void playCarHitSfx() {
        if (titlePlayer.getState() == 400) {
            return;
        }
        if (sfxVictoryPlayer.getState() == 400) {
            return;
        }
        if (sfxFailPlayer.getState() == 400) {
            return;
        }
        sfxCarHitPlayer.play(3, "/SFXCarHit.mid", 1);
    }

    /**
     * Passes the given state to all nine players and remembers it.
     * The music player gets {@code true} as second argument, the others {@code false}.
     *
     * @param enabled state passed to every player
     */
    public void setMuted(boolean enabled) {
        // Only the music player gets true as the second argument. The two spare players are set as
        // well, so all nine stay in step.
        titlePlayer.setEnabled(enabled, true);
        sfxBoxPlayer.setEnabled(enabled, false);
        sfxBulletPlayer.setEnabled(enabled, false);
        sfxPrepPlayer.setEnabled(enabled, false);
        sfxSpareOne.setEnabled(enabled, false);
        sfxSpareTwo.setEnabled(enabled, false);
        sfxVictoryPlayer.setEnabled(enabled, false);
        sfxFailPlayer.setEnabled(enabled, false);
        sfxCarHitPlayer.setEnabled(enabled, false);
        // The stored value is what resumeAll and pauseAll check later.
        this.muted = enabled;
    }

    /**
     * Enables all players again if the remembered state is set.
     */
    public void resumeAll() {
        // When the stored value is false, this method and pauseAll do nothing at all.
        if (!muted) return;
        titlePlayer.setEnabled(true, true);
        sfxBoxPlayer.setEnabled(true, false);
        sfxBulletPlayer.setEnabled(true, false);
        sfxPrepPlayer.setEnabled(true, false);
        sfxSpareOne.setEnabled(true, false);
        sfxSpareTwo.setEnabled(true, false);
        sfxVictoryPlayer.setEnabled(true, false);
        sfxFailPlayer.setEnabled(true, false);
        sfxCarHitPlayer.setEnabled(true, false);
    }

    /**
     * Disables all players if the remembered state is set.
     */
    public void pauseAll() {
        if (!muted) return;
        titlePlayer.setEnabled(false, true);
        sfxBoxPlayer.setEnabled(false, false);
        sfxBulletPlayer.setEnabled(false, false);
        sfxPrepPlayer.setEnabled(false, false);
        sfxSpareOne.setEnabled(false, false);
        sfxSpareTwo.setEnabled(false, false);
        sfxVictoryPlayer.setEnabled(false, false);
        sfxFailPlayer.setEnabled(false, false);
        sfxCarHitPlayer.setEnabled(false, false);
    }

    /**
     * Closes the music player and stops all sound players.
     */
    public void stopAll() {
        // Unlike the music player, the effect players are stopped without any state check,
        // including the two spares.
        if (titlePlayer.getState() != 100) {
            titlePlayer.close();
        }

        sfxBoxPlayer.stop();
        sfxBulletPlayer.stop();
        sfxPrepPlayer.stop();
        sfxSpareOne.stop();
        sfxSpareTwo.stop();
        sfxVictoryPlayer.stop();
        sfxFailPlayer.stop();
        sfxCarHitPlayer.stop();
    }

}
