/*
 * Immutable key-value entry with previous and next links, so entries can form a doubly linked
 * chain.
 */
package unnamed;

import java.util.Map;

public final class MapEntry implements Map.Entry {
   public final Object key;
   public MapEntry previous;
   public MapEntry next;
   public final Object value;

   public MapEntry(Object key, Object value) {
       this.key = key;
       this.value = value;
   }

   /**
    * Equal only to another MapEntry with an equal key and value, not to other Map.Entry types. A
    * null key or value throws NullPointerException here and in hashCode.
    */
   @Override
   public final boolean equals(Object other) {
      if (other != this) {
         if (other instanceof MapEntry) {
            MapEntry entry = (MapEntry)other;
            if (this.key.equals(entry.key) && this.value.equals(entry.value)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final Object getKey() {
      return this.key;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   /**
    * XOR of the key and value hashes, the formula Map.Entry specifies.
    */
   @Override
   public final int hashCode() {
      return this.key.hashCode() ^ this.value.hashCode();
   }

   @Override
   public final Object setValue(Object newValue) {
      throw new UnsupportedOperationException("An entry modification is not supported");
   }

   @Override
   public final String toString() {
      return this.key + "=" + this.value;
   }
}
