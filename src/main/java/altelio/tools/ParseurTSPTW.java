/*
 * Reads one TSPTW instance from a text file. The format is a line with the city count n, then n
 * lines of n distances, then n lines each holding two integer time-window bounds. Distances are
 * multiplied by a power of ten large enough to turn the decimals seen in the file into integers,
 * and the scaled value is stored as both travel time and distance. Window bounds are scaled by the
 * same factor. `parse` closes the reader when it finishes, so each parser reads its file once.
 */
package altelio.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import garreza.TSPInstance;

import altelio.GraphPropagator;
import altelio.TSPTWInstance;

public class ParseurTSPTW {
	
	protected String name ;
	protected TSPTWInstance data ;
	protected BufferedReader br ;
	
	protected int scaleFactor;

	public ParseurTSPTW(String file) {
		this.name = file;
		try {
			// If the file is missing, the stack trace is printed and `br` stays null.
			br = new BufferedReader(new FileReader(new File(file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	public String getName() {
		return name;
	}
	
	public TSPInstance getData(){
		return data;
	}

	public TSPTWInstance parse() {
		String line ;
		try {
			line = br.readLine();
			// la première ligne donne le nombre de villes
			Scanner scan = new Scanner(line);
			int n = scan.nextInt();
			
			data = new TSPTWInstance(n);
			
			// lecture de la matrice de distance
			double distances[][] = new double[n][n];
			
			// lecture de la matrice n^2, une ligne par ville
			for(int i = 0 ; i < n ; i ++){
				scan = new Scanner(br.readLine());
				for(int j = 0 ; j < n; j ++){
					double dij = Double.parseDouble(scan.next());
					distances[i][j] = dij ;
				}
			}
			
			// Must run before the integer conversion below, which depends on the resulting factor.
			computeScaleFactor(distances);
			
			for(int i = 0 ; i < n ; i ++){
				for(int j = 0 ; j < n ; j ++){
					// For example, 1.25 with a factor of 100 becomes 125. Rounding absorbs
					// floating-point error from the multiplication.
					int dij = (int) Math.round(distances[i][j] * scaleFactor);
					data.setTime(i, j, dij);
					data.setDistance(i, j, dij);
				}
			}
			
			// time windows
			for(int i = 0 ; i < n ; i ++){
				scan = new Scanner(br.readLine());
				int a = scan.nextInt() * scaleFactor ;
				int b = scan.nextInt() * scaleFactor ;
				data.setTimeWindow(i, a, b);
			}
			
			// end reading and preprocess data
			data.setScaleFactor(scaleFactor);
			data.setName(new File(this.name).getName());
			// Turns the propagator's debug flag on only while this one named instance is
			// preprocessed, and turns it off again afterwards.
			if(data.getName().equals("n20w60.001.txt")){
				GraphPropagator.debug = true ; 
			}
			data.preprocess();
			if(data.getName().equals("n20w60.001.txt"))
				GraphPropagator.debug = false ; 
			
			
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { br.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return data;
	}
	
	/**
	 * The `scaleFactor` field first holds the largest count of decimal digits and is then replaced
	 * by 10 raised to that count. For example, two digits give 100, and an all-integer matrix
	 * gives 1.
	 */
	public void computeScaleFactor(double[][] distances){
		scaleFactor = 0 ;
		countOnDoubleMat(distances);
		scaleFactor = (int) Math.pow(10d, scaleFactor);
	}
	
	public void countOnDoubleMat(double[][] mat){
		for(int i = 0 ; i < mat.length ; i ++ ){
			for(int j = 0 ; j < mat[i].length ; j++){
				double pij = mat[i][j] ;
				int nbdAfterDot = 0;
				// For example, 2.5 prints as "2.5", giving a digit count of 1. A value of 3.0
				// prints as "3.0", whose fractional part is zero, so it counts as 0 digits.
				String[] splitt = Double.toString(pij).split("\\.");
				if(splitt.length > 0){ 
					double afterd = Double.parseDouble(splitt[1]);
					if(afterd > 0 ){
						nbdAfterDot = splitt[1].length();
					}
				}
				if(scaleFactor < nbdAfterDot)
					scaleFactor = nbdAfterDot ;
			}
		}
	}

}
