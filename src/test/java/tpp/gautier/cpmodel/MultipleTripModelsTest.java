/*
 * Runs the three multiple-trip purchase models, and the DP for one trip's path, on a small
 * hand-solved instance and on variants made by string replacement. The tests compare best value,
 * trips, delivered amounts and printed lines. parser writes the text to a temporary file; start
 * sets 2 trips of at most 5 visits, the print level and a time limit, then runs start with
 * standard output captured by run. Each test creates the 2 sources and 2 destinations before
 * building its model. The delivery tests set delivery costs, and offers, in the same order Main
 * does.
 */
package tpp.gautier.cpmodel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import tpp.gautier.Main;
import tpp.gautier.MultipleTripsTPP;
import tpp.gautier.MultipleTripsTPPWithDc;
import tpp.gautier.MultipleTripsTPPWithDcAndPref;
import tpp.gautier.garreza.TSPwithSourceAndDestinationDynSolver;
import tpp.gautier.tools.ParseurLaporteMultipleTrip;

/**
 * The three multiple-trip models as tpp.gautier.Main runs them (Laporte parser, 2 sources, 2
 * destinations, 2 trips of at most 5 shops), on an instance solved by hand.
 */
public class MultipleTripModelsTest {

	/**
	 * Points 0 (0,0) and 1 (0,20) are the sources, 4 (10,0) and 5 (10,20) the destinations of
	 * trips 0 and 1; empty trips cost 10 each. Shop 2 (5,4) sells product 1 at 3; shop 3 (4,23)
	 * sells product 1 at 7 and product 2 at 5. Trip 0 through shop 2 costs 6 + 6, trip 1 through
	 * shop 3 costs 5 + 6; any other placement costs more than 30.
	 */
	static final String TINY = String.join("\n", "DIMENSION : 7", "DEMAND_SECTION :", "2", "1 1", "2 1",
			"NODE_COORD_SECTION", "1 0 10", "2 0 0", "3 0 20", "4 5 4", "5 4 23", "6 10 0", "7 10 20",
			"OFFER_SECTION :", "1 0", "2 0", "3 0", "4 1 1 3 10", "5 2 1 7 10 2 5 10", "6 0", "7 0", "");

	/**
	 * Every test goes through a fresh file, so replacements made by one test never reach another.
	 */
	static ParseurLaporteMultipleTrip parser() throws IOException {
		return parser(TINY);
	}

	static ParseurLaporteMultipleTrip parser(String text) throws IOException {
		Path f = Files.createTempFile("tinyMT", ".tpp");
		Files.writeString(f, text);
		// The parser is returned before it reads the file, so the file must outlive this method;
		// it is deleted when the JVM exits.
		f.toFile().deleteOnExit();
		return new ParseurLaporteMultipleTrip(f.toString(), 0);
	}

	/** Runs the model's start() and gives what it printed. */
	static String start(MultipleTripModel m) {
		// The setters run before start so the search sees 2 trips, a 5-visit limit and a 5-second
		// limit.
		return run(() -> {
			m.setNbTrip(2);
			m.setNbMaxVisitByTrip(5);
			m.setPrintSolutionLevel(3);
			m.setTimelimitInS(5);
			m.start();
		});
	}

	/** Runs the given code and gives what it printed. */
	public static String run(Runnable code) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush pushes each printed line into the buffer, so toString sees all of it.
		System.setOut(new PrintStream(buf, true));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void multipleTripModelVisitsBothShops() throws IOException {
		// Without delivery both shops pay: 3 + 5 for the products, 12 + 11 for the trips (31),
		// against 7 + 5 + 10 + 11 = 33 with shop 3 alone.
		MultipleTripsTPP data = parser().parseMTpp();
		// Two sources and two destinations must exist before the model is built; the extraction
		// and printed trips below use their indices.
		data.createMultipleSourceAndDest(2, 2);
		MultipleTripModel m = new MultipleTripModel(data);
		String out = start(m);

		assertFalse(m.getSolver().isEncounteredLimit());
		// The trip legs of about 6.4 count as 6, and (4,23) to (10,20), about 6.7, also counts as
		// 6, so distances drop their fractions.
		assertEquals(31, m.getBestValue());
		assertArrayEquals(new int[] { 2 }, m.extractTSPSolution(0));
		assertArrayEquals(new int[] { 3 }, m.extractTSPSolution(1));
		assertTrue(out.contains("Total cost: 31(Trip cost : 23, Buying cost : 8)"), out);
		// The printed path gives each leg's cost between the source, the shop and the destination.
		assertTrue(out.contains("Start :0->(6)->2->(6)->End : 4."), out);
		assertTrue(out.contains("Start :1->(5)->3->(6)->End : 5."), out);
	}

	@Test
	public void deliveryModelDeliversWhatItDoesNotFetch() throws IOException {
		// Only points 0 to 2 deliver (free of charge): product 1 comes from shop 2 by delivery,
		// product 2 needs a visit to shop 3. 3 + 5 + 10 + 11 = 29.
		MultipleTripsTPPWithDc data = parser().parseMTppWithDc();
		data.createMultipleSourceAndDest(2, 2);
		// With 3 as the first argument only points 0 to 2 deliver, so shop 3 must be visited for
		// product 2.
		data.setDeliveryCosts(3, Main.getNbVisitableShop());
		MultipleTripWithDcModel m = new MultipleTripWithDcModel(data);
		String out = start(m);

		assertFalse(m.getSolver().isEncounteredLimit());
		assertEquals(29, m.getBestValue());
		// both searches (minimize, then launch) print the optimum
		String total = "Total cost: 29(Trip cost : 21, Delivery cost: 0, Buying cost : 8)";
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts every occurrence, including one at the very end.
		assertEquals(2, out.split(java.util.regex.Pattern.quote(total), -1).length - 1, out);
		assertTrue(out.contains("Start :0->(10)->End : 4."), out);
		assertTrue(out.contains("Start :1->(5)->3->(6)->End : 5."), out);
		assertTrue(out.contains("le magasin 2 livre"), out);
	}

