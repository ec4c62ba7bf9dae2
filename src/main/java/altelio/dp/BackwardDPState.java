/*
 * Backward state whose dominance prefers a later latest time at the same last city and visited
 * set.
 */
package altelio.dp;

public class BackwardDPState extends DPState {

	public BackwardDPState(BitSetWrapper s, int i, int t, int cost) {
		super(s, i, t, cost);
	}

	public BackwardDPState(BitSetWrapper s, int i, int t, int cost,
			DPState pred) {
		super(s, i, t, cost, pred);
	}

	public boolean dominates(DPState state) {
		assert state.getLastCity()==getLastCity() && state.getS().equals(getS());
		// A state equal in both time and cost counts as dominating, so DPLayer rejects the
		// newcomer.
		return (t>=state.getArrivalTime()) && ( cost<=state.getCost());
	}

}
