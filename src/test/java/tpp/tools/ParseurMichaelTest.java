package tpp.tools;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import garreza.TSPInstance;
import tpp.TPP;

public class ParseurMichaelTest {

	@Test
	public void parsesTheExampleInstance() {
		TPP data = new ParseurMichael("./data/exemples/exemple2_tpp.dat").parse();
		assertNotNull(data);
		assertEquals(5, data.getNbMag());
		assertEquals(4, data.getNbProd());
		assertEquals(5, data.getNb_magmax());
		assertTrue(data.isDispo(2, 1));
		assertFalse(data.isDispo(0, 1));
		// price 3 at shop 1 for the 2 units of product 1
		assertEquals(6, data.getSBPriceTimesQte(1, 1));
		TSPInstance tsp = data.getSymetricTSPData();
		assertEquals(6, tsp.getNbCities());
		assertEquals(3, tsp.getDist(0, 1));
		assertEquals(4, tsp.getDist(1, 2));
		assertTrue(tsp.isSymmetric());
	}
}
