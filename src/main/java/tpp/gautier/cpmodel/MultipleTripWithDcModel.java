/*
 * Builds and solves a Choco constraint model for a multi-trip purchasing problem, in which each
 * product is either bought in a shop visited on some trip or delivered from a shop whose delivery
 * cost depends on the amount ordered. Shop indices 0..NbMag-1 stand for buying during a visit and
 * NbMag..2*NbMag-1 for delivery from shop index minus NbMag; yi, aik and the sk domains all share
 * this layout. start runs setOptions, buildModel and solve in that order, and buildModel computes
 * the three cost bounds before any variable uses them as a domain ceiling. solve minimizes cost
 * twice from the same model, each time on a fresh solver, and printSolution reads values back from
 * whichever solver ran last.
 */
package tpp.gautier.cpmodel;

import static choco.Choco.*;

import choco.Choco;
import choco.Options;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.ImpactBasedBranching;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.constraints.ConstraintType;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.LinkedList;
import java.util.List;

import garreza.TSPInstance;

import tpp.cpmodel.constraint.ChannelingSkYi;
import tpp.cpmodel.constraint.DominanceConstraint;
import tpp.cpmodel.constraint.ElementWatch;
import tpp.gautier.Main;
import tpp.gautier.MultipleTripsTPPWithDc;
import tpp.gautier.cpmodel.constraint.MultiTSPPLBConstraint;
import tpp.gautier.garreza.TSPwithSourceAndDestinationDynSolver;

/**
 * Extends the multi-trip model with delivery: trips, visits and travel cost are modelled as in the
 * parent, plus delivery flags, delivery tiers and their cost.
 */
public class MultipleTripWithDcModel extends MultipleTripModel implements IModel {


	/**
	 * Typed as MultipleTripsTPPWithDc so that delivery-specific queries such as
	 * getDeliveryCostValues and isDeliveryShop can be called on it.
	 */
	protected MultipleTripsTPPWithDc data;


	//Variables need by DC, except those defines in the Appro model

	/**
	 * accumulate the delivery cost.
	 * 	 */
	protected IntegerVariable DeliveryCost;

	/**
	 * Vector of value representing the delivery cost associated to each shop.
	 */
	protected IntegerVariable[] wi;

	/**
	 * Matrix of boolean variables selecting the delivery cost level
	 * for each shop
	 */
	protected IntegerVariable[][] wij;

	/**
	 * Boolean matrix: aik[i][k] is true when product k is bought at shop index i
	 * (indices NbMag and above are the delivery shops).
	 */
	protected IntegerVariable[][] aik;

	/**
	 *Amount bought with delivery in each shop
	 */
	protected IntegerVariable[] Dei;

	/**
	 *Part of the delivered amount falling into each delivery level
	 */
	protected IntegerVariable[][] Deij;

	/**
	 * Copied from data in the constructor; every array below is sized from these two counts.
	 */
	protected int NbMag;
	protected int NbProd;



	/**
	 * Filled by buildModel and then used as upper bounds of the cost variable domains.
	 */
	protected int UBOnTravellingCost;
	protected int UBOnShoppingCost;
	protected int UBOnDeliveryCost;



	public MultipleTripWithDcModel(MultipleTripsTPPWithDc data){
		super(data);
		this.data = data;
		NbMag = data.getNbMag();
		NbProd = data.getNbProd();
	}


	@Override
	public void buildModel() {
		// These must run before buildVariables, because the domains created there read these three
		// fields.
		UBOnDeliveryCost=UBOnDeliveryCost();
		UBOnShoppingCost=UBOnShoppingCost();
		UBOnTravellingCost=UBOnTravellingCost();

		model = new CPModel();
		buildVariables();
		buildConstraints();
	}


