/*
 * Keeps a size count alongside the ring. Traversal starts at `next` and stops when `isSentinel`
 * reaches the head again.
 */
package app.scene.node;

// circular doubly linked list whose head is also the sentinel node
public final class NodeListHead extends ListNode {
   private int size = 0;

   public NodeListHead() {
      super((Object)null);
      // An empty list has the head linked to itself in both directions.
      this.next = this;
      this.prev = this;
   }

   public final int getSize() {
      return this.size;
   }

   public final boolean isEmpty() {
      boolean result;
      if(this.size == 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isSentinel(ListNode node) {
      boolean result;
      if(node == this) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final void append(Object payload) {
      // Links a new node after the current tail and before the head, then makes it the tail.
      // `this.prev` must be reassigned last, because the lines before it still read the old tail.
      this.prev.next = new ListNode(payload);
      this.prev.next.prev = this.prev;
      this.prev.next.next = this;
      this.prev = this.prev.next;
      ++this.size;
   }

   public final boolean remove(Object payload) {
      for(ListNode node = this.next; !this.isSentinel(node); node = node.next) {
         // Matches payloads by identity through `ListNode.equals`, unlinks only the first match
         // and returns false when there is none. The removed node keeps its own links.
         if(node.equals(payload)) {
            node.prev.next = node.next;
            node.next.prev = node.prev;
            --this.size;
            return true;
         }
      }

      return false;
   }
}
