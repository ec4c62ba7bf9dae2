package tpp.ktsp;

import java.util.Arrays;

import garreza.TSPInstance;

import tpp.spanningtree.Edge;
import tpp.tools.algo.ExtendedUnionFind;

/**
 * Lower bound algorithm for the k-TSP.
 * <p/>
 * Differs from Greedy Dual in two ways:
 * <p/>
 * We do not use credits, so no credit constraint is imposed.
 * <p/>
 * The components joined by the tight edge are always merged.
 */
public class GreedyWithoutCredit extends GreedyDual {

	public GreedyWithoutCredit(TSPInstance dat, int source) {
		super(dat, source);
	}

	@Override
	public void init(double C) {
		Arrays.fill(alpha, 0);
		uf = new ExtendedUnionFind(nbRemainingMarkets, data.getNbCities());
		for (int i = 0; i < nbRemainingMarkets; i++) {
			uf.setElementAtIndex(possibleYi.get(i), i);
		}
		uf.reinitFromElts();
		active.set(0, nbRemainingMarkets, true);
		active.clear(uf.findSetExtendeUF(source));
		LB = 0;

		for (int i = 0; i < data.getNbCities(); i++) {
			Arrays.fill(tightness[i], 0);
		}
	}

	@Override
	public double treeGrow(double C) {
		int iter = 0;

		init(C);
		// All singletons except the source are active. Each union lowers the count by one, so the
		// loop performs nbRemainingMarkets - 1 merges.
		nbActiveComponent = nbRemainingMarkets - 1;

		while (nbActiveComponent > 0) {
			//Step a: determine dual variables
			int[] dualvariables = chooseDualVariables(nbActiveComponent);

			//Step b: find epsilon
			Edge tightEdge = findTightEdge();

			//Step c: update potentials
			int i = tightEdge.getExtremite1();
			int j = tightEdge.getExtremite2();
			double epsilon = getEpsilon(i, j);

			// With no credit cap, the full edge epsilon is always applied.
			for (int l = 0; l < dualvariables.length; l++) {
				alpha[dualvariables[l]] += epsilon;
			}

			//step d: update weights
			updateTightness(epsilon);
			// The tight edge is merged on every round.
			union(i, j);
			iter++;

		}

		computeLowerBoundFromPotentials();
		return LB;
	}

	@Override
	public int pickVertex(int comp) {
		// Without credits every vertex is eligible, so the last element is taken.
		return uf.getComponent(comp).get(uf.getComponent(comp).last);
	}

	@Override
	public void union(int i, int j) {
		//merge two components
		uf.union(i, j);
		nbActiveComponent--;
		int csource = uf.findSetExtendeUF(source);
		// A merge into the source component makes that component inactive.
		active.clear(csource); //without credit this the only thing that may happen
	}
}
