/*
 * One short test per library-fragment group: each public call does what its comment says.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    /**
     * Obs has no annotated handlers and resolves to call type 2. SubObs inherits that result,
     * while Annotated resolves to type 1.
     */
    public static class Obs implements LifecycleListener {}
    public static class SubObs extends Obs {}
    public static class Annotated implements LifecycleListener {
        @LifecycleEventHandler public void onStart() {}
    }

    @Test public void horizontalRun() {
        int[] out = new int[2];
        HorizontalRun.computeDimensions(out, 0, 150, 0, 100, 2f, -1);
        // The second value is 150 divided by ratio 2.
        assertArrayEquals(new int[]{150, 75}, out);
        ConstraintWidget w = new ConstraintWidget();   // width follows height 50 through ratio 2
        w.horizontalRun.dimensionBehavior = 3;
        w.horizontalDimensionBehavior = 3;
        w.verticalDimensionBehavior = 1;
        w.matchConstraintMode = 1;
        w.dimensionRatio = 2f;
        // Resolving the height to 50 lets the width follow through ratio 2, giving 100.
        w.verticalRun.dimension.resolve(50);
        w.horizontalRun.apply(null);
        assertEquals(100, w.horizontalRun.dimension.value);
        ConstraintWidget parent = new ConstraintWidget(), child = new ConstraintWidget();
        parent.horizontalRun.dimension.resolve(400);
        child.horizontalRun.dimensionBehavior = 3;
        child.horizontalDimensionBehavior = 2;
        child.horizontalChainParent = parent;
        child.horizontalChainWeight = 0.25f;
        child.horizontalRun.apply(null);
        // The child takes its weight share of the resolved parent: 400 * 0.25 = 100.
        assertEquals(100, child.horizontalRun.dimension.value);
    }

    @Test public void arrayIterator() {
        HashArrayMap m = new HashArrayMap();
        m.put("a", 1);
        m.put("b", 2);
        m.put("c", 3);
        m.remove("b");
        // Kind 0 yields entries; after removing "b", the first entry is a=1.
        Map.Entry e = (Map.Entry) new ArrayIterator(m, (byte) 0).next();
        assertEquals("a=1", e.getKey() + "=" + e.getValue());
        Iterator keys = new ArrayIterator(m, (byte) 1);
        // Kind 1 yields keys and skips the removed one, then reports no more.
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(keys.next(), keys.next()));
        assertFalse(keys.hasNext());
        Iterator values = new ArrayIterator(m, (byte) 2);
        assertEquals(1, values.next());
        // A put after the iterator was made makes its next call throw.
        m.put("d", 4);
        assertThrows(ConcurrentModificationException.class, values::next);
    }

    @Test public void backCallbackRemoveRunsFallback() {
        boolean[] ran = {false};
        InputDispatcher d = new InputDispatcher();
        BackCallback cb = new BackCallback() {};
        cb.dispatcher = new DispatcherLink(d, new FallbackHolder(new RunnableHolder(() -> ran[0] = true)));
        cb.dispatcher.inputs.add(cb);
        d.activeInput = cb;
        // Sets up the dispatcher as if this callback held the active input.
        d.activeType = -1;
        d.stateHolder.publish(null);
        cb.remove();
        // Removing runs the fallback, clears the active input, sets the state back to IDLE and
        // empties the input list.
        assertTrue(ran[0]);
        assertNull(d.activeInput);
        assertSame(DispatchState.IDLE, d.stateHolder.value);
        assertTrue(cb.dispatcher.inputs.isEmpty());
        // A callback never given a dispatcher cannot be removed.
        assertThrows(IllegalStateException.class, new BackCallback() {}::remove);
    }

    @Test public void lifecycleHelper() {
        // Dots become underscores, and the adapter suffix is appended.
        assertEquals("Outer_Inner_LifecycleAdapter", LifecycleHelper.adapterName("Outer.Inner"));
        assertEquals(2, LifecycleHelper.resolveCallType(Obs.class));
        assertEquals(2, LifecycleHelper.resolveCallType(SubObs.class));
        // The subclass reuses the cached adapter list of its parent.
        assertEquals(LifecycleHelper.adapterCache.get(Obs.class), LifecycleHelper.adapterCache.get(SubObs.class));
        assertEquals(1, LifecycleHelper.resolveCallType(Annotated.class));
        Constructor adapter = (Constructor) ((List) LifecycleHelper.adapterCache.get(Obs.class)).get(0);
        // The cached constructor is that of the class declared at the end of this file, and
        // invoking it with an Obs builds that adapter.
        assertTrue(LifecycleHelper.invokeConstructor(adapter, new Obs()) instanceof LibraryFragmentsTest_Obs_LifecycleAdapter);
    }

    @Test public void objectPoolClear() {
        ObjectPool pool = new ObjectPool();
        // Clearing an empty pool leaves its size at 0.
        pool.clear();
        assertEquals(0, pool.items.size);
        pool.items.elements[0] = "x";
        pool.items.size = 1;
        pool.clear();
        assertEquals(0, pool.items.size);
        // Clearing also nulls the used slot, so the pool keeps no reference to the old item.
        assertNull(pool.items.elements[0]);
    }

    @Test public void subscriptionHandle() {
        HandleSource source = new HandleSource();
        source.enabled = true;
        SubscriptionHandle h = new SubscriptionHandle(source, new HandleKey());
        HandleRegistry reg = new HandleRegistry();
        h.group = new HandleGroup(reg);
        h.group.handles.add(h);
        reg.primaryHandles.add(h);
        reg.activeHandle = h;
        h.setActive(false);
        // Toggling off then on leaves both the handle and the registry enabled.
        h.setActive(true);
        assertTrue(h.enabled && reg.hasEnabledHandles);
        // Unregistering clears the active handle, the primary list, the group link and the
        // registry's enabled flag.
        h.unregister();
        assertNull(reg.activeHandle);
        assertTrue(reg.primaryHandles.isEmpty() && h.group == null);
        assertFalse(reg.hasEnabledHandles);
    }

    @Test public void insetsBackgroundViewPushesColour() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.setBackgroundColor(Color.RED);
        BarStateMonitor monitor = new BarStateMonitor();
        BarProtections group = new BarProtections();
        androidx.core.view.insets.b protection = new androidx.core.view.insets.b();
        group.protections.add(protection);
        monitor.callbacks.add(group);
        // A configuration change pushes the parent's background colour to every protection in the
        // group and to the monitor.
        new InsetsBackgroundView(monitor, parent.getContext(), parent).onConfigurationChanged(new Configuration());
        assertEquals(Color.RED, protection.colorHint);
        assertEquals(Color.RED, monitor.colorHint);
    }

    @Test public void closeQuietlyAndMapEntry() {
        // A null argument is ignored.
        ResourceRegistry.closeQuietly(null);
        boolean[] closed = {false};
        ResourceRegistry.closeQuietly(() -> closed[0] = true);
        assertTrue(closed[0]);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ResourceRegistry.closeQuietly(() -> { throw new IOException("x"); }));
        // A checked IOException from close comes back wrapped as the cause of a RuntimeException.
        assertTrue(e.getCause() instanceof IOException);
        MapEntry entry = new MapEntry("k", 1);
        assertEquals(entry, new MapEntry("k", 1));
        // Equality holds only between two MapEntry objects, not with another Map.Entry type.
        assertNotEquals(entry, new AbstractMap.SimpleEntry<>("k", 1));
        // The hash is the key's hash XOR the value's hash, which is 1 for the Integer 1.
        assertEquals("k".hashCode() ^ 1, entry.hashCode());
        assertThrows(UnsupportedOperationException.class, () -> entry.setValue(2));
    }
}

// The generated adapter resolveCallType looks for: <package>.<Outer_Inner>_LifecycleAdapter(Obs)
class LibraryFragmentsTest_Obs_LifecycleAdapter {
    LibraryFragmentsTest_Obs_LifecycleAdapter(LibraryFragmentsTest.Obs observer) {}
}
