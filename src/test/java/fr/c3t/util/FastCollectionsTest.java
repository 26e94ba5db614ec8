/*
 * These tests check the Fast* copy-on-write collections, where iterators walk a snapshot while
 * writes continue, including writes from another thread. They also check that iterator and view
 * removals write through to the collection. Further tests cover SmartLoader loading missing values
 * on demand and tracking modified keys, and a Context shared between threads.
 */
package fr.c3t.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Copy-on-write collections, the SmartLoader cache built on them and the global context.
 */
public class FastCollectionsTest {

	@Test
	public void iteratorsWalkASnapshotWhileWritesGoOn() throws Exception {
		final FastArrayList<Integer> list = new FastArrayList<Integer>(Arrays.asList(1, 2, 3));
		final FastHashSet<Integer> set = new FastHashSet<Integer>(list);
		final FastTreeSet<String> tree = new FastTreeSet<String>(Arrays.asList("b", "a"));
		final FastLinkedList<String> linked = new FastLinkedList<String>();
		int seen = 0;
		// The loop adds three elements while iterating, yet it sees only the three original ones.
		for (Integer i : list) {
			list.add(i + 10); // written while iterated
			set.add(i + 10);
			seen++;
		}
		assertEquals(3, seen);
		assertEquals(Arrays.asList(1, 2, 3, 11, 12, 13), list);
		assertEquals(new HashSet<Integer>(list), set);
		for (String s : tree) {
			// Iteration covers the snapshot [a, b] only, so it adds just "aa" and "bb", which the
			// tree keeps in sorted order.
			tree.add(s + s);
		}
		assertEquals("[a, aa, b, bb]", tree.toString());
		assertEquals("a", tree.first());
		linked.addLast("y");
		linked.addFirst("x");
		assertEquals("x", linked.removeFirst());
		assertEquals(Arrays.asList("y"), linked);

		// writes from another thread never break a reader
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Each pass adds 100 + i and removes 99 + i, so when the writer ends only 2099 remains
		// from its values, next to the earlier elements.
		Thread writer = new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < 2000; i++) {
						set.add(100 + i);
						set.remove(99 + i);
					}
				} catch (Throwable t) {
					failure.set(t);
				}
			}
		};
		writer.start();
		// The main thread keeps iterating while the writer runs. An exception here fails the test
		// directly, and the writer's own errors are kept in failure.
		while (writer.isAlive()) {
			for (Integer i : set) {
				assertTrue(i != null);
			}
		}
		writer.join();
		assertNull(failure.get());
		assertTrue(set.contains(2099));
		// iterator removal writes through to the collection
		for (java.util.Iterator<Integer> it = list.iterator(); it.hasNext();) {
			if (it.next() > 10) {
				it.remove();
			}
		}
		assertEquals(Arrays.asList(1, 2, 3), list);
	}

	@Test
	public void iteratorAndViewsWriteTheRightElements() {
		// the iterator removes the element it returned, not an earlier equal one
		FastArrayList<String> letters = new FastArrayList<String>(Arrays.asList("a", "b", "a"));
		java.util.Iterator<String> it = letters.iterator();
		it.next();
		it.next();
		it.next();
		it.remove();
		assertEquals(Arrays.asList("a", "b"), letters);
		// a key view taken before writes sees them, and removes through the map
		FastHashMap<String, Integer> map = new FastHashMap<String, Integer>();
		java.util.Set<String> keys = map.keySet();
		map.put("a", 1);
		assertEquals(1, keys.size());
		// An entry with the right key but the wrong value must not remove anything.
		assertFalse(map.entrySet().remove(new java.util.AbstractMap.SimpleEntry<String, Integer>("a", 2)));
		assertEquals(1, map.size());
		assertTrue(keys.remove("a"));
		assertTrue(map.isEmpty());
		// a read of an access-ordered map reorders a copy, not the map being iterated
		FastLinkedHashMap<String, Integer> recent = new FastLinkedHashMap<String, Integer>(4, 0.75f, true);
		recent.put("a", 1);
		recent.put("b", 2);
		for (String key : recent.keySet()) {
			recent.get("a");
		}
		assertEquals(Arrays.asList("b", "a"), new java.util.ArrayList<String>(recent.keySet()));
	}

	@Test
	public void smartLoaderLoadsMissingValuesAndTracksModifiedKeys() {
		final int[] loads = new int[1];
		SmartLoader<String, Integer> loader = new SmartLoader<String, Integer>(new SmartLoadable<String, Integer>() {
			public boolean load(String key, Map<String, Integer> map) {
				loads[0]++;
				map.put(key, key.length());
				return true;
			}
		});
		assertEquals(Integer.valueOf(3), loader.get("abc"));
		assertEquals(Integer.valueOf(3), loader.get("abc"));
		assertEquals(1, loads[0]);
		// Marking the key dirty makes the next get call load again, bringing the count to 2.
		loader.setDirty("abc");
		assertEquals(Integer.valueOf(3), loader.get("abc"));
		assertEquals(2, loads[0]);

		loader.set("k", 7);
		assertEquals(new HashSet<String>(Arrays.asList("k")), loader.getModifiedKeys());
		loader.set("k", 7); // same value: nothing more modified
		loader.clearModifiedKeys();
		assertTrue(loader.getModifiedKeys().isEmpty());
	}

	@Test
	public void globalContextIsSharedBetweenThreads() throws Exception {
		final Context context = GlobalContext.getContext();
		Thread t = new Thread() {
			@Override
			public void run() {
				// A value put from another thread must be visible here after join.
				context.put("k", "v");
			}
		};
		t.start();
		t.join();
		assertEquals("v", context.get("k"));
		// The copy and the keySet list are both taken before the removal, and both still show "k"
		// afterwards.
		Context copy = context.getCopy();
		List keys = context.keySet();
		context.remove("k");
		assertEquals("v", copy.get("k"));
		assertTrue(keys.contains("k"));
		assertFalse(context.containsKey("k"));
	}
}