	@Test
	public void offerModelBuysEverythingOnline() throws IOException {
		// As in Main: every point delivers for free, so both cheapest offers are delivered and
		// the trips stay empty: 3 + 5 + 10 + 10 = 28.
		MultipleTripsTPPWithDcAndPref data = parser().parseMTppWithDcAndPref();
		data.createMultipleSourceAndDest(2, 2);
		// Here every point delivers, as in Main, so no trip needs a shop.
		data.setDeliveryCosts(Main.getNbOnlineShop(), Main.getNbVisitableShop());
		// Offers are built after delivery costs, in the same order Main uses.
		data.setOffers();
		MultipleTripWithDcAndPrefModel m = new MultipleTripWithDcAndPrefModel(data);
		m.setPourcentageRespectOfPrefs(Main.getRespectpref());
		String out = start(m);

		assertFalse(m.getSolver().isEncounteredLimit());
		assertEquals(28, m.getBestValue());
		assertTrue(out.contains("Total cost: 28(Trip cost : 20, Delivery cost: 0, Buying cost : 8)"), out);
		assertTrue(out.contains("product 0 is bought online in shop 2au prix de 3"), out);
		assertTrue(out.contains("product 1 is bought online in shop 3au prix de 5"), out);
	}

	@Test
	public void readsEdgeWeightsBeforeTheDemands() throws IOException {
		Path f = Files.createTempFile("weightsMT", ".tpp");
		Files.writeString(f, String.join("\n", "DIMENSION : 3", "EDGE_WEIGHT_SECTION", "4 7", "3", "",
				"DEMAND_SECTION :", "1", "1 1", "OFFER_SECTION :", "1 0", "2 1 1 5 10", "3 1 1 6 10", ""));
		MultipleTripsTPP data = new ParseurLaporteMultipleTrip(f.toString(), 0).parseMTpp();
		Files.delete(f);

		// The matrix is read as rows above the diagonal: home to points 1 and 2 costs 4 and 7, and
		// 3 between them. Shop indices start after home, so shop 1 to shop 0 is 3. The section
		// comes before the demands, which is the order under test.
		assertEquals(4, data.getSDCostFromHome(0));
		assertEquals(7, data.getSDCostToHome(1));
		assertEquals(3, data.getSDCost(1, 0));
	}

	@Test
	public void emptyTripPathGoesFromSourceToDestination() throws IOException {
		// Trip 0 with no shop runs from source 0 (0,0) straight to its destination 4 (10,0).
		MultipleTripsTPP data = parser().parseMTpp();
		data.createMultipleSourceAndDest(2, 2);
		// An empty shop array leaves the path as source 0 straight to destination 4: (0,0) to
		// (10,0), which is 10.
		TSPwithSourceAndDestinationDynSolver dp = new TSPwithSourceAndDestinationDynSolver(
				data.extractTSPWithSourceInstance(new int[0], 0, 4, true));
		dp.progDynSolverForShortestPath();
		assertEquals(10, dp.extractOptValue());
	}

	/**
	 * The price field becomes x, so parsing fails partway through the offers.
	 */
	@Test
	public void malformedFileGivesNoInstance() throws IOException {
		// A price that is not a number stops the parse, which must not hand back a half-read instance.
		assertNull(parser(TINY.replace("4 1 1 3 10", "4 1 1 x 10")).parseMTpp());
	}

	@Test
	public void offerModelBuysNothingOnlineFromAShopThatDoesNotDeliver() throws IOException {
		// Shop 3 gives product 2 away but does not deliver (only points 0 to 2 do): it must be
		// visited, 3 + 0 + 10 + 11 = 24.
		MultipleTripsTPPWithDcAndPref data = parser(TINY.replace("2 5 10", "2 0 10")).parseMTppWithDcAndPref();
		// With a price of 0 for product 2 at a shop that does not deliver, the cheapest plan is
		// delivery from shop 2 at 3, an empty trip 0 at 10, and trip 1 through shop 3 at 11: 24.
		data.createMultipleSourceAndDest(2, 2);
		data.setDeliveryCosts(3, Main.getNbVisitableShop());
		data.setOffers();
		MultipleTripWithDcAndPrefModel m = new MultipleTripWithDcAndPrefModel(data);
		m.setPourcentageRespectOfPrefs(Main.getRespectpref());
		start(m);

		assertEquals(24, m.getBestValue());
	}

	@Test
	public void offerModelDeliversPriceTimesQuantity() throws IOException {
		// Two units of product 1 come online from shop 2 at 3 each: shop 2 delivers an amount of 6.
		MultipleTripsTPPWithDcAndPref data = parser(TINY.replace("\n1 1\n", "\n1 2\n")).parseMTppWithDcAndPref();
		// The demand for product 1 becomes 2 units. With delivery everywhere the total is 6 + 5 +
		// 10 + 10 = 31.
		data.createMultipleSourceAndDest(2, 2);
		data.setDeliveryCosts(Main.getNbOnlineShop(), Main.getNbVisitableShop());
		data.setOffers();
		MultipleTripWithDcAndPrefModel m = new MultipleTripWithDcAndPrefModel(data);
		m.setPourcentageRespectOfPrefs(Main.getRespectpref());
		start(m);

		assertEquals(31, m.getBestValue());
		// Dei[2] holds the amount shop 2 delivers: 2 units at 3 each.
		assertEquals(6, m.getSolver().getVar(m.Dei[2]).getVal());
	}
}
