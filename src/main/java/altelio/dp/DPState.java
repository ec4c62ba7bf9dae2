package altelio.dp;

/** A DPState is a state of the search space of a DP algorithm (@see DPLayer). 
 * It holds: S the set of visited cities; the last visited city; t, the time; the cost of the partial trip
 * and a link to the state it was built from.
 * Implementations are Forward or Backward, which define the dominance between states:
 * backward: t, the latest time at the last city ; 
 * forward: t, the earliest arrival time
 */

public abstract class DPState {
	/*set of visited cities*/
	protected BitSetWrapper S; // used as a key: hashCode & equals must be implemented
	
	/*last visited city*/
	protected int i;
	
	/*the realized time*/
	protected int t;
	
	/*the cost it offers to the trip*/
	protected int cost;
	
	/*link to the pred (in forward encoding) or succ (in backward encoding)*/
	protected DPState link; // used for rebuilding the path
	
	/**
	 * A null link marks the initial state; forward solution rebuilding stops there.
	 */
	public DPState(BitSetWrapper s, int i, int t, int cost) {
		this(s,i,t,cost,null); 
	}
	public DPState(BitSetWrapper s, int i, int t, int cost, DPState pred) {
		S=s;
		this.i=i;
		this.t=t;
		this.cost=cost;
		link=pred;
	}
	
	public BitSetWrapper getS() {
		return S;
	}

	public int getLastCity() {
		return i;
	}

	public int getArrivalTime() {
		return t;
	}

	public int getCost() {
		return cost;
	}
	

	public DPState getLink(){
		return link;
	}
	
	public String toString(){
		return "(" + S + ","+i+","+t+","+cost+")";
	}
	
	/**
	 * Callers must pass a state with the same last city and S. Both comparisons are non-strict, so
	 * two equal states dominate each other.
	 */
	public abstract boolean dominates(DPState other);
	
}
