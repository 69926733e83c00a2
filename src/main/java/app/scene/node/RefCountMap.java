/*
 * Maps int keys to values, each with a reference count, in three parallel arrays searched linearly
 * up to size. `put` adds a key only when it is absent. `retain` changes a count and returns the
 * value. `release` decrements a count and removes the entry at zero or below, shifting later
 * entries down.
 */
package app.scene.node;

public final class RefCountMap {
   private int[] keys = null;
   private Object[] values = null;
   private int[] counts = null;
   private int size = 0;
   private int growth = 0;

   public RefCountMap(int capacity, int increment) {
      // The arrays start with five slots and grow by five; the constructor arguments are not read.
      this.keys = new int[5];
      this.values = new Object[5];
      this.counts = new int[5];
      this.growth = 5;
   }

   public final void put(int key, Object value, int count) {
      for(int index = 0; index < this.size; ++index) {
         if(this.keys[index] == key) {
            // A key that is already present keeps its old value and count.
            return;
         }
      }

      // When full, each array is copied into one that is `growth` slots longer, so the sixth put
      // grows the arrays from 5 to 10.
      if(this.size == this.keys.length) {
         int[] old = this.keys;
         this.keys = new int[this.keys.length + this.growth];

         for(int index = 0; index < old.length; ++index) {
            this.keys[index] = old[index];
         }

         Object[] oldValues = this.values;
         this.values = new Object[this.values.length + this.growth];

         for(int index = 0; index < oldValues.length; ++index) {
            this.values[index] = oldValues[index];
         }

         old = this.counts;
         this.counts = new int[this.counts.length + this.growth];

         for(int index = 0; index < old.length; ++index) {
            this.counts[index] = old[index];
         }
      }

      this.keys[this.size] = key;
      this.values[this.size] = value;
      this.counts[this.size] = count;
      ++this.size;
   }

   // adds delta to the reference count of key and returns its value
   public final Object retain(int key, int delta) {
      int index = 0;

      while(true) {
         if(index < this.size) {
            if(this.keys[index] != key) {
               ++index;
               continue;
            }

            int[] refCounts = this.counts;
            refCounts[index] += delta;
            return this.values[index];
         }

         // An unknown key returns null and changes no count.
         return null;
      }
   }

   public final void release(int key) {
      int index = 0;

      while(true) {
         if(index < this.size) {
            if(this.keys[index] != key) {
               ++index;
               continue;
            }

            --this.counts[index];
         }

         // An unknown key leaves the map unchanged.
         if(index >= this.size) {
            return;
         }

         if(this.counts[index] <= 0) {
            this.keys[index] = 0;
            this.values[index] = null;
            this.counts[index] = 0;

            // shift the following entries down; a key of 0 marks an empty slot
            for(; index < this.size - 1; ++index) {
               // Shifting stops early at a slot whose next key is 0. Keys [3,7,9] releasing 3
               // become [7,9,9] with size 2; the stale last slot lies past size and is never read.
               if(this.keys[index + 1] == 0) {
                  this.keys[index] = 0;
                  this.values[index] = null;
                  this.counts[index] = 0;
                  break;
               }

               this.keys[index] = this.keys[index + 1];
               this.values[index] = this.values[index + 1];
               this.counts[index] = this.counts[index + 1];
            }

            --this.size;
         }

         return;
      }
   }
}
