/*
 * Reads options from the command line into static fields, then solves either one instance file or
 * a list of benchmark instances with the CP model. One-file mode prints key/value result lines and
 * re-checks the reported cost with TPPSolutionChecker. Batch mode writes LaTeX table rows to two
 * text files. Every run method reads the static fields through runCP, so read must fill them
 * before main dispatches.
 */
package tpp.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import tpp.TPP;
import tpp.cpmodel.SingleTripModel;

/**
 * Interface to run our approach on all the Laporte et al. instances
 *
 */
public class CPMain {
  /**
   * The value "NONE" is a sentinel: main runs the batch mode when no file was given and the
   * one-file mode otherwise.
   */
  public static String file = "NONE";
  public static int nbshop;
  public static int classe = 3;
  /**
   * A value of -1 keeps the shop limit set by the parser. Only positive values override it, in
   * runCPLaporte(TPP, ...).
   */
  public static int nbmaxvisit = -1;
  public static int verbosity = 0;
  public static boolean checker = true;

  public static int timelimit = 10;
  public static boolean lagrelax = true;
  public static boolean ktsp = false;
  public static boolean appyLSAtEachNewSol = false;
  public static boolean impact = true;


	/**
	 * Nothing runs unless read returns true. I/O errors from either mode are printed rather than
	 * rethrown.
	 */
	public static void main(String[] args) {
    if (read(args)) {
      try {
        if (file.equals("NONE")) runCPLaporte();
        else runOneFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
	}

  /**
   * Arguments are taken in pairs: the loop's i++ moves to the value, so "-file a.tpp -timelimit 5"
   * gives {-file=a.tpp, -timelimit=5}. A key given twice keeps its last value. With no arguments
   * it prints the usage and returns false. Except for -nbshop, options are applied only when -file
   * is present; otherwise an Error is thrown.
   */
  public static boolean read(String[] args) {
    HashMap<String, String> options = new HashMap<String, String>();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i++];
      String val = args[i];
      options.put(arg, val);
    }
    if (options.isEmpty()) {
      System.out.println("Usage:");
      System.out.println("-timelimit t : time limit in seconds (t=10 by default)");
      System.out.println("-file f      : path to the file (in format of Laporte)");
      System.out.println("-lagr b      : b in {true, false} indicate the use lagrangian bound (true by default)");
      System.out.println("-ls   b      : b in {true, false} indicates the use of a quick local search step around each new improving solution found (false by default)");
      System.out.println("Example: ");
      System.out.println("java -cp cptpp.jar tpp.tools.CPMain -file EEuclideo.50.50.1.tpp -timelimit 10");
      return false;
    } else {
      if (options.containsKey("-nbshop")) nbshop = Integer.parseInt(options.get("-nbshop"));

      if (options.containsKey("-file")) {
        file = options.get("-file");

        if (options.containsKey("-timelimit")) timelimit = Integer.parseInt(options.get("-timelimit"));
        if (options.containsKey("-verb")) verbosity = Integer.parseInt(options.get("-verb"));

        if (options.containsKey("-lagr")) lagrelax = Boolean.parseBoolean(options.get("-lagr"));
        if (options.containsKey("-ktsp")) ktsp = Boolean.parseBoolean(options.get("-ktsp"));
        if (options.containsKey("-classe")) classe = Integer.parseInt(options.get("-classe"));
        if (options.containsKey("-ls")) appyLSAtEachNewSol = Boolean.parseBoolean(options.get("-ls"));
        if (options.containsKey("-impact")) impact = Boolean.parseBoolean(options.get("-impact"));
        if (options.containsKey("-nmaxv"))
          nbmaxvisit = Integer.parseInt(options.get("-nmaxv"));
        return true;
      }
      else throw new Error("file is unspecified, add -file f in your command line");
    }
  }

  /**
   * Parses the file with no identifier (-1), solves it, and prints one line per statistic. It then
   * recomputes the cost from the solution. If the solution is infeasible or the recomputed cost
   * differs, it throws an Error, so CHECKER_COST is printed only when both costs agree.
   */
  public static void runOneFile() throws IOException {
    File f = new File(file);
    ParseurLaporte p = new ParseurLaporte(file, -1);
    TPP data = p.parse();
		SingleTripModel stm = runCP(data);

    System.out.println("FILE:         " + f.getName());
    System.out.println("NB_MAG:       " + data.getNbMag());
    System.out.println("NB_PROD:      " + data.getNbProd());
		System.out.println("TLIM_REACHED: " + stm.hasReachedTimeLimit());
		System.out.println("FEAS:         " + stm.isFeasible());
		System.out.println("OBJ:          " + stm.getBestValue());
		System.out.println("NB_VISIT:     " + stm.getNbVisit());
		System.out.println("TIME:         " + Benchmark.round(stm.getTime()));
		System.out.println("BACK:         " + stm.getBackTrackCount());
    int[] solution = stm.getSolution();
		System.out.println("SOLUTION:     " + Arrays.toString(solution));

    TPPSolutionChecker checker = new TPPSolutionChecker(data, solution, stm.getBestValue());
    if(!checker.checkSolution()) {
      throw new Error("Error while checking solution of data nbMag:"+data.getNbMag()
          + " nbProd:" + data.getNbProd()
          + " solution given of cost " + stm.getBestValue()
          + " but cost recomputed " + checker.getRecomputedCost());
    }
    System.out.println("CHECKER_COST: " + checker.getRecomputedCost());

  }

