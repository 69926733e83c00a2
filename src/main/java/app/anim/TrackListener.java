package app.anim;

/**
 * Listener of a FrameTrack: the state that runs while the track is current.
 */
public abstract class TrackListener {
  public abstract void enter();

  public abstract void exit();

  /** Called on every frame while the track is current. */
  public abstract void update();

  public abstract void handleEvent(int event);
}
