package tpp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;

import garreza.TSPInstance;

import tpp.spanningtree.Edge;
import tpp.spanningtree.EdgeComparator;
import tpp.tools.algo.BipartiteSet;

public class TPP {
	
	/**
	 * Limit on nb_mag for building sortedInsertionCost, whose size grows with the cube of the shop
	 * count.
	 */
	public static final int MAX_SIZE_FOR_BESTINSERTION = 300;
	
	// numbers of shops
	protected int nb_mag;
	
	// numbers of products
	protected int nb_prod;
	
	// max number of shops
	protected int nb_magmax;
	
	// quantity of each product to buy
	protected int[] liste_achat;
	
	// product / shop availability:
	// dispo(i,j) = 1 iff product j is available at shop i
	// dispo(i,j) = 0 otherwise
	protected int[][] dispo;
	
	// for each shop i, retrieve all products available at i
	// should not be updated throughout the computation process
	protected BitSet[] dispoInShop;
	
	// Same info as above but stored as a BipartiteSet
	// should not be updated throughout the computation process
	protected BipartiteSet[] productsInShop;

	// price of product j available at shop i 
	protected double[][] price;
	
	// Same as above, with scalefactor and multiplied by the quantity
	// should not be updated throughout the computation process
	protected int[][] priceQte;
	
	// travelCost[i][j] = travel cost from i to j (i != j)
	protected double[][] travelCost;	      
	
	// travelCostFromHome[i] = travel cost from home to shop i      
	protected double[] travelCostFromHome;
	
	// travelCostToHome[i] = travel cost from shop i to home      
	protected double[] travelCostToHome;
		
	// Same as travelCost, using triangular inequality
	// should not be updated throughout the computation process
	protected double[][] triangularTravelCost;

	// Same as travelCostToHome, using triangular inequality
	// should not be updated throughout the computation process
	protected double[] triangularCostToHome;
		
	// Same as travelCostFromHome, using triangular inequality
	// should not be updated throughout the computation process
	protected double[] triangularCostFromHome;
	
	// Scale factor: the whole instance can be scaled to get only
	// integral values on each edge.
	// Not changed since the instance is not updated.
	protected int scaleFactor;

	// For each pair of shops (i,j) and for each shop k, retrieves
	// the cost to insert k between i and j on the trip.
	protected int [][][] insertionCost;

	// insertionCostFromHome[i][k] retrieves the cost to insert k
	// between home and i.
	protected int [][] insertionCostFromHome;
	
	// insertionCostToHome[i][k] retrieves the cost to insert k
	// between i and home.
	protected int [][] insertionCostToHome;

	// For all shops, retrieves the edges sorted in increasing order
	// of insertion cost. Enables to retireve the cheapest insertion
	// in constant time for a given shops.
	// Requires O(n³) memory...
	// CARE : this is precomputed IF AND ONLY IF (nb_mag <= MAX_SIZE_FOR_BESTINSERTION)
	protected Edge[][] sortedInsertionCost;

	public TPP () {
	}
	
	public TPP(int nb_mag, int nb_prod) {
		this.nb_mag = nb_mag;
		this.nb_prod = nb_prod;
	}

	public void setNb_magmax(int nb_magmax) {
		this.nb_magmax = nb_magmax;
	}

	public void setNb_mag(int nb_mag) {
		this.nb_mag = nb_mag;
	}

	public void setNb_prod(int nb_prod) {
		this.nb_prod = nb_prod;
	}

	public void setDispo(int[][] dispo) {
		this.dispo = dispo;
	}

	public void setPrice(double[][] price) {
		this.price = price;
	}

	public void setTravelCost(double[][] travelCost) {
		this.travelCost = travelCost;
	}

	public void setTravelCostFromHome(double[] travelCostFromHome) {
		this.travelCostFromHome = travelCostFromHome;
	}
	
	public void setTravelCostToHome(double[] travelCostToHome) {
		this.travelCostToHome = travelCostToHome;
	}

	public void setListe_achat(int[] liste_achat) {
		this.liste_achat = liste_achat;
	}
	
