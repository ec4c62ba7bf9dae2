package tpp.gautier.garreza;

import java.util.ArrayList;
import java.util.Collections;

import garreza.TSPInstance;
import garreza.dp.CombinationsIterator;
import garreza.dp.TspPdynSolver;

/**
 * Dynamic programming over subsets of shops: bit 0 of a set is shop 0, the source, and the last
 * shop is the destination. C[S][j] is the shortest path from shop 0 through exactly the shops of
 * S, ending at j.
 */
public class TSPwithSourceAndDestinationDynSolver extends TspPdynSolver {

	/**
	 * Allows to keep the penultimate shop that compose the shortest path to the pair (S,j)
	 * In other words, allows to determine s in the formula: 
	            		optimal path(S-{j}) + dist[s][j]
	 */
	protected Integer[][] penultimateShopInOptimalPath;
	
	public TSPwithSourceAndDestinationDynSolver(TSPInstance tSPInstWithSrc) {
		super(tSPInstWithSrc);

	}
	
	private void initForShortestPath(){
		// Both tables hold 2^n rows of n entries, so memory doubles with each added shop.
		C=new int[(int)Math.pow(2,data.getNbCities())][data.getNbCities()];
		// Base case: the set holding only shop 0 and ending there costs nothing.
		C[1][0]=0;
		
		penultimateShopInOptimalPath=new Integer[(int)Math.pow(2,data.getNbCities())][data.getNbCities()];
		  	
		penultimateShopInOptimalPath[1][0]=0;
	}
	
	
	/**
	 * Compute the shortest paths (by dynamic programming) from shop 0 to all other shops.
	 */
	public void  progDynSolverForShortestPath (){
		initForShortestPath();
		for (int s=1;s<data.getNbCities();s++){
			int[] set=new int[s+1];
			
			CombinationsIterator it=new CombinationsIterator(data.getNbCities()-1,s) ;
			
			while (it.hasNext()){
				int S=(int)it.nextSet();
				 // Shifting left and setting bit 0 keeps shop 0 in every set. For example, a
				 // chosen set 0b101 becomes 0b1011, which is shops 0, 1 and 3.
				 S= (S<<1)+1;
				 setSetWithBits(S,set);
				 
				 // Once other shops are in S, a path may not end back at shop 0.
				 C[S][0]=data.getUb();
				 
				 for (int i=1;i<set.length;i++){
	     		 	int j=set[i];
	     		 	
	     		 	C[S][j]=data.getUb();
	     		 	for (int k=0;k<set.length;k++){
	     		 		int j2=set[k];
	     		 		if (j2!=j){
	     		 				
	     		 				// Removing j's bit gives a set with one shop fewer, which was
	     		 				// filled on the previous pass because s only grows.
	     		 				int newdist=C[S-(1<<(j))][j2]+data.getDist(j2, j);
	     		 				
	     		 				if (newdist<C[S][j]) {
	     		 						C[S][j]=newdist;
	     		 				
	     		 				  		// This predecessor is what getShortestPath follows back.
	     		 				  		penultimateShopInOptimalPath[S][j]=j2;
	     		 				}
	     		 		}
	     		 	}
	     		 	
	     	
				 }
			}
		}
	}
	
	@Override
	public int extractOptValue(){
		int fullSet=fullSet();
		//the last city is used as the destination
		return C[fullSet][data.getNbCities()-1]; 
	}
	
	/**
	 * Rebuild the shortest path from shop 0 to the last shop.
	 * @return the ordered list of visited shops
	 */
	public ArrayList<Integer> getShortestPath(){
			ArrayList<Integer> _ShortestPath=new ArrayList<Integer>();
			
			//la derniere ville visitee est celle ou on arrive.
			int i=data.getNbCities()-1;
			_ShortestPath.add(i);
			int k=fullSet();
			// The walk stops when the predecessor is shop 0, so the path is rebuilt from
			// destination back to source.
			while (penultimateShopInOptimalPath[k][i]!=0){
					_ShortestPath.add(penultimateShopInOptimalPath[k][i]);
					int tmp=i;
				   i=penultimateShopInOptimalPath[k][i];
				   // Drop the bit of the shop just left, so the next lookup uses the set without
				   // it.
				   k=k-(1<<(tmp)); //on est pret pour la prochaine boucle
				
			}
			//ici on a i==0
			_ShortestPath.add(0);
			// The list was built destination-first, so it is reversed to start at shop 0.
			Collections.reverse(_ShortestPath);
			return _ShortestPath;
	}
	

}
