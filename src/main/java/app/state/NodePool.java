package app.state;

import app.entity.MovingEntity;
import app.scene.node.Group;
import app.scene.node.ListNode;
import app.screen.Screen;

/**
 * Node tree for {@link Screen} and {@link MovingEntity} instances.
 * Nodes without a parent are kept under the pool root.
 */
public final class NodePool {

    /** Root node of the node tree. */
    private static Group pool;

    static {
        pool = new Group();
    }

    /**
     * Adds a screen to its parent, or to the pool root when it has none.
     *
     * @param screen the screen to add
     */
    public static void recycleActor(Screen screen) {
        // The cast requires the screen to be a Group at runtime; otherwise it throws
        // ClassCastException.
        recycle((Group) screen);
    }

    /**
     * Removes a screen from its parent, or from the pool root when it has none.
     *
     * @param screen the screen to detach
     */
    public static void detachActor(Screen screen) {
        recycleChild((Group) screen);
    }

    /**
     * Adds a moving entity to its parent, or to the pool root when it has none.
     *
     * @param entity the moving entity to add
     */
    public static void recycleActor(MovingEntity entity) {
        recycle((Group) entity);
    }

    /**
     * Removes a moving entity from its parent, or from the pool root when it has none.
     *
     * @param entity the moving entity to detach
     */
    public static void detachActor(MovingEntity entity) {
        recycleChild((Group) entity);
    }

    /**
     * Resets the pool root and updates every node beneath it.
     */
    public static void clearAll() {
        // The root is reset before the walk, then every node gets onUpdate(), parent first and
        // children after.
        pool.reset();
        disposeTree(pool);
    }

    /**
     * Recursively calls {@code onUpdate()} on a group node
     * and all of its descendants.
     *
     * @param group the group node whose subtree should be updated
     */
    private static final void disposeTree(Group group) {
        group.onUpdate();
        // children is a circular list headed by a sentinel: the walk starts after it and stops on
        // reaching it again. Every payload must be a Group.
        ListNode node = group.children.next;
        for (; !group.children.isSentinel(node); node = node.next) {
            Group child = (Group) node.payload;
            // Recursion depth equals the depth of the tree.
            disposeTree(child);
        }
    }

    /**
     * Core add logic: if no parent, adds the child to
     * the pool root; otherwise adds it under its current parent.
     *
     * @param group the node to add
     */
    private static void recycle(Group group) {
        Group parent;
        if (group == null) {
            return;
        }
        // Nodes without a parent are kept under the pool root; null input is ignored.
        if ((parent = group.getParent()) == null) {
            pool.addChild(group);
            return;
        }
        parent.addChild(group);
    }

    /**
     * Core detach logic: if no parent, removes the child from
     * the pool root; otherwise removes it from its current parent.
     *
     * @param group the node to detach
     */
    private static void recycleChild(Group group) {
        Group parent;
        if (group == null) {
            return;
        }
        if ((parent = group.getParent()) == null) {
            pool.removeChild(group);
            return;
        }
        parent.removeChild(group);
    }
}
