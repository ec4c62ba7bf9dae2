package tpp.heuristicTPP;

import java.util.BitSet;

import garreza.TSPInstance;
import garreza.dp.TspPdynSolver;

import tpp.TPP;
import tpp.cpmodel.SingleTripModel;
import tpp.tools.ParseurLaporte;
import tpp.tools.algo.BipartiteSet;

/**
 * Programme permettant de resoudre des instances de TPP par
 * une heuristique ayant pour but de trouver une solution candidate a
 * un probleme ou type Laporte
 */
public class TPPHeuristic {
	
	/**
	 * data of the TPP to solve
	 */
	protected TPP data;
	
	/**
	 * the addition neighborhood is explored only when the solution
	 * has fewer shops than this value
	 */
	protected int MAX_NUMBER_SHOP = 13;
	
	/**
	 * the swapping neighborhood is explored only when the solution
	 * has fewer shops than this value
	 */
	protected int MAX_NUMBER_SHOP_FORSWAP = 19;
	
	/**
	 * flag to get verbose displays
	 */
	public boolean debug = false;
	
	/**
	 * timeLimit
	 */
	protected int timelimit = 20000; // in ms
	
	/**
	 * start time
	 */
	protected long startTime = 0; // in ms
	
	/**
	 * end time
	 */
	protected long endTime = 0; // in ms
		
	/**
	 * The time limit is measured from construction, not from solve. A time limit set later still
	 * counts from this moment.
	 */
	public TPPHeuristic(TPP data){
		this.startTime = System.currentTimeMillis();
		this.data = data;
	}
	
	/**
	 * initialisation de shopInAsList et coveringPerProduct
	 */
	public void init() {
		shopInAsList = new BipartiteSet(data.getNbMag());
		shopInAsList.clear();
		coveringPerProduct = new BipartiteSet[data.getNbProd()];
		for(int i=0;i<data.getNbProd();i++){
			coveringPerProduct[i] = new BipartiteSet(data.getNbMag());
			coveringPerProduct[i].clear();
		}
	}
	
	/**
	 * get the value of the cost of the solution
	 * @return best cost found
	 */
	public int getCost() {
		return cost;
	}
	
	/**
	 * get the value of timelimit
	 * @return timelimit in ms
	 */
	public int getTimelimit() {
		return timelimit;
	}
	
	/**
	 * get the number of visits for the solution
	 * @return number of shops visited
	 */
	public int getNbVisits() {
		return shopInAsList.size();
	}
	
	/**
	 * initialize the timelimit of the Solve in seconds
	 */
	public void setTimelimitInS(double timelimit) {
		// Seconds are converted to ms with truncation, e.g. 2.5 gives 2500.
		this.timelimit = (int) (timelimit*1000);
	}
	
	/**
	 * return true if the timelimit is reached
	 * @return a boolean
	 */
	private final boolean end() {
		// Strictly greater, so a run that lasts exactly timelimit ms is not over yet.
		return System.currentTimeMillis() - startTime > timelimit;
	}
	
	/**
	 * get the time spent on resolution
	 * @return integer of spent time
	 */
	public int getTime(){
		// endTime stays 0 until a solve call gets past its early return, so the value is negative
		// before that.
		return (int)(endTime - startTime);
	}
	
	/**
	 * retrieve the boolean indicating whether a solution is found
	 * @return a boolean
	 */
	public boolean isSolfound() {
		return solfound;
	}

	/**
	 * Retrieve the last Solution
	 */
	public int[] getSolution(){
		// Returns a copy, so callers cannot alter the selected set.
		int[] shops = new int[shopInAsList.size()]; 
		System.arraycopy(shopInAsList.list, 0, shops, 0, shopInAsList.size());
		return shops;
	}
	
	/**
	 * A boolean indicating whether a solution is found
	 */
	protected boolean solfound = false;
	
	/**
	 * The set of shop to visit
	 */
	protected BipartiteSet shopInAsList;
	
	/**
	 * The solution shopInAsList ptojected on products gives best 
	 * covering shop for that product
	 */
	protected int[] bestShop;
	
	/**
	 * This stores for every product the set of selected shops selling it
	 */
	protected BipartiteSet[] coveringPerProduct;
	
	/**
	 * Cost of Traveling : tour amoung the shop + home
	 */
	protected int travelingcost;
	
	/**
	 * Shopping cost is the cost of purchasing each object
	 * in the cheapest shop
	 */
	protected int shoppingcost;
	
	/**
	 * cost of the solution
	 */
	protected int cost;
	