	/**
	 * Order matters: the scale factor must be set before prices and costs are scaled, and the
	 * triangular tables must exist before insertion costs are derived from them.
	 */
	public void init(){
		this.dispoInShop = new BitSet[nb_mag];
		priceQte = new int[nb_mag][nb_prod];
		this.productsInShop = new BipartiteSet[nb_mag];
		for (int i = 0; i < nb_mag; i++) {
			this.dispoInShop[i] = new BitSet(nb_mag);
			this.productsInShop[i] = new BipartiteSet(nb_prod);
			this.productsInShop[i].clear();
			for(int j = 0; j < nb_prod; j++){
				if(this.isDispo(j,i)){
					this.dispoInShop[i].set(j);
					this.productsInShop[i].add(j);
				}
			}
			
		}
		this.computeScaleFactor();
		this.precomputePrices();
		this.checkAnFixTriangularInequality();
		this.precomputeInsertionCost();
	}
	
	/**
	 * Node 0 is home and shop j is node j+1; each pair gets the cheaper of its two directions, so
	 * the instance is symmetric.
	 */
	public TSPInstance getSymetricTSPData(){
		TSPInstance tspdata = new TSPInstance(nb_mag+1);
		
		// From/To HOME
		for (int j = 0; j < nb_mag; j++) {
			int mincost = Math.min(getSDTriangularCostFromHome(j), 
					               getSDTriangularCostToHome(j));
			tspdata.setDistance(0, j+1, mincost);
			tspdata.setDistance(j+1, 0, mincost);
		}
		
		// between TOWNS
		for (int i = 0; i < nb_mag; i++) {
			for(int j = 0; j < nb_mag; j++) {
				int mincost = Math.min(getSDTriangularCost(i,j), getSDTriangularCost(j, i));
			    tspdata.setDistance(i+1, j+1, mincost);
			    tspdata.setDistance(j+1, i+1, mincost);
			}
		}
		return tspdata;
	}
	
	/**
	 * priceQte holds the scaled cost of buying the whole required quantity of product j at shop i.
	 */
	public void precomputePrices(){
		for (int i = 0; i < nb_mag; i++) {
			for(int j = 0; j< nb_prod; j++){
				priceQte[i][j] = (int) Math.round(price[i][j] * scaleFactor) * getQuantityOfProd(j);
			}	
		}
	}
	
	/**
	 * Builds copies of the travel costs in which a detour found through another shop or through
	 * home replaces a dearer direct cost. The raw tables stay untouched, so callers with
	 * exact=true still get the original costs.
	 */
	public void checkAnFixTriangularInequality(){
		triangularTravelCost = new double[nb_mag][nb_mag];
		triangularCostFromHome = new double[nb_mag];
		triangularCostToHome = new double[nb_mag];
		// we copy the table, because we might change it
		System.arraycopy(travelCostFromHome,0, triangularCostFromHome,0, nb_mag);
		System.arraycopy(travelCostToHome,0, triangularCostToHome,0, nb_mag);
		for (int i = 0; i < nb_mag; i++){
			System.arraycopy(travelCost[i],0, triangularTravelCost[i],0, nb_mag);
		}
		boolean shorcutfound = true;
		// Repeats full passes until one finds no shortcut; strict comparisons mean equal-cost
		// detours never trigger another pass.
		while(shorcutfound){
			shorcutfound=false;
			for (int i = 0; i < nb_mag; i++) {
				for(int j = 0; j < nb_mag; j++) {
					if(i != j){
						for (int k = 0; k< nb_mag; k++) {
							if(i != k && j!=k){
								int iTOj = getSDTriangularCost(i,j);
								int jTOk = getSDTriangularCost(j,k);
								int iTOk = getSDTriangularCost(i,k);
								if(iTOk > iTOj + jTOk){
									this.triangularTravelCost[i][k] = (double) (iTOj + jTOk) / scaleFactor;
									shorcutfound =true;
								}
								int iTOhome = getSDTriangularCostToHome(i);
								int homeTOk = getSDTriangularCostFromHome(k);
								iTOk = getSDTriangularCost(i, k);
								if(iTOk > iTOhome + homeTOk){
									this.triangularTravelCost[i][k] = (double) (iTOhome + homeTOk) / scaleFactor;
									shorcutfound =true;
								}
							}
						}
						int hTOi = getSDTriangularCostFromHome(i);
						int hTOj = getSDTriangularCostFromHome(j);
						int iTOj = getSDTriangularCost(i, j);
						
						if(hTOj > hTOi + iTOj){
							this.triangularCostFromHome[j] = (double) (hTOi + iTOj) / scaleFactor;
							shorcutfound =true;
						}
						
						int iTOh = getSDTriangularCostToHome(i);
						int jTOh = getSDTriangularCostToHome(j);
						int jTOi = getSDTriangularCost(j, i);
						
						if(jTOh > jTOi + iTOh){
							this.triangularCostToHome[j] = (double) (jTOi + iTOh) / scaleFactor;
							shorcutfound =true;
						}
					}
				}	
			}
		}		
	}
	