	@Override
	public void buildVariables() {
		// V_NO_DECISION keeps the search from branching on these cost variables, so their values
		// come from propagation only.
		travelingCost_t = Choco.makeIntVarArray("TRAVELING OBJ_Table", NbTrip,0, UBOnTravellingCost, Options.V_BOUND,Options.V_NO_DECISION);
		nVisits_t = Choco.makeIntVarArray("nVisits_t", NbTrip, 0, data.getNb_magmax()
				, Options.V_ENUM,Options.V_NO_DECISION);
		nVisits = Choco.makeIntVar("nVisits", 0, Math.min(NbMag,data.getNb_magmax()), Options.V_ENUM,Options.V_NO_DECISION);

		// Twice NbMag booleans: the first half marks visited shops and the second half marks shops
		// used for delivery.
		yi = Choco.makeBooleanVarArray("yi", NbMag*2);
		yti = new IntegerVariable[NbTrip][];
		for(int t=0;t<NbTrip;t++){
			// Per-trip membership covers only the NbMag physical shops, because deliveries do not
			// belong to a trip.
			yti[t] = Choco.makeBooleanVarArray("yti"+t, NbMag);
		}

		ca = Choco.makeIntVarArray("costa", NbProd, 0,UBOnShoppingCost, Options.V_BOUND,Options.V_NO_DECISION);

		// The total's ceiling is the sum of the three part ceilings, so the cost equation posted
		// at the end of buildConstraints always fits inside this domain.
		int UBOnTotalCost = UBOnDeliveryCost + UBOnShoppingCost + UBOnTravellingCost;
		cost=Choco.makeIntVar("OBJ", 0, UBOnTotalCost,Options.V_BOUND,Options.V_NO_DECISION);

		shoppingCost = Choco.makeIntVar("BUYING OBJ", 0, UBOnShoppingCost,Options.V_BOUND,Options.V_NO_DECISION);
		travelingCost = Choco.makeIntVar("TRAVELING OBJ", 0, UBOnTravellingCost,Options.V_BOUND,Options.V_NO_DECISION);
		DeliveryCost = Choco.makeIntVar("DELIVERY OBJ", 0, UBOnDeliveryCost,Options.V_BOUND,Options.V_NO_DECISION);

		sk = new IntegerVariable[NbProd];
		for(int k=0; k<sk.length;k++){
			// sk[k] holds the index of the shop that supplies product k, with both the visit and
			// the delivery index allowed for each shop that stocks it.
			sk[k] = Choco.makeIntVar("sk"+k, buildInitialDomainOfProductWithDc(k), Options.V_ENUM);
		}


		wi = new IntegerVariable[NbMag];
		for (int i=0; i<NbMag; i++){
			// The domain of wi is exactly the list of delivery cost values of shop i.
			wi[i] = Choco.makeIntVar("w"+i,data.getDeliveryCostValues(i), Options.V_ENUM);
		}
		
		wij = new IntegerVariable[NbMag][];
		for(int i = 0; i<NbMag; i++){
			wij[i] = Choco.makeBooleanVarArray("wij"+i, data.getNbDeliveryLevel()[i], Options.V_NO_DECISION);
		}

		// One row per index of the visit/delivery layout, so row i+NbMag describes purchases
		// delivered by shop i.
		aik = new IntegerVariable[NbMag*2][];
		for(int i=0; i<NbMag*2; i++){ 
			aik[i] = Choco.makeBooleanVarArray("aik"+i,NbProd,Options.V_NO_DECISION);
		}
	
		Dei = new IntegerVariable[NbMag];
		for(int i=0;i<NbMag;i++){
			Dei[i] = Choco.makeIntVar("Dei"+i, 0 , UBOnShoppingCost, Options.V_BOUND,Options.V_NO_DECISION);
		}

		Deij = new IntegerVariable[NbMag][];
		for(int i=0;i<NbMag;i++){
			Deij[i] = Choco.makeIntVarArray("Deij"+i, data.getNbDeliveryLevel()[i], Options.V_NO_DECISION);
		}
	}

