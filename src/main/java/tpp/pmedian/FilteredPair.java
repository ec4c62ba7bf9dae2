package tpp.pmedian;

/**
 * Stores a (mag, prod) pair, used by the Lagrangian relaxation
 * and shared with reduced cost filtering.
 */
public class FilteredPair {
	protected int magIx;
	protected int prodIdx;
	/**
	 * The constructor takes the market index first, then the product index.
	 */
	public FilteredPair(int mag,int produit){
		magIx = mag;
		prodIdx = produit;
	}
	
	public int getMag(){
		return magIx;
	}
	
	public int getProduit(){
		return prodIdx;
	}
}
