package tpp.gautier;

import java.util.Arrays;

import garreza.TSPInstance;

import tpp.TPP;

/**
 * Class contains data (nb of shops, products, matrix of costs for shops and travels 
 * as defined in super class {@link TPP}) for the Multiple Trips problem. 
 * A multiple trip solution is a solution where the client makes many shopping trips.
 * This data class adds a set of departure points and destination points
 * to the description of {@link TPP}.
 *
 */
public class MultipleTripsTPP  extends TPP{
	
	/**
	 * Number of departure points
	 */
	public int NbSrc;
	
	/**
	 * Number of arrival points
	 */
	public int NbDest;
	
	/**
	 * List of ids of the departure points
	 */
	public int[] idSrc;
	
	/**
	 * List of ids of the shops
	 */
	public int[] idMag;
	
	/**
	 * List of ids of the destination points
	 */
	public int[] idDest;
	
	/**
	 * Travel costs between the departure points and all points:
	 * NbSrc x nb_mag
	 */
	protected double[][] travelCostFromSource;
	
	/**
	 * Travel costs between the destination points and all points:
	 * NbDest x nb_mag
	 */
	protected double[][] travelCostToDestination;
	
	/**
	 * Empty constructor
	 */
	public MultipleTripsTPP(){}

	/**
	 * @param nb_mag number of shops
	 * @param nb_prod number of products
	 */
	public MultipleTripsTPP(int nb_mag, int nb_prod){
		super(nb_mag,nb_prod);
	}
		
	/**
	 * 
	 * creates the source and sink points given the number of sources and of sinks. 
	 * Points are given the following ids:
	 * - the source points are the first {@link #NbSrc} points;
	 * - the next are the shops ;
	 * - the last {@link #NbDest} points are the sinks.
	 * 
	 * @param nbSrc number of sources
	 * @param nbDest number of sinks
	 */
	public void createMultipleSourceAndDest(int nbSrc, int nbDest){
		// nb_mag counts every point, sources and sinks included. Example: nb_mag=54, nbSrc=2,
		// nbDest=2 gives sources 0,1, shops 2..51 and sinks 52,53. It needs nb_mag >=
		// nbSrc+nbDest, otherwise idMag gets a negative size.
		NbSrc = nbSrc;
		NbDest = nbDest;
		
		idSrc = new int[nbSrc];
		idMag = new int[nb_mag-nbSrc-nbDest];
		idDest = new int[nbDest];
		
		travelCostFromSource = new double[nbSrc][nb_mag];
		travelCostToDestination = new double[nbDest][nb_mag];

		// multiple start points: the first points
		for(int i=0; i< nbSrc; i++){
			// Any parsed stock on these points is erased, since a source point never sells.
			idSrc[i]=i;
			// start points have no stock:
			for(int j=0; j< nb_prod; j++)
				dispo[i][j]=0;		
		}
		
		for(int i=nbSrc; i< nb_mag-nbDest; i++){
			idMag[i-nbSrc]=i;
		}

		// multiple arrival points: the last points
		for(int i=nb_mag-nbDest; i< nb_mag; i++){
			idDest[i-nb_mag+nbDest]=i;
			// arrival points have no stock:
			for(int j=0; j< nb_prod; j++)
				dispo[i][j]=0;		
		}
		
		// travel costs of the source and destination points
		// are copied into side matrices
		
		for(int i=0;i<nbSrc;i++)
		{
			// The rows keep all nb_mag columns, so they are indexed by point id, not by shop
			// position.
			for(int j=0;j<nb_mag;j++)
				travelCostFromSource[i][j]=travelCost[i][j];
		}
		
		for(int i=0;i<nbDest;i++)
		{
			for(int j=0;j<nb_mag;j++)
				travelCostToDestination[i][j]=travelCost[i+nb_mag-nbDest][j];
		}
	}
	
	public void print(){
		
		System.out.println("NB_SRC : "+NbSrc);
		System.out.println("NB_DEST : "+NbDest);
		System.out.println("NB_SHOP : "+ (nb_mag-NbDest-NbSrc));
		System.out.println("NB_PROD: "+ nb_prod);
		System.out.println("NB_MAGMAX: "+ nb_magmax);
		
		System.out.println("PURCHASES:  "+Arrays.toString(liste_achat));
		System.out.println("DISPONIBILITY:  ");
		for(int i=0;i<nb_mag;i++)
			System.out.println(Arrays.toString(dispo[i]));		
		
		System.out.println("BUYING COSTS:  ");
		for(int i=NbSrc;i<nb_mag - NbDest;i++)
			System.out.println(Arrays.toString(price[i]));		
				
		System.out.println("TRIPS COSTS:  "); // only for the shops
		for(int i=NbSrc;i<nb_mag - NbDest;i++)
			System.out.println(Arrays.toString(travelCost[i]));	
			
		System.out.println("TRIPS COSTS FROM SOURCES   ");
		for(int i=0;i<NbSrc;i++)
			System.out.println(Arrays.toString(travelCostFromSource[i]));		
		
		System.out.println("TRIPS COSTS TO DESTINATION:  ");
		for(int i=0;i<NbDest;i++)
			System.out.println(Arrays.toString(travelCostToDestination[i]));

	}
	