	/**
	 * set of dominated shops. They are not considered 
	 * in greedy algorithm during addition of shops
	 */
	protected BitSet dominatedShop;
	
	/**
	 * create the necessary data structure in order
	 * to quickly compute the price
	 */
	public void initializeCostInfos(){
		// initialize the box
		bestShop = new int[data.getNbProd()];
		// bestShop must be allocated before the shopping cost is recomputed. Both costs must be
		// current before their sum is taken.
		recomputeShoppingCost();
		recomputeTravelingCost();
		// we add the costs 
		cost = shoppingcost+travelingcost;
	}
	
	/**
	 * the shop is add to the tour. 
	 * It corresponds to add to shopInList and to update coveringPerProduct
	 */
	public void addShopInList(int shop){
		shopInAsList.add(shop);
		BipartiteSet pshop = data.getProductsInShop(shop);
		for(int i=0;i<pshop.size();i++){
			int p = pshop.list[i];
			coveringPerProduct[p].add(shop);
		}
	}
	
	/**
	 * the shop is removed to the tour. 
	 * It corresponds to remove from shopInList and to update coveringPerProduct
	 */
	public void removeShopFromList(int shop){
		shopInAsList.remove(shop);
		BipartiteSet pshop = data.getProductsInShop(shop);
		for(int i=0;i<pshop.size();i++){
			int p = pshop.list[i];
			coveringPerProduct[p].remove(shop);
		}
	}
	
	/**
	 * recompute for every product the cheapest selected shop
	 * and the resulting shopping cost
	 */
	public void recomputeShoppingCost(){
		shoppingcost = 0;
		for(int i=0;i<data.getNbProd();i++){
			// one shop covers it
			bestShop[i]=coveringPerProduct[i].list[0];
			for(int j=1;j<coveringPerProduct[i].size();j++){
				int s = coveringPerProduct[i].list[j];
				// Strict comparison keeps the first shop found when prices tie.
				if(data.getSBPriceTimesQte(i, s)<data.getSBPriceTimesQte(i, bestShop[i])){
					bestShop[i]=s;
				}
			}
			shoppingcost += data.getSBPriceTimesQte(i, bestShop[i]);
		}
	}
	
	/**
	 * solve an instance of the reduced Travelling Salesman Problem according to the current set of selected shops. 
	 * A reduction is made to get calculation easier. 
	 */
	public void recomputeTravelingCost(){
		// With a single shop the tour is home, shop, home, so no TSP is solved.
		if(shopInAsList.size()==1){
			travelingcost = data.getSDCostFromHome(shopInAsList.list[0])+data.getSDCostToHome(shopInAsList.list[0]);			
		}
		else{
			// Creating the reduced TSP instance
			TSPInstance tspinst = createTempInstance();

			// call to the solver TspPDynSolver in order to solve it  
			TspPdynSolver pdynsolver = new TspPdynSolver(tspinst);
			pdynsolver.init();
			pdynsolver.progDynSolver();
			
			// extract optimal value and store it for decrease the complexity
			travelingcost = pdynsolver.extractOptValue();
		}
	}

	/**
	 * create the reduced instance of the TSP corresponding
	 * to the shops to travel through
	 */
	public TSPInstance createTempInstance() {
		int[] cities = new int[shopInAsList.size()];
		System.arraycopy(shopInAsList.list, 0, cities, 0, shopInAsList.size());
		
		return data.extractNonSymetricTSPInstanceFrom(cities,true);
	}

	/**
	 * initialize the set of selected shops from a given solution
	 */
	public void initFromSol(int[] sol) {
		// Shops are added as given, with no check on coverage or duplicates.
		for(int i=0;i<sol.length;i++) {
			addShopInList(sol[i]);
		}
	}
	
	/**
	 * solve the current instance and return 
	 * whether a solution was found before the timelimit
	 */
	public boolean solve(int[] sol) {
		if (end())
			return false;
		init();
		initFromSol(sol);
		solfound = true;
		initializeCostInfos();
		localLoop();
		// This check runs only when assertions are enabled.
		assert assertDataStructure();
		endTime = System.currentTimeMillis();
		return solfound;
	}
	
	/**
	 * solve the current instance and return 
	 * whether a solution was found before the timelimit
	 */
	public boolean solve() {
		if (end())
			return false;
		init();
		solfound = buildFeasibleSolution();
		if (solfound && !end()) {
			initializeCostInfos();
			localLoop();
			assert assertDataStructure();
		}
		endTime = System.currentTimeMillis();
		return solfound;		
	}
	
