/*
 * Holds one track's id, a fixed-size table from key to next track id, and an optional listener.
 * AnimationPlayer looks up keys here and calls the listener when the track changes.
 */
package app.anim;

public final class FrameTrack {
  public int trackId = 0;
  private int capacity = 0;
  private int[] keys = null;
  private int[] values = null;
  TrackListener listener = null;

  public FrameTrack(int trackId, int capacity) {
    this.trackId = trackId;
    this.capacity = capacity;
    if (this.capacity == 0) {
      this.capacity = 1;
    }

    this.keys = new int[this.capacity];
    this.values = new int[this.capacity];
  }

  public final void put(int key, int value) {
    int slot;

    // A value of 0 marks a free slot, and the pair is dropped when no slot is free.
    for (slot = 0; slot < this.capacity && this.values[slot] != 0; ++slot) {
    }

    if (slot < this.capacity) {
      this.keys[slot] = key;
      this.values[slot] = value;
    }
  }

  public final int lookup(int key) {
    // A missing key yields this track's own id, which AnimationPlayer treats as staying on the
    // track. The first matching slot wins.
    int result = this.trackId;

    for (int index = 0; index < this.capacity && this.values[index] != 0; ++index) {
      if (key == this.keys[index]) {
        result = this.values[index];
        break;
      }

    }

    return result;
  }

  public final void setListener(TrackListener listener) {
    this.listener = listener;
  }
}