  /**
   * Builds an output base name from the settings. For example, nbshop 50 with the defaults gives
   * "laporteres_50_lr1_ktsp0_h1_nmax-1_t10".
   */
  public static String getNameOfFile() {
    return "laporteres_" + nbshop +
          "_lr" + (lagrelax ? 1 : 0) +
          "_ktsp" + (ktsp ? 1 : 0) +
          "_h" + (impact ? 1 : 0) +
          "_nmax" + nbmaxvisit +
          "_t" + timelimit;
  }

  /**
   * Writes two tables for the same instances. The first puts two instances on each LaTeX row and
   * the second puts one instance per row. An nbshop of -1 selects every instance of the class; any
   * other value selects only the instances with that shop count.
   */
  public static void runCPLaporte() throws IOException{
    BufferedWriter f = new BufferedWriter(new FileWriter(new File(getNameOfFile() + ".txt")));
    BufferedWriter f2 = new BufferedWriter(new FileWriter(new File(getNameOfFile() + "_table.txt")));


    LinkedList<Benchmark.InstanceLaporte> alli;
    if (nbshop == -1) alli = Benchmark.getAllLaporteInstances(classe);
    else alli = Benchmark.getLaporteInstances(nbshop, classe);

    int cpt = 0;

    for (Benchmark.InstanceLaporte namei : alli) {
      ParseurLaporte p = new ParseurLaporte(namei.file, -1);
      TPP data = p.parse();
      runCPLaporte(data, namei, f, f2);
      cpt++;
      // cpt alternates between 1 and 2. After the first instance of a pair it writes a column
      // separator; after the second it ends the row and resets to 0. With an odd count, the last
      // row is left open with a trailing " & ".
      if (cpt % 2 == 0) {
        f.write(" \\\\");
        f.newLine();
        cpt = 0;
      }
      else
        f.write(" & ");

      f2.write(" \\\\");
      f2.newLine();
    }
    f.flush();
    f.close();

    f2.flush();
    f2.close();

  }

  /**
   * Writes the reference columns (name, visits, optimum, time) and ends with a separator, so the
   * result columns follow on the same row.
   */
  public static void printEnteteLaporte(Benchmark.InstanceLaporte namei, BufferedWriter bf) throws IOException {
    bf.write(namei.name + " & " + namei.getNbVisits()
              + " & " + namei.getOptVal()
              + " & " + namei.getTime()
              + " & "
          );

  }

  /**
   * When the time limit is hit, the time column shows "$>$ <limit>s" instead of the measured time.
   */
  public static void printResLaporte(BufferedWriter bf, SingleTripModel stm, Benchmark.InstanceLaporte namei) throws IOException {
    if (stm.hasReachedTimeLimit())
      bf.write(stm.getNbVisit()
                + " & " + formatBestValue(stm, namei)
                + " & $>$ " + stm.getTimelimitInS() + "s"
                + " & " + stm.getBackTrackCount()
              );
    else
      bf.write(stm.getNbVisit()
                + " & " + formatBestValue(stm, namei)
                + " & " + Benchmark.round(stm.getTime())
                + " & " + stm.getBackTrackCount()
              );

  }

  /**
   * A value strictly below the reference optimum is shown in bold. An equal or larger value is
   * shown plain, and "-" means no feasible solution was found.
   */
  public static String formatBestValue(SingleTripModel stm, Benchmark.InstanceLaporte namei) {
    if (stm.isFeasible()){
      if (stm.getBestValue() < namei.getOptVal())
        return "\\textbf{" + stm.getBestValue() + "}";
      else
        return "" + stm.getBestValue();
    } else
      return "-";
  }

  /**
   * Both writers always get a complete row. If the solver runs out of memory, four -1 placeholders
   * keep the column count. Flushing after each instance writes that instance's row out before the
   * next one starts.
   */
  public static void runCPLaporte(TPP data, Benchmark.InstanceLaporte namei, BufferedWriter bf, BufferedWriter bf2) throws IOException {
    printEnteteLaporte(namei, bf);
    printEnteteLaporte(namei, bf2);

    if (nbmaxvisit > 0) data.setNb_magmax(nbmaxvisit);

    SingleTripModel stm1 = null;
    try {
      stm1 = runCP(data);
      printResLaporte(bf, stm1, namei);
      printResLaporte(bf2, stm1, namei);
      // Dropping the reference here lets the model be reclaimed before the next instance is built.
      stm1 = null;
    }  catch (OutOfMemoryError e) {
      bf.write("-1 & -1 & -1 & -1");
      bf2.write("-1 & -1 & -1 & -1");
    }

    bf.flush();
    bf2.flush();

  }

  /**
   * Maps the static flags onto the model. The Lagrangian bound and its filtering are switched on
   * or off together. Dominance is always on and the LR N-value option is always off. buildModel
   * must come before solve.
   */
  public static SingleTripModel runCP(TPP data) {
		SingleTripModel stm1 = new SingleTripModel(data);
		stm1.setTimelimitInS(timelimit);
    stm1.setImpactBranching(impact);
    stm1.setHeuristicAtEachNewSolution(appyLSAtEachNewSol);

    if (lagrelax) {
      stm1.setLR(true);
      stm1.setFilteringInLR(true);
    } else {
      stm1.setLR(false);
      stm1.setFilteringInLR(false);
    }
    if (ktsp) stm1.setkTSPLb(true);
    else stm1.setkTSPLb(false);
    stm1.setDominance(true);
    stm1.setLRNvalue(false);

		stm1.buildModel();

		stm1.solve(false);
    return stm1;
  }

}