	@Override
	public void buildConstraints() {
		buildDominanceForDC();


		////////////////////////////////////////////////////////////////////////
		//Forbid visits to shops that cannot be visited
		for(int i=0;i<NbMag;i++){
			// yi[i] is capped by the value isVisitableShop returns, so a 0 forces shop i to stay
			// unvisited.
			model.addConstraint(leq(yi[i], data.isVisitableShop(i))); 
		}

		for(int t=0;t<NbTrip;t++){
			for(int i=0;i<NbMag;i++){
				model.addConstraint(leq(yti[t][i], yi[i])); 
			}
		}

		for(int i=0;i<NbMag;i++){
			IntegerVariable[] yit = new IntegerVariable[NbTrip];
			for(int t=0;t<NbTrip; t++){
				yit[t] = yti[t][i];
			}
			// Together with the per-trip bound above and the at-most-once bound below, this makes
			// sum(yit) equal yi[i]: a visited shop is in exactly one trip, and an unvisited shop
			// is in none.
			model.addConstraint(leq(yi[i],sum(yit))); 
			model.addConstraint(leq(sum(yit),1)); //each shop is visit at most once.
		}

		//nVisits_t ------ yti bijection
		for(int i=0;i<NbTrip;i++){
			model.addConstraint(eq(sum(yti[i]),nVisits_t[i]));
		}

		//nVisits_t ------ nVisits bijection
		model.addConstraint(eq(sum(nVisits_t),nVisits));
		//nVisits ---------yi bijection
		IntegerVariable[] _yi = new IntegerVariable[NbMag];
		// Only the first NbMag flags are copied, so nVisits counts physical visits and leaves
		// delivery flags out.
		for(int i=0;i<NbMag;i++){
			_yi[i] =yi[i];
		}
		model.addConstraint(eq(nVisits,sum(_yi)));

		//Multi-TSP constraint
		buildMultiTSP();


		////////////////////////////////////////////////////////////////////////
		//Bounding the Travelling objective function
		buildLBbyTransfoOnVisitableShop();

		//Post the function of travellingCost
		model.addConstraint(eq(sum(travelingCost_t),travelingCost));



		////////////////////////////////////////////////////////////////////////
		//At most nbMaxVisitByTrip visits in each trip
		for(int i=0;i<NbTrip;i++){
			// nbMaxVisitByTrip is inherited from the parent model.
			model.addConstraint(leq(nVisits_t[i], nbMaxVisitByTrip));
		}

		////////////////////////////////////////////////////////////////////////
		//Forbid delivery from shops that do not deliver
		for(int i=0;i<NbMag;i++){
			// Delivery from shop i is possible only when isDeliveryShop(i) returns 1.
			model.addConstraint(leq(yi[i+NbMag], data.isDeliveryShop(i))); // yi[i+NbMag] = true => the magasin[i] can deliver.
		}



		////////////////////////////////////////////////////////////////////////"
		///DC Section
		/////////////////////////////////////////////////////////////////////////"


		
		//Post the sum constraint  w_i = SUM_j cost_ij * w_ij
		IntegerExpressionVariable[][] weighted_wij = new IntegerExpressionVariable[NbMag][];
		
		for(int i=0; i<NbMag; i++){
			weighted_wij[i] = new IntegerExpressionVariable[data.getNbDeliveryLevel()[i]];;
			for(int j=0;j<data.getNbDeliveryLevel()[i]; j++){
				// Level j is paired with cost value j+1. The first value is never weighted, so
				// when no level boolean is set wi sums to 0.
				weighted_wij[i][j] = Choco.mult(data.getDeliveryCostValues(i)[j+1],wij[i][j]);  
			}
			
		}

		for(int i=0;i<NbMag;i++){
			model.addConstraint(eq(wi[i], sum(weighted_wij[i])));
		}

		
		
		//Posting the interval limitation							
		
		for(int i=0;i<NbMag;i++){
			for(int j=0;j<data.getNbDeliveryLevel()[i];j++){
				// With this bound and the next one, wij=0 forces Deij to 0, while wij=1 keeps Deij
				// within [lb,ub] of level j. For example, a level [100,199] with wij=1 allows Deij
				// between 100 and 199.
				model.addConstraint(geq(Deij[i][j],mult(wij[i][j],data.getDeliveryCostslevels()[i].get(j).getLb())));	
			}
		}
		
		for(int i=0;i<NbMag;i++){
			for(int j=0;j<data.getNbDeliveryLevel()[i];j++){
				model.addConstraint(leq(Deij[i][j],mult(wij[i][j],data.getDeliveryCostslevels()[i].get(j).getUb())));	
			}
		}
		
		//Posting the sum constraint
	
		IntegerExpressionVariable[][] weighted_aik = new IntegerExpressionVariable[NbMag*2][NbProd];
		for(int i=0;i<NbMag*2;i++){
			for(int k=0;k<NbProd;k++){
				// i%NbMag maps a delivery row back to the price of the same shop. With NbMag=3,
				// row 4 uses the price of shop 1.
				weighted_aik[i][k] = mult(data.getSBPriceTimesQte(k,i%NbMag),aik[i][k]);
			}
		}
	
		
		for(int i=0;i<NbMag;i++){
				// Only the delivery rows are summed, so Dei is the value of the goods shop i
				// delivers; goods bought on a visit do not count toward delivery tiers.
				model.addConstraint(eq(Dei[i], sum(weighted_aik[i+NbMag])));
		}
		for(int i=0;i<NbMag;i++){
			// Splitting Dei over the levels, combined with the interval bounds above, places the
			// delivered amount into the interval of the selected levels.
			model.addConstraint(eq(Dei[i], sum(Deij[i])));
		}

		//Posting the delivery cost function
	
		model.addConstraint(eq(DeliveryCost,sum(wi)));
		
		//Post the buying objective function
		model.addConstraint(eq(sum(ca),shoppingCost));

		////////////////////////////////////////////////////////////////////////
		//Nth for buying objective function
		buildNthCtsForDc();
		
		//Channeling constraint buiding
		buildChannelingForDelivery();
		
		//Link aik with sk
		for(int i=0;i<NbMag*2;i++){
			for(int k=0;k<NbProd;k++){
				// Ties aik[i][k] to whether sk[k] takes the value i, so each product has its shop
				// marked in at most one row.
				model.addConstraint(boolChanneling(aik[i][k],sk[k],i));
			}
		}
		
		
		////////////////////////////////////////////////////////////////////////
		//Linking yi_buy and yi_del
		for(int i=0;i<NbMag;i++){
			// A shop cannot be both visited and used for delivery, because both flags at 1 would
			// sum to 2.
			model.addConstraint(leq(sum(yi[i],yi[i+NbMag]),1)); //a shop is either visited or used for delivery, not both
		}


		// cost sums the three parts, each of which is already tied to its own sum of components.
		model.addConstraint(eq(plus(plus(shoppingCost,travelingCost),DeliveryCost), cost));

		

	}

