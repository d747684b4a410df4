/*
 * Checks LinkedMap, an insertion-ordered map, and IndexedLinkedMap, which adds lookup by key. Keys
 * are filled in with their 1-based positions as values, so a value shows where its entry was put.
 * Removing the head, the middle or the tail keeps the head and tail links right. The three
 * iterator kinds keep going when entries around the one they stand on are removed.
 */
package linkedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LinkedMapTest {

	/** Puts each key with its position, counted from 1. */
	static LinkedMap fill(LinkedMap map, String... keys) {
		for (int i = 0; i < keys.length; i++) map.put(keys[i], i + 1);
		return map;
	}

	/**
	 * Drains an iterator and returns the keys it still yields, in order.
	 */
	static List<Object> rest(Iterator it) {
		List<Object> keys = new ArrayList<>();
		while (it.hasNext()) keys.add(((Map.Entry) it.next()).getKey());
		return keys;
	}

	@Test
	public void keepsInsertionOrderAndTheFirstValue() {
		LinkedMap map = fill(new LinkedMap(), "a", "b", "c");
		// put on an existing key returns the old value and keeps it, and the key stays in its
		// first place.
		assertEquals(1, map.put("a", 9));
		assertEquals(3, map.size());
		assertEquals("[a=1, b=2, c=3]", map.toString());
		assertEquals("a", map.getHead().getKey());
		assertEquals("c", map.getTail().getKey());
	}

	@Test
	public void removesHeadMiddleTailAndIgnoresMissingKey() {
		LinkedMap map = fill(new LinkedMap(), "a", "b", "c", "d");
		assertNull(map.remove("x"));
		assertEquals(2, map.remove("b"));
		assertEquals(1, map.remove("a"));
		assertEquals(4, map.remove("d"));
		assertEquals("[c=3]", map.toString());
		assertEquals(map.getHead(), map.getTail());
		assertEquals(3, map.remove("c"));
		assertEquals(0, map.size());
		assertNull(map.getHead());
		assertNull(map.getTail());
		assertEquals("[]", map.toString());
	}

	@Test
	public void equalsComparesEntriesInOrder() {
		// Equality ignores the subclass and compares entries in order, so a different order or a
		// shorter map is unequal.
		assertEquals(fill(new LinkedMap(), "a", "b"), fill(new IndexedLinkedMap(), "a", "b"));
		assertNotEquals(fill(new LinkedMap(), "a", "b"), fill(new LinkedMap(), "b", "a"));
		assertNotEquals(fill(new LinkedMap(), "a"), fill(new LinkedMap(), "a", "b"));
	}

	@Test
	public void iteratorSurvivesRemovals() {
		LinkedMap map = fill(new LinkedMap(), "a", "b", "c", "d");
		Iterator it = map.iterator();
		assertEquals("a", ((Map.Entry) it.next()).getKey());
		map.remove("d"); // the last one
		map.remove("a"); // the entry it stands on
		map.remove("b"); // the next one
		// After losing its own entry, the next one and the last one, the iterator still reaches c.
		assertEquals(List.of("c"), rest(it));

		map = fill(new LinkedMap(), "a", "b");
		it = map.iterator();
		it.next();
		map.remove("b"); // the next one is also the last one
		assertFalse(it.hasNext());
	}

	@Test
	public void reverseIteratorSurvivesRemovals() {
		LinkedMap map = fill(new LinkedMap(), "a", "b", "c", "d");
		Iterator it = map.reverseIterator();
		assertEquals("d", ((Map.Entry) it.next()).getKey());
		map.remove("a");
		map.remove("d");
		map.remove("c");
		// The reverse iterator moves backwards the same way, skipping the removed c to reach b.
		assertEquals(List.of("b"), rest(it));
	}

	@Test
	public void mutableIteratorSurvivesRemovals() {
		LinkedMap map = fill(new LinkedMap(), "a", "b", "c", "d");
		Iterator it = map.mutableIterator();
		assertEquals("a", ((Map.Entry) it.next()).getKey());
		map.remove("a"); // the entry it stands on, with none before it
		assertEquals("b", ((Map.Entry) it.next()).getKey());
		map.remove("c"); // the next one
		assertEquals("d", ((Map.Entry) it.next()).getKey());
		map.remove("d"); // the last one, which it stands on
		assertFalse(it.hasNext());
		// Once exhausted, next returns null instead of throwing.
		assertNull(it.next());
	}

	@Test
	public void indexedMapLooksUpThroughItsIndex() {
		IndexedLinkedMap map = (IndexedLinkedMap) fill(new IndexedLinkedMap(), "a", "b", "c");
		assertTrue(map.contains("b"));
		assertFalse(map.contains("x"));
		assertEquals(1, map.put("a", 9));
		// getEntry returns the entry before the key, not the key's own, so the head a and a
		// missing key both give null.
		assertEquals("a", map.getEntry("b").getKey());
		assertNull(map.getEntry("a"));
		assertNull(map.getEntry("x"));
		assertEquals(2, map.remove("b"));
		assertFalse(map.contains("b"));
		// After b goes, c's predecessor is a, and adding b again appends it at the tail.
		assertEquals("a", map.getEntry("c").getKey());
		map.put("b", 5);
		assertEquals("[a=1, c=3, b=5]", map.toString());
	}
}
