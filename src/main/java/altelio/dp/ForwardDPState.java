/*
 * Forward state whose dominance prefers an earlier arrival at the same last city and visited set.
 */
package altelio.dp;

public class ForwardDPState extends DPState {

	public ForwardDPState(BitSetWrapper s, int i, int t, int cost) {
		super(s, i, t, cost);
	}

	public ForwardDPState(BitSetWrapper s, int i, int t, int cost,
			DPState pred) {
		super(s, i, t, cost, pred);
	}

	public boolean dominates(DPState state) {
		assert state.getLastCity()==getLastCity() && state.getS().equals(getS());
		// Example: t=10 with cost 5 dominates t=12 with cost 5, but t=9 with cost 6 does not
		// dominate t=10 with cost 5.
		return (t<=state.getArrivalTime()) && ( cost<=state.getCost());
	}

}