	@Override
	public void setOptions() {
		// The configured limit is given in seconds, and solver.setTimeLimit receives it in
		// milliseconds.
		timelimit =  Main.getTimelimitInSecond()*1000;
	}

	/**
	 * Left empty; solve still calls it before the first minimization.
	 */
	@Override
	public void setGoals() {

	}

	/**
	 * For each product, sk[i] and ca[i] are passed to an ElementWatch component together with a
	 * cost table indexed like sk's domain.
	 */
	protected void buildNthCtsForDc(){
	
		for(int i=0; i<NbProd;i++){
			int [] cost = new int[2*NbMag];
			int qte = data.getQuantityOfProd(i);
			for(int j=0;j<NbMag;j++){
				cost[j] = data.getSBPrice(i, j) * qte;
				// The delivery index j+NbMag gets the same price as the visit index j, so choosing
				// delivery changes only the delivery cost and not the purchase cost.
				cost[j+NbMag] = data.getSBPrice(i, j) * qte;
			}
		
			IntegerVariable[] vars = new IntegerVariable[2];
			vars[0] = sk[i];
			vars[1]= ca[i];

			List parameters = new LinkedList();
			parameters.add(cost);

			model.addConstraint(new ComponentConstraint(ElementWatch.ElementWatchManager.class, parameters, vars));
		}
	}


	
	/**
	 * One ChannelingSkYi component is posted per index of the visit/delivery layout. It receives
	 * every sk, yi[j] as the last variable, and j as its parameter.
	 */
	protected void buildChannelingForDelivery(){
		
		for(int j=0; j<NbMag*2;j++){
			
			IntegerVariable[] allvars = new IntegerVariable[NbProd + 1];
			System.arraycopy(sk, 0, allvars, 0, NbProd);
			allvars[NbProd] = yi[j];

			List parameters = new LinkedList();
			parameters.add(j);

			model.addConstraint(new ComponentConstraint(ChannelingSkYi.ChannelingSkYiManager.class, parameters, allvars));
		}
	}