	public int getNbMag() {
		return nb_mag;
	}

	public int getNbProd() {
		return nb_prod;
	}
	
	public int getNb_magmax() {
		return nb_magmax;
	}
	
	/**
	 * Counts the products available at mag, as filled by init.
	 */
	public final int nbProdDispo(int mag){
		return productsInShop[mag].size();
	}

	public final BitSet getDispo(int mag){
		return dispoInShop[mag];
	}

	public final BipartiteSet getProductsInShop(int mag){
		return productsInShop[mag];
	}
	
	/**
	 * Arguments come as (prod, mag) while dispo is indexed [mag][prod]; only the value 1 counts as
	 * available.
	 */
	public final boolean isDispo(int prod, int mag){
		assert(prod < nb_prod);
		assert(mag < nb_mag);
		return dispo[mag][prod] == 1;
	}
	
	public final int getSDCostFromHome(int mag1){
		assert(mag1 < nb_mag);
		return (int) Math.round(travelCostFromHome[mag1] * scaleFactor); 
	}
	
	public final int getSDCostToHome(int mag1){
		assert(mag1 < nb_mag);
		return (int) Math.round(travelCostToHome[mag1] * scaleFactor); 
	}
	
	public final int getSDCost(int mag1, int mag2){
		assert(mag2 < nb_mag);
		assert(mag1 < nb_mag);
		return (int) Math.round(travelCost[mag1][mag2] * scaleFactor); 
	}
	
	public final int getSBPrice(int prod, int mag){
		assert(prod < nb_prod);
		assert(mag < nb_mag);
		return (int) Math.round(price[mag][prod] * scaleFactor); 
	}
	
	public final int getSBPriceTimesQte(int prod, int mag){
		assert(prod < nb_prod);
		assert(mag < nb_mag);
		return priceQte[mag][prod]; 
	}
	
	public final int getQuantityOfProd(int prod){
		assert(prod < nb_prod);
		return liste_achat[prod];
	}

	/**
	 * Reads the tables built by checkAnFixTriangularInequality, so init must have run first.
	 */
	public final int getSDTriangularCost(int mag1, int mag2){
		assert(mag2 < nb_mag);
		assert(mag1 < nb_mag);
		return (int) Math.round(triangularTravelCost[mag1][mag2] * scaleFactor); 
	}
	
	public final int getSDTriangularCostFromHome(int mag1){
		assert(mag1 < nb_mag);
		return (int) Math.round(triangularCostFromHome[mag1] * scaleFactor); 
	}
	
	public final int getSDTriangularCostToHome(int mag1){
		assert(mag1 < nb_mag);
		return (int) Math.round(triangularCostToHome[mag1] * scaleFactor); 
	}
	
