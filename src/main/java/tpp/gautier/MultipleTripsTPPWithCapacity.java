/*
 * Extends the multiple-trip data with one weight per product; setWeights gives every product the
 * same weight.
 */
package tpp.gautier;

public class MultipleTripsTPPWithCapacity extends MultipleTripsTPP{

	protected double[] weight;
	
	/**
	 * idProd is a product index, matching the range 0 to nb_prod-1 that setWeights fills.
	 */
	public double getWeight(int idProd) {
		return this.weight[idProd];
	}

	public void setWeights(double productWeight) {
		for (int i = 0; i < this.nb_prod; i++) {
			this.weight[i] = productWeight;
		}
	}
}
