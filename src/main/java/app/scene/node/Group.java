/*
 * Scene-graph node with a parent link, a list of child groups and an x, y, z position. `reset` and
 * `translate` recurse through the children, so moving a group moves its whole subtree by the same
 * amount. `addChild` does not set the child's parent; `setParent` is a separate call, and both
 * ignore null.
 */
package app.scene.node;

public class Group {
   protected Group parent = null;
   public NodeListHead children = new NodeListHead();
   protected int x = 0;
   protected int y = 0;
   protected int z = 0;

   public final void setParent(Group group) {
      if(group != null) {
         this.parent = group;
      }

   }

   public final Group getParent() {
      return this.parent;
   }

   public final void addChild(Group group) {
      if(group != null) {
         this.children.append(group);
      }

   }

   public final void removeChild(Group group) {
      // Removes only the first child node whose payload is this same object, and does nothing if
      // there is none.
      this.children.remove(group);
   }

   public final void reset() {
      this.x = 0;
      this.y = 0;
      this.z = 0;

      // Every payload in `children` must be a Group, or the cast fails.
      for(ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
         ((Group)node.payload).reset();
      }

   }

   public final void translate(int dx, int dy, int dz) {
      this.x += dx;
      this.y += dy;
      this.z += dz;

      for(ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
         ((Group)node.payload).translate(dx, dy, dz);
      }

   }

   /**
    * Empty hook for subclasses to override.
    */
   public void onUpdate() {
   }
}