	/**
	 * scaleFactor first holds the largest count of decimal digits found, then becomes 10 to that
	 * power, e.g. 2.5 and 1.25 give 2 digits and a factor of 100. Values such as 3.0 add no
	 * digits. Digits are given up, and the costs rounded, while the dearest solution (each product
	 * at its dearest price, nb_mag+1 trips at the dearest travel cost) would not fit in an int
	 * once scaled.
	 */
	public void computeScaleFactor(){
		scaleFactor = 0;
		countOnDoubleMat(price);
		countOnDoubleMat(travelCost);
		countOnDoubleMat(convertTableInMat(travelCostFromHome));
		countOnDoubleMat(convertTableInMat(travelCostToHome));
		double dearestTrip = 0;
		double dearestSolution = 0;
		for (int i = 0; i < nb_mag; i++) {
			dearestTrip = Math.max(dearestTrip, Math.max(travelCostFromHome[i], travelCostToHome[i]));
			for (int j = 0; j < nb_mag; j++) dearestTrip = Math.max(dearestTrip, travelCost[i][j]);
		}
		for (int j = 0; j < nb_prod; j++) {
			double dearestPrice = 0;
			for (int i = 0; i < nb_mag; i++) dearestPrice = Math.max(dearestPrice, price[i][j]);
			dearestSolution += dearestPrice * getQuantityOfProd(j);
		}
		dearestSolution += (nb_mag + 1) * dearestTrip;
		while (scaleFactor > 0 && dearestSolution * Math.pow(10, scaleFactor) > Integer.MAX_VALUE)
			scaleFactor--;
		scaleFactor = (int) Math.pow(10, scaleFactor);
	}

	/**
	 * Raises scaleFactor to the longest fractional part found in mat; it never lowers it.
	 */
	public void countOnDoubleMat(double[][] mat) {
		for(int i=0; i<mat.length; i++){	
			for(int j=0; j<mat[i].length; j++){				
				double pij = mat[i][j];
				int nbdAfterDot = 0;
				String[] splitt = Double.toString(pij).split("\\.");
				if(splitt.length > 0){
					double afterd = Double.parseDouble(splitt[1]);
					if(afterd > 0){
						nbdAfterDot = splitt[1].length();
					}
				}
				if(scaleFactor < nbdAfterDot){
					scaleFactor = nbdAfterDot;
				}
			}	
		}
	}

	/**
	 * Wraps the array as a one-row matrix without copying it.
	 */
	public static double[][] convertTableInMat(double[] table) {
		double[][] mat = new double[1][];
		mat[0] = table;
		return mat;
	}
	
