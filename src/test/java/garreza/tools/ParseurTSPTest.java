/*
 * Writes small files in the TSP text format to a temporary directory, parses each one, and checks
 * chosen distances and the DP optimum. The three explicit matrix formats must give the same matrix
 * as the full one.
 */
package garreza.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import garreza.TSPInstance;
import garreza.dp.TspPdynSolver;

public class ParseurTSPTest {

	/**
	 * JUnit supplies a fresh directory for each test and removes it afterwards, so the files need
	 * no cleanup.
	 */
	@TempDir
	Path dir;

	private TSPInstance parse(String name, String content) throws IOException {
		Path f = dir.resolve(name);
		Files.writeString(f, content);
		return new ParseurTSP(f.toString()).parse();
	}

	private int optimum(TSPInstance data) {
		TspPdynSolver dp = new TspPdynSolver(data);
		dp.progDynSolver();
		return dp.extractOptValue();
	}

	/**
	 * Made-up instances, one per weight type, with their optimal tour length. EUC_2D rounds to the
	 * nearest (2.5 gives 3); GEO truncates the degrees (0.9 is 0 degrees 90 minutes).
	 */
	@Test
	public void eachWeightTypeGivesTheKnownTourLength() throws IOException {
		TSPInstance euc = parse("e.tsp", "NAME : e3\nTYPE : TSP\nDIMENSION : 3\nEDGE_WEIGHT_TYPE : EUC_2D\n"
				+ "NODE_COORD_SECTION\n1 0 0\n2 3 4\n3 0 2.5\nEOF\n");
		// (0,0) to (0,2.5) is 2.5, rounded to 3; (3,4) to (0,2.5) is about 3.35, rounded to 3.
		assertEquals(3, euc.getDist(0, 2));
		assertEquals(3, euc.getDist(1, 2));
		// The only tour is 5 + 3 + 3 = 11.
		assertEquals(11, optimum(euc));

		TSPInstance geo = parse("g.tsp", "NAME: g4\nTYPE: TSP\nDIMENSION: 4\nEDGE_WEIGHT_TYPE: GEO\n"
				+ "NODE_COORD_SECTION\n1 0.0 0.0\n2 0.9 0.0\n3 0.9 0.9\n4 0.0 0.9\nEOF\n");
		assertEquals(167, geo.getDist(0, 1));
		assertEquals(237, geo.getDist(0, 2));
		// The diagonal must be 0 even under GEO.
		assertEquals(0, geo.getDist(2, 2));
		assertEquals(668, optimum(geo));

		String head = "TYPE : TSP\nDIMENSION : 4\nEDGE_WEIGHT_TYPE : EXPLICIT\nEDGE_WEIGHT_FORMAT : ";
		TSPInstance full = parse("f.tsp", head + "FULL_MATRIX\nEDGE_WEIGHT_SECTION\n"
				+ "0 3 5 4\n3 0 2 6\n5 2 0 7\n4 6 7 0\nDISPLAY_DATA_SECTION\n1 1 1\n2 2 2\n3 3 3\n4 4 4\nEOF\n");
		// UPPER_ROW lists the entries above the diagonal in row order, 3 5 4 then 2 6 then 7. Line
		// breaks do not matter: the values are read in sequence. The display-type line must be
		// skipped.
		TSPInstance upper = parse("u.tsp", head + "UPPER_ROW\nDISPLAY_DATA_TYPE : TWOD_DISPLAY\n"
				+ "EDGE_WEIGHT_SECTION\n3 5 4 2\n6 7\nEOF\n");
		// LOWER_DIAG_ROW lists each row up to and including the diagonal: 0; 3 0; 5 2 0; 4 6 7 0.
		TSPInstance lower = parse("l.tsp", head + "LOWER_DIAG_ROW\nEDGE_WEIGHT_SECTION\n"
				+ "0 3 0 5\n2 0 4 6 7 0\nEOF\n");
		for(TSPInstance data : new TSPInstance[]{full, upper, lower}) {
			// The display-data section after the full matrix must not disturb it. The optimum
			// 0-1-2-3-0 costs 3 + 2 + 7 + 4 = 16; 0-2-1-3-0 costs 17 and 0-1-3-2-0 costs 21.
			assertArrayEquals(full.getCostMatrix(), data.getCostMatrix());
			assertTrue(data.isSymmetric());
			assertEquals(16, optimum(data));
		}
	}
}