	/**
	 * create a TSP instance with an added src and dest
	 * @param mag ordered list of magasin visited 
	 * @param idSrc source
	 * @param idDest destination
	 * @param exact true if exact costs, false if triangular costs
	 * @return TSP instance
	 */
	public TSPInstance extractTSPWithSourceInstance(int[] mag , int idSrc, int idDest, boolean exact) {
		
		// create the instance
		int nbCities = mag.length+2;
		// Index 0 is the source, 1..mag.length are the shops in order, and the last index is the
		// destination.
		int[] cities = new int[nbCities];
		cities[0] = idSrc;
		cities[nbCities-1] = idDest;
		
		// cities to visit
		System.arraycopy(mag, 0, cities, 1, mag.length);
		
		// compute the new graph with costs
		int[][] mat = new int[nbCities][nbCities];
		mat[0][0]=0;
		for (int j = 1; j < nbCities; j++) {
			mat[0][j] = exact?getSDCost(idSrc,cities[j]):getSDTriangularCost(idSrc,cities[j]);
			mat[j][0] = exact?getSDCost(idSrc,cities[j]):getSDTriangularCost(idSrc,cities[j]);
		}
		mat[nbCities-1][nbCities-1] = 0;
		for (int j = 1; j < nbCities; j++) {
			mat[nbCities-1][j] = exact?getSDCost(idDest,cities[j]):getSDTriangularCost(idDest,cities[j]);
			mat[j][nbCities-1] = exact?getSDCost(idDest,cities[j]):getSDTriangularCost(idDest,cities[j]);
		}
		for (int i = 1; i < nbCities - 1; i++) {
			for (int j = 1; j < nbCities-1; j++) {
				mat[i][j] = exact? getSDCost(cities[i],cities[j]) : getSDTriangularCost(cities[i], cities[j]);
			}
		}
	
		return new TSPInstance(mat);
	}
	
	/**
	 * Used to create an asymmetric graph to compute the ATSP from the MTPPP problem 
	 */
	int inexistingArcValue = 1000000;
	
	/**
	 * Matrix rows and columns hold nbPath sources, then nbPath destinations, then the cities.
	 * Example: 2 paths and 3 cities give a 7x7 matrix with s0,s1 at 0,1, d0,d1 at 2,3 and cities
	 * at 4..6. The 0-cost arcs d_k -> s_(k+1 mod nbPath), here d0->s1 and d1->s0, chain the paths
	 * into a single tour.
	 */
	public TSPInstance extractTSPFromMultiTSPP(int[] mag , int[] idSrc, int[] idDest) {
		// The assert only runs when assertions are enabled, and idSrc and idDest must pair up one
		// to one.
		assert(idSrc.length==idDest.length);
		int nbPath = idSrc.length;		
		int nbCities = mag.length;		
		int[] cities = new int[nbCities];
		
		// cities to visit
		System.arraycopy(mag, 0, cities, 0, mag.length);		
		
		// compute the new graph with costs
		int[][] mat = new int[nbPath*2+nbCities][nbPath*2+nbCities];
 				
		// lines: nbPath source lines
		for (int i = 0; i < nbPath; i++) {
			for (int j = 0; j < nbPath; j++) {
				if(i==j)
					mat[i][j]=0;
				else
					mat[i][j]=inexistingArcValue;
			}
			for (int j = nbPath; j < 2*nbPath; j++) 
			{
				// A direct source-to-destination arc lets a path visit no city at all.
				mat[i][j]=getSDCost(idSrc[i],idDest[j-nbPath]);
			}			
			for (int j = 2*nbPath; j < mat.length; j++) 
			{
				mat[i][j]=getSDCost(idSrc[i],cities[j-2*nbPath]);
			}			
		}
		// lines: nbPath dest lines, all inexisting arcs
		for (int i = nbPath; i < 2*nbPath; i++) 
		{
			// except dest to source of the next path
			for (int j = 0; j < nbPath; j++) 
				if(j==(i+1)%nbPath)
					mat[i][j] = 0;
				else
					mat[i][j] = inexistingArcValue; // no arc d_i -> s_j unless s_j starts the next path
			for (int j = nbPath; j < 2*nbPath; j++) 
				if(i==j)
					mat[i][j] = 0;
				else
					mat[i][j] = inexistingArcValue;
			for (int j = 2*nbPath; j < mat.length; j++) 
				mat[i][j] = inexistingArcValue; // no travel from dest to city
		}
		
		// lines: cities
		for (int i = 2*nbPath; i < mat.length; i++) {
			
			// no travel from city to source
			for (int j = 0; j < nbPath; j++) {
				mat[i][j] = inexistingArcValue;
			}
			// costs of travels between city and dest
			for (int j = nbPath; j < 2*nbPath; j++) {
				mat[i][j] = getSDCost(cities[i-2*nbPath],idDest[j-nbPath]);
			}
			
			// among cities
			for (int j = 2*nbPath; j < mat.length; j++) {
				mat[i][j] = getSDCost(cities[i-2*nbPath],cities[j-2*nbPath]);
			}
					
		}	
		return new TSPInstance(mat);
	}
	
	
	/**
	 * availability of the products in the shops
	 */
	public int[][] getDispo() {
		return dispo;
	}
	
	/**
	 * sets the availability of product j in shop i
	 */
	public void setDispo(int i, int j, int dispo_) {
		this.dispo[i][j] = dispo_;
	}

	/**
	 * @param indiceSrc 0based index (line)
	 * @param indiceMag 0based index (columns)
	 * @return travel cost from source
	 */
	public double getTravelCostFromSource(int indiceSrc, int indiceMag) {
		// indiceMag is a point id in 0..nb_mag-1, because the columns were copied whole from
		// travelCost.
		return travelCostFromSource[indiceSrc][indiceMag];
	}
	
	public double getTravelCostToDestination(int indiceDest, int indiceMag) {
		return travelCostToDestination[indiceDest][indiceMag];
	}

	public void setTravelCostFromSources(double[][] travelCostFromSource) {
		this.travelCostFromSource = travelCostFromSource;
	}

	public void setTravelCostToDestinations(double[][] travelCostToDestination) {
		this.travelCostToDestination = travelCostToDestination;
	}
	
}
