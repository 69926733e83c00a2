/*
 * Node of a doubly linked list with an arbitrary payload.
 */
package app.scene.node;

public class ListNode {
   public ListNode prev = null;
   public ListNode next = null;
   public Object payload = null;

   public ListNode(Object payload) {
      this.payload = payload;
   }

   // compares the payload by identity
   public boolean equals(Object other) {
      // A node with a null payload equals nothing, not even null.
      if(this.payload == null) {
         return false;
      } else if(this.payload == other) {
         return true;
      } else {
         return false;
      }
   }
}