	/**
	 * local loop on the three types of neighborhood 
	 */
	public void localLoop() {
		boolean change=true;
		// Each neighbourhood returns after its first improving move. The loop repeats until no
		// move improves or time runs out.
		while(change && !end()){
			change = false;
			if(shopInAsList.size()<MAX_NUMBER_SHOP_FORSWAP){
				change |= swapShops();
			}
			change |= removeShops();
			// Addition requires the selection to stay below both MAX_NUMBER_SHOP and nb_magmax.
			if(shopInAsList.size()<MAX_NUMBER_SHOP && shopInAsList.size()<data.getNb_magmax()){
				change |= addShops();
			}				
		}
		pruningUselessShops();
	}
	
	/**
	 * greedy construction maximizing the coverage of products,
	 * not considering the shopping and traveling costs
	 * @return true if a feasible solution is build
	 */
	public boolean buildFeasibleSolution() {
		BitSet productsCovered = new BitSet();
		dominatedShop = new BitSet(data.getNbMag());
		// loop while the solution is not feasible
		// i.e while not all products covered
		// or we exceed the time limit
		// or we exceed the number of allowed shops
		while (productsCovered.cardinality()<data.getNbProd() &&
				shopInAsList.size()<data.getNb_magmax() &&
				!end()) {
			// Greedy selection stops at nb_magmax shops. The result is then false if some product
			// is still uncovered.
			int bestShop = selectShopToIncreaseCoverage(productsCovered);
			productsCovered.or(data.getDispo(bestShop));
			addShopInList(bestShop);
		}		
		return productsCovered.cardinality()==data.getNbProd();
	}

	/**
	 * select the shop that most increases the set of covered products;
	 * shops that add no product are marked as dominated
	 * @param productsCovered products already covered
	 * @return the selected shop, -1 if none
	 */
	public int selectShopToIncreaseCoverage(BitSet productsCovered) {
		// search for the biggest extension of coverage
		int selectedShop = -1;
		// Starting at -1 lets any positive increase win. Strict '>' keeps the lowest index on
		// ties.
		int bestIncrease = -1;
		
		// first choose a shop maximizing the coverage
		for(int i=0;i<data.getNbMag();i++){
			if(!shopInAsList.contain(i) && !dominatedShop.get(i)){
				// The shop is tested on a clone so productsCovered is left unchanged.
				BitSet newCoverage = (BitSet) productsCovered.clone();
				newCoverage.or(data.getDispo(i));
				int increase = newCoverage.cardinality()-productsCovered.cardinality();
				if(increase == 0){
					// if increase is 0 then this shop is dominated
					dominatedShop.set(i);
				}
				else if(increase>bestIncrease){
					bestIncrease=increase;
					selectedShop=i;
				}
			}
		}
		return selectedShop;
	}
	
	/**
	 * value for the last shop involved in modifications move
	 * this aim to add some reactivity in explorationof neighbourhood
	 */
	protected int lastShopInvolved = 0;
	
	/**
	 * store temporary traveling cost for swaps
	 */
	protected int temptravelingcost;
	
	/**
	 * try to make swap for every possible shops in
	 * for every possible new shops
	 * @return true if a swap was made
	 */
	public boolean swapShops() {
		// explore swap from last shops involved
		if(exploreSwaps(lastShopInvolved,data.getNbMag()))
			return true;
		// Wrap-around scan: first lastShopInvolved..nbMag, then 0..lastShopInvolved, so each shop
		// is tried once.
		return exploreSwaps(0,lastShopInvolved);
	}
	
	/**
	 * try to update the solution with a shop met by swapping
	 * @param start index of first new shop
	 * @param end index of the last shop
	 * @return whether a swap was implemented
	 */
	public boolean exploreSwaps(int start,int end){
		int[] shopIn = new int[shopInAsList.size()];
		System.arraycopy(shopInAsList.list, 0, shopIn, 0, shopInAsList.size());
		for(int j=0;j<shopIn.length && !end();j++){
			int s2 = shopIn[j];
			// The traveling cost is saved so it can be restored after rejection without solving
			// the TSP again.
			temptravelingcost = travelingcost;
			
			removeShopFromList(s2);
			recomputeShoppingCost();
			// The traveling cost without s2 is the base for the insertion bound in
			// deltaOfSwapping. cost still includes s2, so a swap must beat the full solution.
			recomputeTravelingCost();
			for(int s1=start;s1<end && !end();s1++){
				if(!shopInAsList.contain(s1) && s1!=s2
						&&feasibleReplacement(s1,s2) 
						&& deltaOfSwapping(s1)){
					lastShopInvolved = s1;
					if(debug)
						System.out.println("Improving by SWAP "+s1+" replacing "+s2+" reaching "+cost);
					return true;
				}
			}
			// Puts s2 back when no replacement improved the solution.
			addShopInList(s2);
			recomputeShoppingCost();
			travelingcost = temptravelingcost;			
		}
		
		return false;
	}
	
