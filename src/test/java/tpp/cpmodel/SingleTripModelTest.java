/*
 * Checks the single-trip purchase model by propagation. Fixing a set of shops must fix the cost to
 * a known value, or raise an Error with a known message. It also checks that opening a shop fixes
 * the purchase of its only product, that the market selector prices a shop at the root, and that
 * start reports no solution when too many shops are needed. shops builds a BipartiteSet holding
 * only the listed indices.
 */
package tpp.cpmodel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import choco.cp.solver.CPSolver;
import choco.kernel.solver.ContradictionException;
import tpp.TPP;
import tpp.cpmodel.heuristics.MarketSelector;
import tpp.gautier.tools.BCCDataParser;
import tpp.tools.CPMainTest;
import tpp.tools.algo.BipartiteSet;

/**
 * The check that TPPHeuristic runs under -ea: fixing the shops of a solution must fix its cost by
 * propagation alone.
 */
public class SingleTripModelTest {

	static BipartiteSet shops(int n, int... in) {
		BipartiteSet s = new BipartiteSet(n);
		// The set is emptied first, whatever it holds when created, so the result holds exactly
		// the listed shops.
		for (int i = 0; i < n; i++) s.remove(i);
		for (int i : in) s.add(i);
		return s;
	}

	@Test
	public void propagationFixesTheCostOfAShopSet() throws IOException {
		TPP data = CPMainTest.parseTiny();
		new SingleTripModel(data).assertSolutionByPropagation(shops(4, 3), 44);
		new SingleTripModel(data).assertSolutionByPropagation(shops(4, 0, 1), 35);
		// shops 0, 1, 2: 5 + 6 + 2 for the products, tour 0-1-2 of 5 + 5 + 6 + 10
		new SingleTripModel(data).assertSolutionByPropagation(shops(4, 0, 1, 2), 39);

		// The true cost is 35, so the check compares the fixed cost exactly rather than as a
		// bound.
		Error wrong = assertThrows(Error.class, () -> new SingleTripModel(data).assertSolutionByPropagation(shops(4, 0, 1), 36));
		assertEquals("Wrong cost in heuristic solution !", wrong.getMessage());
		// shop 2 alone does not sell product 1
		Error infeasible = assertThrows(Error.class, () -> new SingleTripModel(data).assertSolutionByPropagation(shops(4, 2), 20));
		assertEquals("Infeasible heuristic solution", infeasible.getMessage());
	}

	/**
	 * Shop 0 sells both products at 1, shop 1 only the first at 5. A visited shop sells something,
	 * so visiting both buys the first product at shop 1: 5 + 1, and 5 + 5 + 10 for the tour.
	 */
	@Test
	public void aVisitedShopSellsSomething() throws IOException {
		// Home is at (0,0) and the shops at (3,4) and (6,8): the legs cost 5, 5, and 10 back.
		TPP data = CPMainTest.parseLaporte(String.join("\n", "DIMENSION : 3", "DEMAND_SECTION :", "2",
				"1 1", "2 1", "NODE_COORD_SECTION", "1 0 0", "2 3 4", "3 6 8", "OFFER_SECTION :", "1 0",
				"2 2 1 1 10 2 1 10", "3 1 1 5 10", ""));
		// Buying both products at shop 0 would cost 1 + 1 + 20 = 22. Because shop 1 is visited it
		// must sell something, which forces 26.
		new SingleTripModel(data).assertSolutionByPropagation(shops(3, 0, 1), 26);
	}

	/**
	 * As above, with shop 2 selling the second product at 1 so that no shop is fixed at the root.
	 * Opening shop 1 during the search, as a branch on y1 does, buys there the one product it sells.
	 */
	@Test
	public void openingAShopBuysItsOnlyProductThere() throws IOException, ContradictionException {
		TPP data = CPMainTest.parseLaporte(String.join("\n", "DIMENSION : 4", "DEMAND_SECTION :", "2",
				"1 1", "2 1", "NODE_COORD_SECTION", "1 0 0", "2 3 4", "3 6 8", "4 0 10", "OFFER_SECTION :",
				"1 0", "2 2 1 1 10 2 1 10", "3 1 1 5 10", "4 1 2 1 10", ""));
		SingleTripModel stm = new SingleTripModel(data);
		// The model is built once and read into a fresh solver; root propagation runs before the
		// branch, as it would in a search.
		stm.buildModel();
		CPSolver solver = new CPSolver();
		solver.read(stm.model);
		solver.propagate();
		solver.getVar(stm.yi[1]).instantiate(1, null, false);
		solver.propagate();
		// sk[0] fixed to 1 means product 0 is bought at shop 1, the only product that shop sells.
		assertTrue(solver.getVar(stm.sk[0]).isInstantiatedTo(1));
	}

	/**
	 * At the root no shop is open yet, so adding shop 1 costs its round trip from home, 10 + 10.
	 */
	@Test
	public void additionCostAtTheRootIsTheRoundTrip() throws IOException, ContradictionException {
		TPP data = CPMainTest.parseTiny();
		SingleTripModel stm = new SingleTripModel(data);
		stm.buildModel();
		CPSolver solver = new CPSolver();
		solver.read(stm.model);
		solver.propagate();
		// The selector gets the solver's variables for yi, ca and sk after root propagation.
		MarketSelector ms = new MarketSelector(data, solver, solver.getVar(stm.yi), solver.getVar(stm.ca),
				solver.getVar(stm.sk));
		assertEquals(1, ms.getMarketFromVar(ms.selectVar()));
		// getCostAdditionOfLastVar refers to the last variable selectVar returned, so it must be
		// called after selectVar.
		assertEquals(20, ms.getCostAdditionOfLastVar());
	}

	/**
	 * Three stores, none selling both products, and at most one store may be visited: no model is
	 * built and start prints no solution.
	 */
	@Test
	public void startOnAnInstanceNeedingTooManyShops() throws IOException {
		Path f = Files.createTempFile("tiny", ".ds2lo");
		Files.writeString(f, String.join("\n", "3 2 0 1 1 0", "1 1", "5 -1", "-1 4", "6 -1", "0", "5 10 10",
				"5 0 5 10", "10 5 0 5", "10 10 5 0", ""));
		TPP data = new BCCDataParser(f.toString()).parseTpp();
		Files.delete(f);
		SingleTripModel stm = new SingleTripModel(data);
		// start parses nothing more and builds and solves on its own; here it builds no model,
		// leaving isFeasible false and the best value at -1.
		stm.start();
		assertFalse(stm.isFeasible());
		assertEquals(-1, stm.getBestValue());
	}
}
