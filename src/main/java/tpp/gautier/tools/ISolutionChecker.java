package tpp.gautier.tools;

import choco.kernel.model.variables.integer.IntegerVariable;

/**
 * Implementations compare the values of solved variables with the instance data and answer false
 * on a mismatch. The arrays are indexed by product.
 */
public interface ISolutionChecker {

	/**
	 * Check if a TPP solution can be constructed with the disponibility to get every product from the shop.
	 * @param shopOrderVariable the array of variable used to decide the shop order
	 * @return true if a TPP solution could be build with theses disponibilities false else.
	 */
	public boolean checkDisponibility(IntegerVariable[] shopOrderVariable);
	
	/**
	 * Check if the traveling cost is good regarding the solution of a single trip
	 * and the TPP instance
	 * @param idTrip the trip index
	 * @param orderedShop the shops visited during the trip, in order
	 * @param travelingCost the traveling cost variable
	 * @return true if the traveling cost is consistent false else.
	 */
	public boolean checkTravelingCost(int idTrip,int[] orderedShop, IntegerVariable travelingCost);

	/**
	 * assert that the buying cost is consistent with the disponibility of product
	 * @param shopOrderVariable
	 * @param buyingCostVariable
	 * @return true if it is consistent false else.
	 */
	public boolean checkBuyingCost(IntegerVariable[] shopOrderVariable,IntegerVariable[] buyingCostVariable);

}