	/**
	 * Each shop j that stocks product i adds both j and j+NbMag. With NbMag=3 and the product
	 * stocked at shops 0 and 2, the result is [0, 3, 2, 5].
	 */
	public List<Integer> buildInitialDomainOfProductWithDc(int i){
		List<Integer> domain = new LinkedList<Integer>();
		for(int j=0;j<NbMag;j++){
			if(data.isDispo(i, j)){
				domain.add(j);
				domain.add(j+NbMag);
			}
		}
		return (domain);
	}
	
	/**
	 * For each product, posts a dominance component over all 2*NbMag shop flags, followed by sk
	 * for that product.
	 */
	protected void buildDominanceForDC(){
		//Need to be post at the begin
		for(int i=0; i<NbProd;i++){
			int [] cost = new int[2*NbMag];
			int qte = data.getQuantityOfProd(i);
			for(int j=0;j<NbMag*2;j++){
				if(data.isDispo(i, j%NbMag)){
					cost[j] = data.getSBPrice(i, j%NbMag) * qte;
				}
				else{
					// Integer.MAX_VALUE marks indices of shops that do not stock the product; it
					// is never multiplied, so it cannot overflow here.
					cost[j] = Integer.MAX_VALUE;
				}
			}

			//instanciating the array of vars
			IntegerVariable[] vars = new IntegerVariable[2*NbMag + 1];
			System.arraycopy(yi, 0, vars, 0, yi.length);
			vars[2*NbMag] = sk[i];

			List parameters = new LinkedList();
			parameters.add(cost);
			model.addConstraint(new ComponentConstraint(DominanceConstraint.DominanceConstraintManager.class, parameters, vars));
		}
	}


	/**
	 * Appends NbMag+1 fixed variables with values from NbMag upward to vars, and fills the final
	 * slot with nvalue shifted by NbMag. Because that final slot is the last one the loop wrote,
	 * the fixed values left in place run from NbMag to 2*NbMag-1. The shift equation is posted on
	 * the model immediately, but the returned ATMOSTNVALUE constraint is left for the caller to
	 * post.
	 */
	protected Constraint atMostNValueExceptZ(IntegerVariable nvalue, IntegerVariable[] vars){

		IntegerVariable tmp_var;
		IntegerVariable[] tmp =new IntegerVariable[vars.length+1+NbMag];

		System.arraycopy(vars,0, tmp, 0, vars.length);

		for (int i=0;i<1+NbMag;i++){
			tmp_var=new IntegerVariable("tmp_var"+i, NbMag+i, NbMag+i);
			tmp[vars.length+i]=tmp_var;
		}
		tmp_var = new IntegerVariable("tmp_nvalue_var",NbMag,2*NbMag);
		model.addConstraint(eq(tmp_var, plus( nvalue, NbMag )));	
		tmp[tmp.length-1]=tmp_var;
		return new ComponentConstraint(ConstraintType.ATMOSTNVALUE, null, tmp );
	}


