/*
 * Checks a TPP solution, given as an array of visited shop indices, against a claimed total cost.
 * A solution is feasible if every product is sold by at least one visited shop. For a feasible
 * solution the cost is recomputed as the cheapest visited price-times-quantity for each product,
 * plus the optimal tour over the visited shops from exact TSP solvers. checkSolution sets
 * recomputedCost only in the feasible case, so otherwise getRecomputedCost keeps its earlier
 * value, initially 0.
 */
package tpp.tools;

import garreza.TSPInstance;
import garreza.cp.GarreZaModel;
import garreza.dp.TspPdynSolver;

import tpp.TPP;

/**
 *
 * Simple checker for feasibility and cost of TPP solutions
 * 
 */
public class TPPSolutionChecker {

  protected TPP data;
  protected int[] solution;
  protected int totalcost;
  protected int recomputedCost;

  public TPPSolutionChecker(TPP data, int[] solution, int totalcost) {
    this.data = data;
    this.solution = solution;
    this.totalcost = totalcost;
  }

  public int getRecomputedCost() {
    return recomputedCost;
  }

  public boolean checkSolution() {
    if (isFeasible()) {
			recomputedCost = computeShoppingCost() + computeTravelingCost();
      return recomputedCost == totalcost;
    }
    return false;
  }

  private boolean isFeasible() {
    for (int p = 0; p < data.getNbProd(); p++) {
      boolean availableShopForP = false;
      // The inner loop stops as soon as one visited shop sells p.
      for (int j = 0; j < solution.length && !availableShopForP; j++) {
        int i = solution[j];
        availableShopForP |= data.isDispo(p, i);
      }
      if (!availableShopForP) {
        return false;
      }
    }
    return true;
  }

  /**
   * It relies on isFeasible having passed, so bestShop is always set before it is used. With a
   * strict comparison, ties keep the earlier shop. For example, p priced 12 at shop 3 and 9 at
   * shop 5 with solution [3,5] adds 9.
   */
  private int computeShoppingCost() {
    int shopcost = 0;
    for (int p = 0; p < data.getNbProd(); p++) {
      int bestShop = -1;
      for (int j = 0; j < solution.length; j++) {
        int i = solution[j];
        if (data.isDispo(p, i)
						&& (bestShop == -1 ||
										data.getSBPriceTimesQte(p, i) < data.getSBPriceTimesQte(p, bestShop))) {
          bestShop = i;
        }
      }
      shopcost += data.getSBPriceTimesQte(p, bestShop);
    }
    return shopcost;
  }

  private int computeTravelingCost() {
    int travelingcost = 0;
    // A single shop costs the direct trip out and back. Two to twenty shops use TspPdynSolver, and
    // more shops use GarreZaModel. Both take the same asymmetric instance built from the visited
    // shops.
    if (solution.length <= 20) {
      if (solution.length == 1)
        travelingcost = data.getSDCostFromHome(solution[0]) + data.getSDCostToHome(solution[0]);
      else {
        TSPInstance tspinst = data.extractNonSymetricTSPInstanceFrom(solution, true);
        TspPdynSolver pdynsolver = new TspPdynSolver(tspinst);
        pdynsolver.init();
        pdynsolver.progDynSolver();
        travelingcost = pdynsolver.extractOptValue();
      }
    } else {
      GarreZaModel cpmodel = new GarreZaModel(data.extractNonSymetricTSPInstanceFrom(solution, true));
      cpmodel.setFilteringInLR(true);
      cpmodel.buildModel();
      cpmodel.solve(false, -1);
      travelingcost = cpmodel.getBestValue();
    }
    return travelingcost;
  }

}
