/*
 * Runs the forward DP with filtering on small random instances and replays the returned tour leg
 * by leg. The replay stops at the last city, so comparing it with getTime shows that the reported
 * time includes the trip back to the depot.
 */
package altelio.dp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import altelio.TSPTWInstance;
import altelio.TSPTWSolution;

/**
 * As the main of ForwardTspTwPdyn: the DP on random instances; the tour it returns ends with the
 * trip back to the depot.
 */
public class ForwardTspTwPdynTest {

	private static TSPTWSolution solve(TSPTWInstance data) {
		ForwardTspTwPdyn dp = new ForwardTspTwPdyn(data, "FDP");
		// Filtering is on in both tests, and solve fails at once if the DP reports no tour.
		dp.setActivateFiltering(true);
		dp.solve();
		assertTrue(dp.isFeasible());
		return dp.getSol();
	}

	/** When the tour leaves its last city, walked leg by leg as TSPTWSolution does. */
	private static int leavesLastCity(TSPTWInstance data, TSPTWSolution sol) {
		// The walk starts when the depot's window opens, plus its service time.
		int t = data.getA(0) + data.getServiceTime(0);
		for (int pos = 1; pos < data.getNbCities(); pos++) {
			int c = sol.getCityAt(pos);
			// Arrival is the later of the window opening and the departure plus travel time, then
			// service is added. For example, leaving at 10 with a travel time of 5 into a window
			// opening at 20 gives a start of 20.
			t = Math.max(data.getA(c), t + data.getTime(sol.getCityAt(pos - 1), c)) + data.getServiceTime(c);
		}
		return t;
	}

	/** Every drawn time is at least 1, so the trip back takes some time. */
	@Test
	public void theTripBackTakesTime() {
		TSPTWInstance data = new TSPTWInstance(4);
		data.genereateRandom(0);
		TSPTWSolution sol = solve(data);
		assertTrue(sol.getTime() > leavesLastCity(data, sol));
	}

	/** Times equal distances, so the trip back from the last city takes its distance to 0. */
	@Test
	public void theTripBackTakesTheDistanceBack() {
		TSPTWInstance data = new TSPTWInstance(4);
		data.genereateRandomSameTimeDist(0, false);
		TSPTWSolution sol = solve(data);
		int last = sol.getCityAt(3);
		// The two directions differ on this instance, so charging dist(0, last) instead of
		// dist(last, 0) would change the total and be caught.
		assertNotEquals(data.getDist(0, last), data.getDist(last, 0));
		assertEquals(leavesLastCity(data, sol) + data.getDist(last, 0), sol.getTime());
	}
}
