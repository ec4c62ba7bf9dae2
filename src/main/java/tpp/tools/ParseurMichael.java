/*
 * Loads a TPP from a file with one "key=value;" field per line, in a fixed order. The order is:
 * shop count, product count, availability matrix, two skipped lines, price matrix, travel matrix,
 * a two-row home-cost matrix, the purchase list, a skipped line and the maximum number of shops.
 * Each matrix must sit on a single line because each reader takes exactly one readLine. After the
 * TPP is filled and initialized, its triangle inequality is checked and fixed. Any exception is
 * printed and parse returns null.
 */
package tpp.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Scanner;

import tpp.TPP;

public class ParseurMichael {

	protected TPP data;
	protected BufferedReader br;

	public ParseurMichael(String file) {
    try {
			br = new BufferedReader(new FileReader(new File(file)));
  	} catch (FileNotFoundException e) {
      e.printStackTrace();
    }
	}

	public TPP getData() {
		return data;
	}

	/**
	 * Compares each upper-triangle entry with its mirror. mat.length bounds both indices, so the
	 * matrix is taken as square.
	 */
	public void assertSymmetricMatrice(double[][] mat) {
		for (int i = 0; i < mat.length; i++)
      for (int j = i+1; j < mat.length; j++)
				if (mat[i][j] != mat[j][i]) throw new Error("Matrix not symetrical");
	}

  public TPP parse() {
    try {

  		// "nb_mag = 10;" gives " 10;" after the '='. Removing spaces and ';' leaves "10".
  		int nb_mag = Integer.parseInt(accessLineAfterEqual(br.readLine()).replace(" ", "").replace(";", ""));
  		int nb_prod = Integer.parseInt(accessLineAfterEqual(br.readLine()).replace(" ", "").replace(";", ""));

      //[MAG_PROD]
  		// dispo[mag][prod]
  		int[][] dispo = new int[nb_mag][nb_prod];
  		readIntMat(br.readLine(), dispo);

  		//[PROD_NB_ACHETEE]
  		br.readLine();
  		br.readLine();
  		double[][] prodcost = new double[nb_mag][nb_prod];
  		readDoubleMat(br.readLine(), prodcost);

  		// Travel costs
  		double[][] distcost = new double[nb_mag][nb_mag];
  		readDoubleMat(br.readLine(), distcost);

			assertSymmetricMatrice(distcost);

  		// Row 0 is read as the cost of leaving home to each shop and row 1 as the cost of
  		// returning home.
  		double[][] travelcosthome = new double[2][nb_mag];
  		readDoubleMat(br.readLine(), travelcosthome);


			int[] liste_achat = new int[nb_prod];
			readIntTab(br.readLine(), liste_achat);

			br.readLine(); // [NUM_MAG]
			int nb_magmax = Integer.parseInt(accessLineAfterEqual(br.readLine()).replace(" ", "").replace(";", ""));

  		data = new TPP(nb_mag, nb_prod);

			data.setNb_magmax(nb_magmax);
      data.setListe_achat(liste_achat);

  		data.setDispo(dispo);
  		data.setPrice(prodcost);
  		data.setTravelCost(distcost);
  		data.setTravelCostFromHome(travelcosthome[0]);
  		data.setTravelCostToHome(travelcosthome[1]);

  		data.init();
  		br.close();

  		// This runs on the initialized data, just before the TPP is returned.
  		data.checkAnFixTriangularInequality();

			return data;
    } catch (Exception e) {
      e.printStackTrace();
			return null;
    }

  }

  /**
   * Read a line like :
   * [1,42,56,59,105,107,143,159,160,162,171,174,175,180,181,192,205,231,243];;
   */
  public void readIntTab(String line, int[] mat) {
    // Removes brackets, spaces and ';', then reads exactly mat.length comma-separated values.
    // Extra values are ignored, and too few raise an exception that parse catches.
    String newLine = accessLineAfterEqual(line).replace("[", "").replace(" ","").replace("]", "")
																							.replace(";","");
		Scanner scanRow = new Scanner(newLine);
    scanRow.useDelimiter(",");
		for (int i = 0; i < mat.length; i++) {
			mat[i] = scanRow.nextInt();
		}
  }

	public void readDoubleTab(String line, double[] mat) {
    String newLine = accessLineAfterEqual(line).replace("[", "").replace(" ","").replace("]", "")
																							.replace(";","");

		Scanner scanRow = new Scanner(newLine);
    scanRow.useDelimiter(",");
		for (int i = 0; i < mat.length; i++) {
			mat[i] = scanRow.nextDouble();
		}
  }

  /**
   * Read a matrix like :
   *	[0, 1000000 ,90848 ,92305 ,133247 ,140932 ,107602 ,114772 ,127683 ,150591],
   *	[1000000 ,0 ,70069 ,86850 ,121751 ,174015 ,170567 ,176395 ,182549 ,170897],
   *	[90848 ,70069 ,0 ,19262 ,64646 ,115043 ,136010 ,142988 ,153915 ,151034]];
   */
  public void readDoubleMat(String line, double[][] mat) {
    // Only '[' and spaces are removed. The ']' characters that remain mark the end of each row,
    // and commas separate the values inside a row. Exactly mat.length rows of mat[i].length values
    // are read.
    String newLine = accessLineAfterEqual(line).replace("[", "").replace(" ","");

    Scanner scan = new Scanner(newLine);
    scan.useDelimiter("]");

		for (int i = 0; i < mat.length; i++) {
			String rowi = scan.next();
			Scanner scanRow = new Scanner(rowi);
			scanRow.useDelimiter(",");

			for (int k = 0; k < mat[i].length; k++) {
				mat[i][k] = Double.parseDouble(scanRow.next());
			}
		}
  }

  /**
   * Read a matrix like :
   *	[[0,1,1,1],[1,0,1,0],[1,1,0,1],[1,0,1,0]];
   */
  public void readIntMat(String line, int[][] mat) {
    // Parses the same way as readDoubleMat but reads int values. For the sample, the first row
    // becomes 0,1,1,1.
    String newLine = accessLineAfterEqual(line).replace("[", "").replace(" ","");

    Scanner scan = new Scanner(newLine);
    scan.useDelimiter("]");

		for (int i = 0; i < mat.length; i++) {
			String rowi = scan.next();
			Scanner scanRow = new Scanner(rowi);
			scanRow.useDelimiter(",");

			for (int k = 0; k < mat[i].length; k++) {
				mat[i][k] = scanRow.nextInt();
			}
		}
  }

  /**
   * Read a String like :
   * [DISTANCE_COST]=
   * Return only the part after the "="
   */
  public String accessLineAfterEqual(String line) {
    // Returns the text between the first and second '=', including leading spaces. With nothing
    // after the '=', next() throws NoSuchElementException.
    Scanner scan = new Scanner(line);
    scan.useDelimiter("=");
    scan.next();
    return scan.next();
  }

	/**
	 * Printers only used to debug
	 */
	public void printMat(int[][] mat) {
		for (int i = 0; i < mat.length; i++) System.out.println(Arrays.toString(mat[i]));
	}

  public void printMat(double[][] mat) {
  	for (int i = 0; i < mat.length; i++) System.out.println(Arrays.toString(mat[i]));
  }

	public static void main(String[] args) {
		ParseurMichael p = new ParseurMichael("./data/exemples/exemple2_tpp.dat");
		TPP data = p.parse();
		data.printTPP();
	}

	
}