	protected void buildLBbyTransfoOnVisitableShop(){
		//Bounding the Travelling objective function

		IntegerVariable[] vars = new IntegerVariable[NbMag+2];
		// yi.length/2 equals NbMag, so only the visit flags are passed and delivery flags are
		// excluded from the travel bound.
		System.arraycopy(yi, 0, vars, 0, yi.length/2);
		vars[NbMag] = travelingCost;
		vars[NbMag+1] = nVisits;

		List parameters = new LinkedList();
		// The source id, the destination id and the whole instance are passed as parameters to the
		// MultiTSPPLB component.
		parameters.add(data.idSrc);
		parameters.add(data.idDest);
		parameters.add(data);

		model.addConstraint(new ComponentConstraint(MultiTSPPLBConstraint.MultiTSPPManager.class, parameters, vars));

	}
	

	/**
	 * Each trip uses at most nbMaxVisitByTrip+1 legs, and each leg costs no more than the largest
	 * getSDCost among the first NbMag nodes. For example, 2 trips, 3 visits per trip and a largest
	 * leg of 10 give 2*4*10=80.
	 */
	protected int UBOnTravellingCost(){
		int MaxTripCost=0;
		for(int i=0;i<NbMag;i++){
			for(int j=0;j<NbMag;j++){
				if(data.getSDCost(i, j)>MaxTripCost){
					MaxTripCost=data.getSDCost(i, j);
				}
			}
		}
		return NbTrip * (nbMaxVisitByTrip+1)*MaxTripCost;
	}

	/**
	 * Adds, for each product, its most expensive price-times-quantity over all shops. Both visit
	 * and delivery purchases use these prices, so no choice of shops can exceed the sum.
	 */
	protected int UBOnShoppingCost(){
		int UBOnShoppingCost=0;
		int maxPrice=0;

		for(int i=0;i<NbProd;i++){
			maxPrice=0;
			for(int j=0;j<NbMag;j++){
				if(data.getSBPriceTimesQte(i, j) > maxPrice){
					maxPrice = data.getSBPriceTimesQte(i, j);
				}
			}
			UBOnShoppingCost += maxPrice;
		}
		return (UBOnShoppingCost);
	}

	/**
	 * Only delivery shops contribute, and each one adds its largest delivery cost value.
	 */
	protected int UBOnDeliveryCost(){
		int UbOnDeliveryCost=0;

		for(int i=0;i<NbMag;i++){
			if( data.isDeliveryShop(i) == 1){
				int maxDeliveryCost=0;
				// the cost values hold one entry more than the number of levels
				for(int j=0; j<=data.getNbDeliveryLevel()[i];j++){
					if(data.getDeliveryCostValues(i)[j] > maxDeliveryCost){
						maxDeliveryCost=data.getDeliveryCostValues(i)[j];
					}
				}
				UbOnDeliveryCost += maxDeliveryCost;
			}
		}
		return UbOnDeliveryCost;
	}

	@Override
	public void printSolution(){
		System.out.println("Number of store visited: " + solver.getVar(nVisits).getVal());
		System.out.println("Total cost: " + solver.getVar(cost).getVal()+ "(Trip cost : "
				+ solver.getVar(travelingCost).getVal() + ", Delivery cost: " + solver.getVar(DeliveryCost).getVal()
				+ ", Buying cost : " + solver.getVar(shoppingCost).getVal()+")");
		// Level 2 adds the list of trips and visited shops; level 3 adds each trip's route and the
		// delivery shops.
		if(printSolutionLevel>1){
			int nbtrips=0;
			for(int i=0;i<nVisits_t.length;i++){
				if(solver.getVar(nVisits_t[i]).getVal()>0){
					nbtrips++;
				}
			}
			System.out.println("Details of subtrips : number of subtrips : "+ nbtrips );
			System.out.print("magasins visit\ufffd :");
			for(int i=0;i<NbMag;i++){
				if(solver.getVar(yi[i]).getVal()>0){
					System.out.print(i + ", ");
				}
			}
			if(printSolutionLevel > 2){
				for(int t=0;t<this.NbTrip ;t++){
					Boolean first=true;
					// Trip t starts at node t and ends at node getNbMag()-NbDest+t, matching the
					// source and destination given in extractTSPSolution.
					int last = data.getNbMag()-data.NbDest+t;
					int prec = t;
					// The visiting order is not kept in the model, so it is rebuilt here from the
					// trip's yti values.
					int[] OrderedShop = extractTSPSolution(t);
					System.out.println("  Trip cost of subtrip "+ (t+1)+ " : "+solver.getVar(travelingCost_t[t]).getVal());
					System.out.print("    "+ OrderedShop.length + " shop visited in this subtrip ");
					System.out.print("Start :"+ t);
					for(int i=0;i<OrderedShop.length;i++){
						if(first){
							System.out.print("->("+data.getSDCost(t, OrderedShop[i])+")->"+OrderedShop[i]);
							first=false;
						}else{
							System.out.print("->("+data.getSDCost(prec, OrderedShop[i])+")->"+OrderedShop[i]);
						}
						prec = OrderedShop[i];
					}
					System.out.println("->("+data.getSDCost(prec, last)+")->End : "+last+".");
				}
				System.out.println("Delivery Shops :");
				for(int i=0;i<NbMag;i++){
					// Delivery flags sit in the second half of yi, which is why the index is
					// i+NbMag.
					if(solver.getVar(yi[i+NbMag]).getVal()==1){
						System.out.println("le magasin "+ i + " livre pour un co\ufffdt de livraison de "+
								(solver.getVar(wi[i]).pretty()));
					}
				}
			}
		}
	}

