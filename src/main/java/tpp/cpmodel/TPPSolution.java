/*
 * Holds one CP solution read from a SingleTripModel's solver: the visited shops, the shop chosen
 * for each product and the shopping, travel and total costs. Create it with the shop and product
 * counts, then call initFromCPSolver while the solver still holds that solution's values.
 */
package tpp.cpmodel;

import java.util.Arrays;

public class TPPSolution {
	protected int nbmag;
	protected int nbprod;

	protected int[] shopVisited;
	protected int[] productsAssignment;

	protected int travelCost;
	protected int shoppingCost;
	protected int totalCost;

	public TPPSolution(int nbmag, int nbprod) {
		this.nbmag = nbmag;
		this.nbprod = nbprod;
		productsAssignment = new int[nbprod];
	}

	public int[] getShopVisited() {
		return shopVisited;
	}

	public void initFromCPSolver(SingleTripModel m) {
		// get shops visited
		buildListShops(m);
		// use buying and traveling costs computed by the solver
		shoppingCost = m.solver.getVar(m.shoppingCost).getVal();
		travelCost = m.solver.getVar(m.travelingCost).getVal();
		// shop chosen for each product
		for (int i = 0; i < nbprod; i++) {
			productsAssignment[i] = m.getSolver().getVar(m.sk[i]).getVal();
		}
		// The total is recomputed from the two parts rather than read from the cost variable.
		totalCost = travelCost + shoppingCost;

	}

	public void buildListShops(SingleTripModel m) {
		// The array is sized by nVisits, which the model constrains to equal the number of yi set
		// to 1, so the loop fills it exactly.
		shopVisited = new int[m.solver.getVar(m.nVisits).getVal()];
		int cpt = 0;
		for (int i = 0; i < nbmag; i++) {
			if (m.getSolver().getVar(m.yi[i]).getVal() == 1) {
				shopVisited[cpt++] = i;
			}
		}

	}

	public void print() {
		System.out.println("Nb Visits:   "+shopVisited.length);
		System.out.println("Buying Cost: "+shoppingCost);
		for (int i = 0; i < nbprod; i++) {
			System.out.print(productsAssignment[i]+" ");
		}
		System.out.println(Arrays.toString(shopVisited));
		System.out.println("Traveling Cost: "+travelCost);
		System.out.println("Total Cost: "+totalCost);
		
	}
}
