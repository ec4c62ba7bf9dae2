package tpp.cpmodel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import tpp.TPP;
import tpp.tools.CPMainTest;
import tpp.tools.algo.BipartiteSet;

/**
 * The check that TPPHeuristic runs under -ea: fixing the shops of a solution must fix its cost by
 * propagation alone.
 */
public class SingleTripModelTest {

	static BipartiteSet shops(int n, int... in) {
		BipartiteSet s = new BipartiteSet(n);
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

		Error wrong = assertThrows(Error.class, () -> new SingleTripModel(data).assertSolutionByPropagation(shops(4, 0, 1), 36));
		assertEquals("Wrong cost in heuristic solution !", wrong.getMessage());
		// shop 2 alone does not sell product 1
		Error infeasible = assertThrows(Error.class, () -> new SingleTripModel(data).assertSolutionByPropagation(shops(4, 2), 20));
		assertEquals("Infeasible heuristic solution", infeasible.getMessage());
	}
}
