package app.anim;

/**
 * Switches between FrameTracks by trackId. Current id 0 means no track is active.
 */
public final class AnimationPlayer {
  private int trackCount = 0;
  private int currentId = 0;
  private FrameTrack[] tracks = new FrameTrack[10];

  public final int getCurrentId() {
    return this.currentId;
  }

  /**
   * exit fires on the old track only when one was current. An unknown id still becomes current,
   * just without enter.
   */
  public final void switchTrack(int trackId) {
    FrameTrack track = null;
    if (this.currentId != 0 && (track = this.findTrack(this.currentId)) != null && track.listener != null) {
      track.listener.exit();
    }

    this.currentId = trackId;
    if ((track = this.findTrack(this.currentId)) != null && track.listener != null) {
      track.listener.enter();
    }

  }

  private FrameTrack findTrack(int trackId) {
    for (int index = 0; index < this.tracks.length; ++index) {
      if (this.tracks[index] != null && this.tracks[index].trackId == trackId) {
        return this.tracks[index];
      }
    }

    return null;
  }

  /**
   * When full, the array grows by 10 and the track goes at the old length. Otherwise it takes the
   * first null slot. Duplicate ids are not checked, and findTrack returns the first match.
   */
  public final void addTrack(FrameTrack track) {
    if (this.trackCount == this.tracks.length) {
      FrameTrack[] oldTracks = this.tracks;
      this.tracks = new FrameTrack[oldTracks.length + 10];

      int index;
      for (index = 0; index < oldTracks.length; ++index) {
        this.tracks[index] = oldTracks[index];
      }

      this.tracks[index] = track;
      ++this.trackCount;
    } else {
      int slot;
      for (slot = 0; slot < this.tracks.length && this.tracks[slot] != null; ++slot) {
      }

      this.tracks[slot] = track;
      ++this.trackCount;
    }
  }

  /**
   * An unknown current track resets the id to 0. A key that maps back to the current id fires only
   * handleEvent. A change fires exit and handleEvent on the old track, then enter on the new
   * one.
   */
  public final int transitionTo(int key) {
    FrameTrack track = null;
    if ((track = this.findTrack(this.currentId)) == null) {
      this.currentId = 0;
      return this.currentId;
    } else {
      int nextId;
      if ((nextId = track.lookup(key)) == this.currentId) {
        if (track.listener != null) {
          track.listener.handleEvent(key);
        }

        return this.currentId;
      } else {
        if (track.listener != null) {
          track.listener.exit();
          track.listener.handleEvent(key);
        }

        this.currentId = nextId;
        if ((track = this.findTrack(this.currentId)) != null && track.listener != null) {
          track.listener.enter();
        }

        return this.currentId;
      }
    }
  }

  /**
   * Assumes track id N sits at slot N-1, so currentId must be at least 1.
   */
  public final void updateCurrent() {
    int index = this.currentId - 1;
    if (this.tracks[index] == null) {
      return;
    } else {
      FrameTrack track;
      if ((track = this.tracks[index]).listener != null) {
        track.listener.update();
      }

    }
  }

  /**
   * The array itself is dropped, so the player cannot be used afterwards.
   */
  public final void clearTracks() {
    for (int index = 0; index < this.trackCount; ++index) {
      if (this.tracks[index] != null) {
        this.tracks[index] = null;
      }
    }

    this.tracks = null;
  }
}
