package unnamed;

/**
 * Stand-in for the outside billing service's SMS connection. OrderGame names it, but nothing
 * starts OrderGame, so it is never opened.
 */
public class XConnection {
}