	/**
	 * Check in a fast way if shop news can cover the product uniquely 
	 * covered by shop olds
	 * @param news new shop
	 * @param olds old shop
	 * @return true if the newsis feasible
	 */
	public boolean feasibleReplacement(int news,int olds){
		BipartiteSet involvementOfOlds = data.getProductsInShop(olds);
		for(int i=0;i<involvementOfOlds.size();i++){
			int p = involvementOfOlds.list[i];
			// After s2 was removed, an empty cover means s2 alone sold p, so news must sell it.
			if(coveringPerProduct[p].size()==0 && !data.isDispo(p,news)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * get the minimum possible increase of the traveling cost for the solution
	 * @param news new shop to add in the tour
	 * @return best insertion cost
	 */
	public int checkPossibleImprovementInTraveling(int news){
		int[] shopIn = new int[shopInAsList.size()];
		System.arraycopy(shopInAsList.list, 0, shopIn, 0, shopInAsList.size());
		// Bound on the extra travel caused by inserting news. It avoids an exact TSP solve when
		// even this bound cannot beat cost.
		return data.getBestInsertionCost(news,shopIn);
	}
	
	/**
	 * Compute the gain in cost of adding the news to shopInAsTour,
	 * keeping it only if the cost is improved
	 * @param news
	 * @return true if the addition improved the cost
	 */
	public boolean deltaOfSwapping(int news){
		int oldtravelingCost = travelingcost;
		int minaddtravel = checkPossibleImprovementInTraveling(news);
		
		addShopInList(news); 
		recomputeShoppingCost();
		// Example: travel 40, bound 5, shopping 50, cost 100 gives 95 < 100, so the exact TSP is
		// solved.
		if(travelingcost+minaddtravel+shoppingcost < cost){
			recomputeTravelingCost();
			if(travelingcost+shoppingcost<cost){
				cost = travelingcost+shoppingcost;
				return true;
			}
		}		
		// Rejection path: restores the saved traveling cost and removes news again.
		travelingcost = oldtravelingCost;
		removeShopFromList(news);
		recomputeShoppingCost();
		return false;
	}
	
	/**
	 * Check for possible removal in the solution. Update the best cost if
	 * one better solution is found
	 * @return true if the solution was improved
	 */
	public boolean removeShops(){
		int[] shopIn = new int[shopInAsList.size()];
		System.arraycopy(shopInAsList.list, 0, shopIn, 0, shopInAsList.size());
		for(int i=0;i<shopIn.length && !end();i++){
			int s = shopIn[i];
			// Only removals that leave every product covered are tried.
			if(feasibleRemove(s)){
				int oldtravelingCost = travelingcost;
				removeShopFromList(s);
				recomputeTravelingCost();
				recomputeShoppingCost();
				// Only strict improvements are accepted, so ties cannot make the loop cycle.
				if(travelingcost+shoppingcost<cost){
					cost = travelingcost+shoppingcost;
					if(debug)
						System.out.println("Improving by REMOVE "+s+" reaching "+cost);
					return true;
				}
				else {
					travelingcost = oldtravelingCost;
					addShopInList(s);
					recomputeShoppingCost();
				}
			}
		}
		return false;
	}
	
	/**
	 * Fast check the possible removal of a shop. 
	 * No products should be uniquely covered by this shop
	 * @param shop shop to remove
	 * @return whether one is allow to remove the shop
	 */
	public boolean feasibleRemove(int shop){
		BipartiteSet involvementOfOlds = data.getProductsInShop(shop);
		for(int i=0;i<involvementOfOlds.size();i++){
			int p = involvementOfOlds.list[i];
			// The shop is itself in the cover, so a size of 1 means it alone sells p.
			if(coveringPerProduct[p].size()==1){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * try to update the solution with a shop met by addition
	 * @return whether an addition was implemented
	 */
	public boolean addShops() {
		// explore addition from last shops involved
		if(exploreAddition(lastShopInvolved,data.getNbMag()))
			return true;
		return exploreAddition(0,lastShopInvolved);
	}
	

	/**
	 * fast test for the feasibility of adding a shop
	 * @param shop shop to test
	 * @return true if addition is feasible
	 */
	public boolean feasibleAddition(int shop){
		BipartiteSet prodInshop = data.getProductsInShop(shop);
		for(int i=0;i<prodInshop.size();i++){
			int p = prodInshop.list[i];
			// A shop that is cheaper for no product cannot lower the shopping cost, so it is not
			// tried.
			if(data.getSBPriceTimesQte(p, shop)<data.getSBPriceTimesQte(p, bestShop[p])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * try to make addition for every possible shops from min to max
	 * @param start index of first new shop in the loop
	 * @param end index of the last shop in the loop
	 * @return true if one addition was done
	 */
	public boolean exploreAddition(int start,int end){
		for(int i=start;i<end && !end();i++){
			if(!shopInAsList.contain(i) && feasibleAddition(i)){
				int oldtravelingCost = travelingcost;
				addShopInList(i);
				recomputeTravelingCost();
				recomputeShoppingCost();
				if(travelingcost+shoppingcost < cost){
					cost = travelingcost+shoppingcost;
					if(debug)
						System.out.println("Improving by ADDITION "+i+" reaching "+cost);
					return true;
				}
				else {
					travelingcost = oldtravelingCost;
				}
				removeShopFromList(i);
				recomputeShoppingCost();
			}
		}
		return false;
	}

	/**
	 * remove shops which solo contribute in traveling cost while not beeing best shop
	 */
	public void pruningUselessShops() {
		int [] shopIn = new int[shopInAsList.size()];
		System.arraycopy(shopInAsList.list, 0, shopIn, 0, shopInAsList.size());
		// A shop that is the best for no product is removed, and the costs are recomputed.
		for(int si=0;si<shopIn.length;si++){
			int shopin = shopIn[si];
			boolean isAbestShop = false;
			// The search stops at the first product for which the shop is the best.
			for(int i=0;i<bestShop.length && !isAbestShop;i++){
				isAbestShop |= bestShop[i]==shopin;
			}
			if(!isAbestShop){
				removeShopFromList(shopin);
				recomputeTravelingCost();
				recomputeShoppingCost();
				cost = travelingcost+shoppingcost;
			}
		}
	}
	
	
	/**
	 * Display the solution storedin shopInAsTour and displaying on it.
	 */
	public void showSolution() {
		System.out.println("Nb Visits:   "+shopInAsList.size());
		System.out.println("Buying Cost: "+shoppingcost);
		for(int i=0;i<data.getNbProd();i++)
			System.out.print(bestShop[i]+" ");
		System.out.println();
		for(int i=0;i<shopInAsList.size();i++)
			System.out.print(shopInAsList.list[i]+" ");
		System.out.println();
		System.out.println("Traveling Cost: "+travelingcost);
		System.out.println("Total Cost: "+cost);
	}
	

	/**
	 * lecture d'une instance et resolution par l'heuristique
	 * @param args : unused
	 */
	public static void main(String[] args) {					
		ParseurLaporte p = new ParseurLaporte("./data/Clase1/Singh33_2.33.50.1.500.tpp",0);
		TPP data = p.parse();				

		TPPHeuristic heur = new TPPHeuristic(data);		
		heur.debug = true;
		heur.solve();
		heur.showSolution();
		
		System.out.println("Cost: "+heur.getCost()+" "+heur.getTime());
	}
	
	/**
	 * Returns true so it can sit inside an assert. Any mismatch is raised as an Error.
	 */
	public boolean assertDataStructure() {
		// check the shopping cost in the final data structure
		int recomputedShoppingCost=0;
		for(int prod=0;prod<data.getNbProd();prod++) {
			int bests = -1;
			for (int j=0;j<shopInAsList.size();j++) {
			 int shopin = shopInAsList.list[j];
			 if (data.isDispo(prod, shopin)) {
				 if (bests==-1 || data.getSBPriceTimesQte(prod, shopin)<data.getSBPriceTimesQte(prod, bests))
					 bests = shopin;
			 }
			}
			// Prices are compared, not shop ids, because tied shops may differ.
			if (data.getSBPriceTimesQte(prod, bests)!=data.getSBPriceTimesQte(prod, bestShop[prod])) {
				throw new  Error("Data structure is not properly maintained "+bests+" "+bestShop[prod]+" "+data.getSBPriceTimesQte(prod, bests)+" "+(data.getSBPriceTimesQte(prod, bestShop[prod])));
			}
			recomputedShoppingCost+=data.getSBPriceTimesQte(prod, bests);
		}
		assert recomputedShoppingCost==shoppingcost;
		
		// check the solution by propagation
		SingleTripModel stm = new SingleTripModel(data);
		stm.assertSolutionByPropagation(shopInAsList, cost);
		
		return true;
	}	
}
