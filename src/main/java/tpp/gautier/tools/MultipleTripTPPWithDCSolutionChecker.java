/*
 * Checks a solution held in a Choco CPSolver against a multiple-trip TPP instance with delivery
 * costs. It tests product availability, product prices, each trip's travel cost and each online
 * delivery cost. Each check returns false at its first mismatch and true otherwise.
 */
package tpp.gautier.tools;

import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.integer.IntegerVariable;

import tpp.gautier.Main;
import tpp.gautier.MultipleTripsTPPWithDc;

public class MultipleTripTPPWithDCSolutionChecker implements ISolutionChecker{
	CPSolver solver;
	MultipleTripsTPPWithDc data;

	public MultipleTripTPPWithDCSolutionChecker(CPSolver solver,MultipleTripsTPPWithDc mTPP) {
		this.solver=solver;
		data= mTPP;
	}

	@Override
	public boolean checkDisponibility(IntegerVariable[] shopOrderVariable) {
		//for each product
		for (int k=0;k<data.getNbProd();k++){
			int idShop=solver.getVar(shopOrderVariable[k]).getVal();
			// The shop value is reduced modulo the shop count before lookup, e.g. with 5 shops a
			// value of 7 refers to shop 2.
			if (!data.isDispo(k,idShop%data.getNbMag())){
				return false;
			}
	
		}
		return true;
	}

	@Override
	public boolean checkBuyingCost(IntegerVariable[] ShopOrderVariable,
			IntegerVariable[] BuyingCostVariable) {
		for (int k=0;k<data.getNbProd();k++){
			int idShop=solver.getVar(ShopOrderVariable[k]).getVal();
			int buyingCost=solver.getVar(BuyingCostVariable[k]).getVal();
			
			if (buyingCost!=data.getSBPrice(k, idShop%data.getNbMag())){
				return false;
			}
	
		}
		return true;
	}

	@Override
	public boolean checkTravelingCost(int idTrip,int[] orderedShop, IntegerVariable travelingCostVariable) {
		
		int tCost=0;
		
		if (orderedShop.length>=1){
			// A trip starts at the node numbered idTrip and ends at node nbMag - nbDest + idTrip,
			// e.g. 10 shops, 3 destinations, trip 1 ends at node 8.
			tCost+=data.getSDCost(idTrip,orderedShop[0]);
			for (int i=0;i<orderedShop.length-1;i++){
				tCost+=data.getSDCost(orderedShop[i],orderedShop[i+1]);
			}
			tCost+=data.getSDCost(orderedShop[orderedShop.length-1],Main.getMultipleTripDataWithDc().getNbMag()-Main.getInstance().getNbDest()+idTrip);
		}
		else{
			// A trip visiting no shop costs only the direct leg from its start to its end.
			tCost=data.getSDCost(idTrip,Main.getMultipleTripDataWithDc().getNbMag()-Main.getInstance().getNbDest()+idTrip);
		}
		
		if (tCost!=solver.getVar(travelingCostVariable).getVal()){
			return false;
		}
		return true;
	}
	
	public boolean checkDeliveryCost(IntegerVariable[] Dei, IntegerVariable[] wi){
		for (int i=0;i<data.getNbMag();i++){
			
			//val de D_e
			int  onlineBuyingCost=solver.getVar(Dei[i]).getVal();
			int deliveryCost=solver.getVar(wi[i]).getVal();
			// No online spending must mean no delivery cost.
			if (onlineBuyingCost==0){
				if (deliveryCost!=0){
					return false;
				}
			}
			else {
				for (int j=0;j<data.getNbDeliveryLevel()[i];j++){
					// Both bounds are strict, so a cost equal to a level's lb or ub matches no
					// level and is not checked.
					if (onlineBuyingCost>data.getDeliveryCostslevels()[i].get(j).getLb() && onlineBuyingCost<data.getDeliveryCostslevels()[i].get(j).getUb() ){
						if (deliveryCost!=data.getDeliveryCostslevels()[i].get(j).getDeliveryCost()){
							return false;
						}
					}
				
				}
			}
		}
			return true;
		}
	

}
