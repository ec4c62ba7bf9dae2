/*
 * Computes the optimal tour cost of a TSPInstance by enumerating every ordering of cities 1..n-1
 * with city 0 fixed as start and end. tspSolve keeps the minimum, starting from the instance's
 * upper bound, and extractOptValue returns it, or -1 before tspSolve has run.
 */
package garreza.bruteforce;

import garreza.TSPInstance;

public class TSPBruteForce
{
	protected TSPInstance data;
	protected int bestCost = -1;
	
	
	public TSPBruteForce(TSPInstance d)
	{
		data = d;
	}
	
	
	public void tspSolve()
	{
		int[] towns = new int[data.getNbCities() - 1];
		for(int i = 0; i < towns.length; i++) towns[i] = i + 1;
		
		int bestcost = data.getUb();
		PermutationGenerator x = new PermutationGenerator(towns.length);
		int[] indices;
		 
		int cpt = 0;
		while(x.hasMore())
		{
			indices = x.getNext();
			// Cost is depot to first town, then each consecutive pair, then last town back to
			// depot.
			int cost = data.getDist(0,towns[indices[0]]) ;
			for(int i = 1; i < indices.length; i++)
			{
				cost += data.getDist(towns[indices[i - 1]], towns[indices[i]]);
			}
			cost += data.getDist(towns[indices[indices.length - 1]], 0);
			if (bestcost > cost) 
			{
				bestcost = cost;
			}
			cpt++;
		}
		bestCost = bestcost;

	}
	
	
	
	public int extractOptValue()
	{
		return bestCost;
	}	
	
	
	public static void main(String[] args)
	{
		
		int n = 5;
		TSPInstance tdata = new TSPInstance(n);
		tdata.genereateRandom(0);
			TSPBruteForce tspdynbrute = new TSPBruteForce(tdata);
			tspdynbrute.tspSolve();
			

			
		for(int i = 0; i < fact(n - 1); i++)
		{
			System.out.println("if (opttour > t"+i+") opttour = t"+i+";");
		}
	}

	public static int fact(int n)
	{
		if (n == 1) return 1;
		
		return fact(n-1) * n;
	}
		


	
}
