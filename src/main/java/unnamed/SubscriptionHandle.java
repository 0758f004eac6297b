/*
 * Links a HandleSource to a HandleKey inside a HandleGroup. The handle is enabled only while it is
 * active and its source is enabled. Any change that affects the registry ends with a refresh of
 * that registry.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class SubscriptionHandle {
   public HandleGroup group;
   public final HandleKey key;
   public boolean enabled;
   public final HandleSource source;
   public boolean active;

   public SubscriptionHandle(HandleSource source, HandleKey key) {
      boolean sourceEnabled = source.enabled;
      this.key = key;
      this.enabled = sourceEnabled;
      this.source = source;
      this.active = true;
   }

   /**
    * Does nothing unless the handle is in a group whose set still holds it, so repeat calls are
    * harmless. If it was the registry's active handle, the active handle, state and event are
    * cleared before it is removed from both lists.
    */
   public final void unregister() {
      HandleGroup pool = this.group;
      if (pool != null) {
         if (((LinkedHashSet)pool.handles).remove(this)) {
            HandleRegistry manager = (HandleRegistry)pool.registry;
            if (manager.activeHandle == this) {
               if (manager.activeState == -1) {
                  this.source.getClass();
               }

               manager.activeHandle = null;
               manager.activeState = 0;
               manager.activeEvent = null;
            }

            manager.primaryHandles.remove(this);
            manager.secondaryHandles.remove(this);
            this.group = null;
            manager.refresh();
         }
      }

   }

   public final void setActive(boolean value) {
      this.active = value;
      boolean newEnabled;
      // Enabled only while both this handle and its source are
      if (value && this.source.enabled) {
         newEnabled = true;
      } else {
         newEnabled = false;
      }

      // Only an actual change of enabled leads to a refresh.
      if (this.enabled != newEnabled) {
         this.enabled = newEnabled;
         HandleGroup pool = this.group;
         if (pool != null) {
            ((HandleRegistry)pool.registry).refresh();
         }
      }
   }
}
