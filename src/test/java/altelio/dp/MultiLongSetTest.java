/*
 * Checks the set type that TSPTWInstance hands out for 70 cities against LongSet behaviour for
 * values past 63. It covers add, contains, copying, removal, inclusion, intersection, and,
 * emptiness, and equality as HashMap keys.
 */
package altelio.dp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import altelio.TSPTWInstance;

public class MultiLongSetTest {

	/**
	 * Above 60 cities TSPTWInstance hands out MultiLongSets; elements on both sides of 64 must
	 * behave as in a LongSet, and equal sets must meet as HashMap keys.
	 */
	@Test
	public void setsOfMoreThan64Elements() {
		TSPTWInstance data = new TSPTWInstance(70);
		// bitSetFactory(3) holds 3 alone, as the contains checks below show.
		BitSetWrapper s = data.bitSetFactory(3);
		s.add(64);
		s.add(70);
		assertTrue(s.contains(64) && s.contains(70) && s.contains(3));
		assertFalse(s.contains(0) || s.contains(6));
		// The copy must be independent: removing 3 from it leaves 3 in s.
		BitSetWrapper copy = data.bitSetFactory(s);
		copy.remove(3);
		assertTrue(s.contains(3));
		assertTrue(copy.isIncluded(s));
		assertFalse(s.isIncluded(copy));
		BitSetWrapper low = data.bitSetFactory(0, 10);
		// low holds 0..9. The copy keeps only 64 and 70, so it misses low, while s still holds 3.
		assertFalse(copy.intersect(low));
		assertTrue(s.intersect(low));
		s.and(low);
		assertEquals("{ 3 }", s.toString());
		copy.and(low);
		assertTrue(copy.isEmpty());
		HashMap<BitSetWrapper, Integer> map = new HashMap<>();
		map.put(data.bitSetFactory(66), 1);
		BitSetWrapper same = data.bitSetFactory();
		same.add(66);
		// A set built by add must find the key built by the one-value factory, so equal contents
		// must give equal hash codes.
		assertEquals(1, map.get(same));
	}
}
