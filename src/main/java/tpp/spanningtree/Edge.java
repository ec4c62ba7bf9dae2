package tpp.spanningtree;

/**
 * The Edge class stands to edges of a graph. It is typically used
 * to define a graph from which one wants to extract the shortest spanning tree
 * <p> In this code,
 * we cosider symetric TSP problem. this is why there is no orientation
 * for the edge, it joins two towns (called extremite1 and extremite2
 * maybe it is not very clear !) and has a particular cost named c */
public class Edge {

    // convention: town "0" is home
    public final static int home = -1;
    // One of the extremity of the edge
    protected int extremite1;
    // Another extremity of the edge
    protected int extremite2;
    // cost of the edge
    protected double cost;

    /**
     * Constructor
     */
    public Edge(int s, int d, int c) {
        extremite1 = s;
        extremite2 = d;
        // The constructor takes an int cost that is widened to double, so fractional costs can
        // only come from setCost.
        cost = c;
    }

    /**
     * @return the first extremity of the edge
     */
    public final int getExtremite1() {
        return extremite1;
    }

    /**
     * @return the second extremity of the edge
     */
    public final int getExtremite2() {
        return extremite2;
    }


    /**
     * @return the cost of the edge
     */
    public final double getCost() {
        return cost;
    }

    /**
     * set the fist extremity of the edge
     */
    public final void setExtremite1(int ext1) {
        this.extremite1 = ext1;
    }

    /**
     * set the second extremity of the edge
     */
    public final void setExtremite2(int ext2) {
        this.extremite2 = ext2;
    }

    /**
     * set the cost of the edge
     */
    public final void setCost(double cost) {
        this.cost = cost;
    }


    @Override
    public String toString() {
        // Prints e.g. "[(1,2)-c:3.0]" for an edge between cities 1 and 2 of cost 3.
        return "[(" + extremite1 + "," + extremite2 + ")-c:" + cost + "]";
    }
}