	@Override
	public  int[] extractTSPSolution(int idTrip){
		int cpt=0;

		for(int i=0;i<yti[idTrip].length;i++){

			if(solver.getVar(yti[idTrip][i]).getVal()>0 ){
				cpt++;
			}
		}

		int[] sureshops = new int[cpt];

		cpt=0;
		for(int i=0;i<yti[idTrip].length;i++){
			if(solver.getVar(yti[idTrip][i]).getVal()>0){
				sureshops[cpt] = i;
				cpt++;
			}

		}

		TSPInstance TSPInstWithSrc = data.extractTSPWithSourceInstance(sureshops, idTrip, data.getNbMag()-data.NbDest+idTrip, true);
		TSPwithSourceAndDestinationDynSolver pdynsolver = new TSPwithSourceAndDestinationDynSolver(TSPInstWithSrc);
		pdynsolver.progDynSolverForShortestPath();

		int orderedShop[] = new int[cpt];
		for(int i=0;i<orderedShop.length;i++){
			orderedShop[i]= sureshops[pdynsolver.getShortestPath().get(i+1)-1];
		}

		return orderedShop;

	}


	@Override
	public void solve() {


		// The first pass minimizes cost with the solver's default search. Its timing is
		// overwritten when starttime is reset below, so the final print reports only the second
		// pass in milliseconds.
		starttime = System.currentTimeMillis();
		solver = new CPSolver();
		solver.read(model);
		solver.setTimeLimit(timelimit);

		setGoals(); 
		solver.minimize(solver.getVar(cost), false);  


		endtime = System.currentTimeMillis();
		if(solver.existsSolution() && printSolutionLevel>0) {
			printSolution();
		}


		starttime = System.currentTimeMillis();

		// A second solver reads the same model so that the impact-based search starts from scratch
		// rather than from the first run's state.
		solver = new CPSolver();
		solver.read(model);
		solver.setTimeLimit(timelimit);

		// Sets up minimization of cost by hand, asking for more than just the first solution.
		solver.setDoMaximize(false);
		solver.setObjective(solver.getVar(cost));
		solver.setFirstSolution(false);

		// The default strategy is generated and then its goals are cleared, so
		// ImpactBasedBranching becomes the only goal.
		solver.generateSearchStrategy();
		solver.clearGoals();
		solver.addGoal(new ImpactBasedBranching(solver));

		solver.launch();

		if(solver.existsSolution() && printSolutionLevel>0) {
			printSolution();
		}


		endtime = System.currentTimeMillis();
		System.out.println(endtime-starttime);
	}

	@Override
	public void start() {
		// The order matters: setOptions sets timelimit before solve reads it, and buildModel must
		// create the model before solve loads it.
		setOptions();
		buildModel();
		solve();

	}



}
