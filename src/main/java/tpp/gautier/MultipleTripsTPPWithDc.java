package tpp.gautier;

import java.util.ArrayList;

/**
 * Multiple Trips (multiple source and destination points) problem 
 * with delivery costs added to travel costs.
 * Includes delivery cost thresholds.
 *
 */
public class MultipleTripsTPPWithDc extends MultipleTripsTPP {
	
	private boolean[] deliver;
	private boolean[] visitable;
	
	private int[] nbDeliveryLevel;
	private ArrayList<DeliveryCostLevel>[]DeliveryCostLevels;
	
	public MultipleTripsTPPWithDc() {
		
	}
	
	public MultipleTripsTPPWithDc(int nb_mag, int nb_prod,int nbOnlineShop,int nbVisitableShop) {
		super(nb_mag, nb_prod);
		
		// Reads its levels from Main's static configuration. The empty constructor leaves these
		// arrays null until setDeliveryCosts is called.
		setDeliveryCosts(nbOnlineShop,nbVisitableShop);
	}
	
	/**
	 * sets delivery costs (depending on the shops) between the shops and the sink
	 * sets visitable and deliverable shops
	 * @param nbOnlineShop
	 * @param nbVisitableShop
	 */
	public void setDeliveryCosts(int nbOnlineShop,int nbVisitableShop){
		// The loop covers every point id, sources and sinks too. Any id below nbOnlineShop
		// delivers and any id below nbVisitableShop is visitable.
		this.setDeliver(new boolean[nb_mag]);
		this.visitable = new boolean[nb_mag];
				
		nbDeliveryLevel = new int[nb_mag];
		// Non-delivering points keep a null list, so only read DeliveryCostLevels[i] where
		// deliver[i] is true.
		DeliveryCostLevels = new ArrayList[nb_mag];
		
		for(int i=0;i<this.nb_mag;i++)
		{
			if(i<nbOnlineShop){
				deliver[i]=true;
				
				//costs and threshold intervals, the last upper bound being infinite:
				//when ub_i is overpassed the next delivery cost applies
		
				nbDeliveryLevel[i]=Main.getNbdeliverylevel();
				
				DeliveryCostLevel DCL1=new DeliveryCostLevel(Main.getLb1(),Main.getUb1(),Main.getDc1());
				// The levels are added in ascending order, and the last upper bound is
				// Integer.MAX_VALUE.
				DeliveryCostLevel DCL2=new DeliveryCostLevel(Main.getLb2(), Main.getUb2(), Main.getDc2()); // inf UB
				
					
				DeliveryCostLevels[i] = new ArrayList<DeliveryCostLevel>();
				DeliveryCostLevels[i].add(DCL1);
				DeliveryCostLevels[i].add(DCL2);
			}
			else //no delivery possible
			{
				deliver[i]=false;
				nbDeliveryLevel[i]= 0;
			}
			if(i<nbVisitableShop)
				visitable[i]=true;
			else
				visitable[i]=false;
			
		}
	}
	
	public int[] getDeliveryCostValues(int i){
		// Slot 0 always holds 0, followed by one cost per level. Example: two levels with costs 0
		// and 0 give [0,0,0], and a non-delivering point gives [0].
		int DeliveryCosts[]=new int[nbDeliveryLevel[i]+1];
		DeliveryCosts[0]=0;
		if(this.deliver[i])
			{
			for(int j=1;j<DeliveryCosts.length;j++)
				DeliveryCosts[j]=DeliveryCostLevels[i].get(j-1).getDeliveryCost();
			return DeliveryCosts;
			}
		return DeliveryCosts;
	}
	
	/**
	 * prints delivery costs involved too
	 */
	@Override
	public void print() {
		super.print();

		System.out.print("SHOP ONLINE : ");
	
		for(int i=0;i<this.nb_mag;i++)
		{
			if(deliver[i])
			System.out.print(i+" ");
		}
		System.out.println("");
		System.out.print("VISITABLE SHOP : ");
		
		for(int i=0;i<this.nb_mag;i++)
			if(visitable[i])
				System.out.print(i+" ");
			System.out.println("");
		System.out.println("DELIVERY COST LEVELS : ");
			for(int i=0;i<this.nb_mag;i++)
			{
				if(deliver[i])
				{
					System.out.println("\tSHOP ID :"+i);
					for(int j=0;j<this.DeliveryCostLevels[i].size();j++)
					{
						System.out.print("\t\tLB = "+this.DeliveryCostLevels[i].get(j).Lb);
						System.out.print("; UB = "+this.DeliveryCostLevels[i].get(j).Ub);
						System.out.print("; DC = "+this.DeliveryCostLevels[i].get(j).DeliveryCost);
						System.out.println("");
					}
				}
			}	
	}

	/**
	 * Returns 1 or 0 rather than a boolean.
	 */
	public int isVisitableShop(int shopID) {
		if (visitable[shopID]) {
			return 1;
		}else
			return 0;
	}

	public int isDeliveryShop(int shopID) {
		if (deliver[shopID]) {
			return 1;
		}else
			return 0;
	}
	
	public int[] getNbDeliveryLevel() {
		return nbDeliveryLevel;
	}

	/* CLASS SPECIFIC TO DELIVERY COSTS ESCALATION FOR INSTANCE */
	public class DeliveryCostLevel{
		private int Lb;
		private int Ub;
		private int DeliveryCost;
		
		public DeliveryCostLevel(int Lb,int Ub,int DC) {
			this.Lb=Lb;
			this.Ub=Ub;
			this.DeliveryCost = DC;
		}
		
		public int getLb() {
			return Lb;
		}

		public void setLb(int lb) {
			Lb = lb;
		}

		public int getUb() {
			return Ub;
		}

		public void setUb(int ub) {
			Ub = ub;
		}

		public int getDeliveryCost() {
			return DeliveryCost;
		}

		public void setDeliveryCost(int deliveryCost) {
			DeliveryCost = deliveryCost;
		}
	}
	
	public ArrayList<DeliveryCostLevel>[] getDeliveryCostslevels() {
		return DeliveryCostLevels;
	}

	public void setDeliver(boolean[] deliver) {
		this.deliver = deliver;
	}

}
