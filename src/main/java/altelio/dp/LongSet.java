package altelio.dp;

/**
 * provides a wrapper for the basic operations on sets of int
 * the underlying representation is long
 */
public class LongSet implements BitSetWrapper
{
	/**
	 * Element e is present when bit e is set, so elements must lie in 0..63; Java masks long shift
	 * counts to 6 bits, so 64 would act as 0.
	 */
	private long set;
	
	/**
	 * constructor, creates an empty LongSet
	 */
	public LongSet()
	{
		set = 0L;
	}
	
	/**
	 * constructor, returns a copy of the set S
	 * @param S
	 */
	public LongSet(LongSet S)
	{
		set = S.set;
	}
	
	/**
	 * constructor, returns the set {elt}
	 * @param elt
	 */
	public LongSet(int elt)
	{
		set = 0L;
		add(elt);
	}
	
	private LongSet(long bitset)
	{
		set = bitset;
	}

	
	/**
	 * initialize the set with {0,...,maxelement-1}
	 * @param maxelement
	 */
	public final void fill(int maxelement)
	{
		// Example: fill(3) gives (1<<3)-1 = 7, binary 111, the set {0,1,2}; fill(0) gives the
		// empty set. A shift by 64 would act as 0, so fill(64) sets every bit directly.
		set = (maxelement == 64) ? -1L : (1L << maxelement)-1L;
	}
	
	/**
	 * clear the set, return the empty set
	 */
	public final void clear()
	{
		set = 0L;
	}
	
	/**
	 * return the union of the two sets <p>
	 * does not modify the two sets
	 * @param S2
	 * @return
	 */
	public final LongSet union(LongSet S2)
	{
		return new LongSet(set | S2.set);
	}
	
	/**
	 * return the intersection of the two sets <p>
	 * does not modify the two sets
	 * @param S2
	 * @return
	 */
	public final LongSet intersection(LongSet S2)
	{
		return new LongSet(set & S2.set);
	}
	
	public final void and(BitSetWrapper S2) {
		// S2 must be a LongSet, otherwise the cast throws ClassCastException.
		set = set & ((LongSet) S2).set;
	}
	
	public boolean intersect(BitSetWrapper bset) {
		return (set & ((LongSet)bset).set)!=0;
	}
	
	/**
	 * return the symmetric difference of the two sets (xor function)  <p>
	 * does not modify the two sets
	 * @param S2
	 * @return
	 */
	public final LongSet xor(LongSet S2)
	{
		return new LongSet(set ^ S2.set);
	}
	
	public boolean isIncluded(BitSetWrapper bset) {
	    // True when every bit of this set is also in bset: adding this set leaves bset unchanged.
	    return(union((LongSet)bset).set==((LongSet)bset).set);
	}
	
	/**
	 * returns the number of elements in the set
	 * this is a slow operation, O(m) where m is the maximum int in the set
	 * @return
	 */
	public final int cardinality()
	{
		int card = 0;
		// Index of the highest set bit, e.g. set=10 (binary 1010) gives 3, and 63 when the sign bit
		// is set. For the empty set it is -1, so the loop does not run and 0 is returned.
		int maxbit = 63 - Long.numberOfLeadingZeros(set);
		for (int bitIndex=0;bitIndex<=maxbit;bitIndex++) {
			if ((set & (1L<<bitIndex)) != 0) {card++;}
		}
		return card;
	}
	
	public final int index() {
		// Only the low 32 bits are kept, so distinct sets map to distinct ints only while elements
		// stay in 0..31.
		return (int) set;
	}
	
	public final boolean isEmpty()
	{
		return (set==0);
	}
	
	public final void add(int e)
	{
		set |= (1L << e);
	}
	
	public final void remove(int e)
	{
		if (contains(e)) {
			// Subtraction clears bit e only because contains(e) was checked first; on an absent
			// bit it would borrow into higher bits.
			set -= (1L << e);
		}
	}
	
	public final boolean contains(int e)
	{
		return (((1L << e) & set) != 0);
	}

	public String toString()
	{
		long sset = set;
		String s = "{ ";
		int i = 0;
		while (sset!=0)
		{
			// Reads the lowest bit each round, so elements print in ascending order. The unsigned
			// shift also empties a set holding 63, whose long is negative.
			if ((sset&1)==1)
				s += i + " ";
			sset >>>= 1;
			i++;
		}
		s += "}"; 
		return s;
	}
	
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LongSet intSet = (LongSet) o;

		if (set != intSet.set) return false;

		return true;
	}
	
	public int hashCode()
	{
		// Folds the high 32 bits into the low ones, so sets that are equal under equals get the
		// same hash.
		return (int) (set ^ (set >>> 32));
	}
	
	
	public static void main(String[] args) {
		// test
		LongSet testset = new LongSet();
		testset.add(2);
		testset.add(3);
		System.out.println(testset);
		testset.remove(3);
		System.out.println(testset);
		
		testset.add(28); testset.add(0); testset.add(34); testset.add(37);
		System.out.println(testset);
		System.out.println(testset.contains(2) + " " + testset.contains(3)
				+ " " + testset.contains(28)+ " " + testset.contains(0) +
				" " + testset.contains(34) + " " + testset.contains(33));
		LongSet testset2 = new LongSet();
		testset2.fill(10);
		System.out.println(testset2);
		System.out.println(testset.xor(testset2));
	}
}