	public void printTPP(){
		System.out.println("NB_MAG : " +nb_mag);
		System.out.println("NB_PROD: " +nb_prod);
		System.out.println("NB_MAGMAX: " +nb_magmax);
		System.out.println("ACHATS:  " + Arrays.toString(liste_achat));
		System.out.println("DISPO:  ");
		for(int i=0; i<nb_mag; i++){
			System.out.println(Arrays.toString(dispo[i]));
		}
		System.out.println("PRIX ACHATS:  ");
		for(int i=0; i<nb_mag; i++){
			System.out.println(Arrays.toString(price[i]));
		}
		System.out.println("COUTS TRANSPORT:  ");
		for(int i=0; i<nb_mag; i++){
			System.out.println(Arrays.toString(travelCost[i]));
		}
		System.out.println("COUTS TRANSPORT DEPUIS LE FOYER:  ");
		System.out.println(Arrays.toString(travelCostFromHome));
		System.out.println("COUTS TRANSPORT VERS LE FOYER:  ");
		System.out.println(Arrays.toString(travelCostToHome));
		System.out.println("SCALE_FACTOR: " + scaleFactor);
	}
	

	
	/**
	 * Writes an R script that plots shop coordinates; the first shop is drawn as a large red
	 * filled square that also sets 0-1000 axes, the rest as black circles. Each coord row needs at
	 * least two values. Errors are printed, not thrown.
	 */
	public void writeInR(double[][] coord, int id){
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File("dataLaporte."+nb_mag+"."+nb_prod+"."+id+".txt")));
			String[] colors = new String[]{"black", "red", "green", "blue", "purple", "cyan", "yellow"};
			for(int i=0; i<nb_mag; i++){
				double x = coord[i][0];
				double y = coord[i][1];
				String beg =(i==0) ? "plot(":"points(";
				String add = (i==0)?",xlim=c(0,1000),ylim=c(0,1000),xlab=\"x\",ylab=\"y\"" : "";
				if(i==0)
					bw.write(beg+x+","+y+""+ add+", pch="+ 15 + ", col=\""+ colors[1] + "\", cex=" +2+")\n");
				else
					bw.write(beg+x+","+y+""+ add+", pch="+ 1 + ", col=\""+ colors[0] + "\", cex=" +1+")\n");
			}
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * k is the shop inserted between i and j; the argument order differs from the array order.
	 */
	public int getInsertionCostOf(int k, int i, int j)
	{
		return this.insertionCost[i][j][k];
	}

	/**
	 * Extra cost of visiting k between home and i.
	 */
	public int getFromHomeInsertionCostOf(int k, int i)
	{
		return this.insertionCostFromHome[i][k];
	}

	/**
	 * Extra cost of visiting k between i and home.
	 */
	public int getToHomeInsertionCostOf(int k, int i)
	{
		return this.insertionCostToHome[i][k];
	}

	/**
	 * Returns null when nb_mag exceeds MAX_SIZE_FOR_BESTINSERTION; a shop of -1 in an edge stands
	 * for home.
	 */
	public final Edge []getSortedEdges(int shop)
	{
		return this.sortedInsertionCost[shop];
	}

	/**
	 * insertionCost[i][j][k] is the extra cost of visiting k between i and j, e.g. i->k 3, k->j 4,
	 * i->j 5 gives 2. Entries with two equal indices are never written and stay 0.
	 */
	public void precomputeInsertionCost() 
	{
		insertionCost = new int[nb_mag][nb_mag][nb_mag];
		insertionCostFromHome = new int[nb_mag][nb_mag];
		insertionCostToHome = new int[nb_mag][nb_mag];
		for (int i=0; i<nb_mag; i++) {
			for (int j=0; j<nb_mag; j++) {
				if (i!=j) {
					for (int k=0; k<nb_mag; k++) {
						if ((j!=k) && (i!=k)) {
							insertionCost[i][j][k] = getSDTriangularCost(i,k)+
							                         getSDTriangularCost(k,j)-
							                         getSDTriangularCost(i,j);
						}
					}
					// Extra cost of putting j between home and i: home->j + j->i - home->i.
					insertionCostFromHome[i][j] = getSDTriangularCostFromHome(j)+
						                          getSDTriangularCost(j,i)-
						                          getSDTriangularCostFromHome(i);
					// Extra cost of putting j between i and home: i->j + j->home - i->home.
					insertionCostToHome[i][j] = getSDTriangularCostToHome(j)+
						                        getSDTriangularCost(i,j)-
						                        getSDTriangularCostToHome(i);					
				}
			}
		}
		// Above this size sortedInsertionCost is left null, so getSortedEdges must not be used.
		if (nb_mag <= MAX_SIZE_FOR_BESTINSERTION)
                    precomputeSortedCost();
	}

	/**
	 * For each shop i, lists every place it could be inserted as an undirected edge carrying the
	 * cheaper of its two directions, sorted by that cost. Shop i gets n(n-1)/2 edges, e.g. 6 edges
	 * when nb_mag is 4.
	 */
	public void precomputeSortedCost() 
        {
            sortedInsertionCost = new Edge[nb_mag][];
            for (int i=0; i<nb_mag; i++) {
                ArrayList<Edge> edgesForInsertingI = new ArrayList<Edge>(); 
                for (int j=0; j<nb_mag; j++) {
                    if (j!=i) {
                        // k starts at j+1 so each unordered pair is listed once.
                        for (int k=j+1; k<nb_mag; k++) {
                            if (i!=k) 
                                edgesForInsertingI.add(new Edge(j, k, 
                                             Math.min(this.insertionCost[j][k][i],
                                                      this.insertionCost[k][j][i])));
                        }
                        // -1 stands for home
                        edgesForInsertingI.add(new Edge(-1, j, 
                                     Math.min(this.insertionCostFromHome[j][i], 
                                              this.insertionCostToHome[j][i])));
                    }
                } 
                Collections.sort(edgesForInsertingI, new EdgeComparator());
                this.sortedInsertionCost[i] = new Edge[edgesForInsertingI.size()];
                edgesForInsertingI.toArray(this.sortedInsertionCost[i]);
            }
        }
        
    /**
     * Row and column 0 are home and mag[i-1] is node i; cities[0] is never read. exact selects raw
     * costs, otherwise the triangular copies. An empty mag gives a 1x1 zero matrix.
     */
    public TSPInstance extractNonSymetricTSPInstanceFrom(int[]mag, boolean exact) 
    {
        int nbCities = mag.length+1;
        int [] cities = new int[nbCities];
        System.arraycopy(mag, 0, cities, 1, mag.length);

        int [][] mat = new int [nbCities][nbCities];
        mat[0][0]=0;
        for (int j=1;j<nbCities;j++) {
            mat[0][j]=(exact?getSDCostFromHome(cities[j]):getSDTriangularCostFromHome(cities[j]));
            mat[j][0]=(exact?getSDCostToHome(cities[j]):getSDTriangularCostToHome(cities[j]));
        }
        for (int i=1;i<nbCities;i++) {
            for (int j=1;j<nbCities;j++) {
                if (exact) 
                    mat[i][j] = getSDCost(cities[i], cities[j]);
                else
                    mat[i][j] = getSDTriangularCost(cities[i], cities[j]);
            }
        }
        return new TSPInstance(mat);
    }

    /**
     * Same layout as the non-symmetric version, but each pair keeps the cheaper direction in both
     * cells.
     */
    public TSPInstance extractSymetricTSPInstanceFrom(int[]mag, boolean exact) 
    {
        int nbCities = mag.length+1;
        int [] cities = new int[nbCities];
        System.arraycopy(mag, 0, cities, 1, mag.length);
        int [][] mat = new int [nbCities][nbCities];
        mat[0][0]=0;
        for (int j=1;j<nbCities;j++) {
            int mincost = Math.min(exact?getSDCostFromHome(cities[j]):getSDTriangularCostFromHome(cities[j]),
                                   exact?getSDCostToHome(cities[j]):getSDTriangularCostToHome(cities[j]));
            mat[0][j]=mincost;
            mat[j][0]=mincost;
        }
        for (int i=1;i<nbCities;i++) {
            // j starts at i+1 because both cells of a pair are written together.
            for (int j=i+1;j<nbCities;j++) {
                int mincost = Math.min(exact?getSDCost(cities[i], cities[j]):
                                             getSDTriangularCost(cities[i], cities[j]),
                                       exact?getSDCost(cities[j], cities[i]):
                                             getSDTriangularCost(cities[j], cities[i]));
                mat[i][j] = mincost;
                mat[j][i] = mincost;
            }
        }
        return new TSPInstance(mat);
    }

    /**
     * Shop k's lowest extra cost to join a tour over sureshops; with no sure shop it is the round
     * trip home, k, home. If shopToInsert is itself in sureshops, entries never filled (left at 0)
     * are read and 0 can come back.
     */
    public final int getBestInsertionCost(int shopToInsert, int[] sureshops) 
    {
        int bestInsertionCost = Integer.MAX_VALUE;
        if (sureshops.length>0) {
            for (int i=0; i<sureshops.length; i++) {
                int mag1 = sureshops[i];
                for (int j=0; j<sureshops.length; j++) {
                    // i and j are positions, so a shop listed twice in sureshops is paired with
                    // itself.
                    if (i!=j) {
                        int mag2 = sureshops[j];
                        int insertionCost = getInsertionCostOf(shopToInsert, mag1, mag2);
                        if (insertionCost < bestInsertionCost)
                            bestInsertionCost = insertionCost;
                    }
                }
                int insertionCostFromHome = getFromHomeInsertionCostOf(shopToInsert, mag1);
                if (insertionCostFromHome < bestInsertionCost) 
                    bestInsertionCost = insertionCostFromHome;
                int insertionCostToHome = getToHomeInsertionCostOf(shopToInsert, mag1);
                if (insertionCostToHome < bestInsertionCost) 
                    bestInsertionCost = insertionCostToHome;
            }
        } else { 
            bestInsertionCost=getSDTriangularCostFromHome(shopToInsert)+
                                getSDTriangularCostToHome(shopToInsert);
        }
        return bestInsertionCost;
    }
}
