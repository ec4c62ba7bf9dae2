package altelio.dp;

/**
 *  A BitSetWrapper encodes a set of integers with the operations used to search and share states 
 */

public interface BitSetWrapper {

    /**
     * Sets are HashMap keys in DPLayer, so equals and hashCode must depend on the content only.
     */
    public void add(int ele);
    public void remove(int ele);

    public boolean contains(int ele);
    public boolean isIncluded(BitSetWrapper other);
    public boolean intersect(BitSetWrapper other);
    public void and(BitSetWrapper other);

    public boolean isEmpty();
}
