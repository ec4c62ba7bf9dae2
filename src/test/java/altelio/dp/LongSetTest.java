/*
 * Exercises LongSet, a set of small non-negative ints kept in one long. It covers add, removal of
 * an absent value, contains, cardinality, xor, inclusion, and the edge values 63 and 64.
 */
package altelio.dp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class LongSetTest {

	@Test
	public void setOperationsAsInMain() {
		LongSet s = new LongSet();
		s.add(2);
		s.add(3);
		s.remove(3);
		// 5 was never added, so this removal must leave the set unchanged.
		s.remove(5);
		s.add(28); s.add(0); s.add(34); s.add(37);
		assertEquals("{ 0 2 28 34 37 }", s.toString());
		assertTrue(s.contains(34));
		assertFalse(s.contains(3));
		assertEquals(5, s.cardinality());
		LongSet ten = new LongSet();
		ten.fill(10);
		// fill(10) holds 0..9. xor keeps what lies in exactly one set: 0 and 2 drop out, 1 and
		// 3..9 come in, and 28, 34 and 37 stay.
		assertEquals("{ 1 3 4 5 6 7 8 9 28 34 37 }", s.xor(ten).toString());
		assertTrue(new LongSet(2).isIncluded(ten));
		assertFalse(s.isIncluded(ten));
	}

	/** 63 sets the sign bit of the long. */
	@Test
	public void setHoldingSixtyThree() {
		LongSet s = new LongSet(63);
		s.add(1);
		assertEquals(2, s.cardinality());
	}

	@Test
	public void fillOfSixtyFourHoldsZeroToSixtyThree() {
		LongSet s = new LongSet();
		// fill(64) must set every bit of the long, including 63, its upper edge.
		s.fill(64);
		assertTrue(s.contains(0) && s.contains(63));
	}
}
