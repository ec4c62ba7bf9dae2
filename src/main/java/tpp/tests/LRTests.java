/*
 * Runs the Lagrangian relaxation solvers on the benchmark instances and checks them against linear
 * solvers, printing one LaTeX table row per instance. Each run first solves the exact model (flag
 * false) to get the reference optimum, then the Lagrangian solvers and the model built with flag
 * true. Each lower bound becomes a percentage gap to that optimum. Rows whose gaps disagree are
 * marked with "WARNING", and a gap of 100 or more for the first Lagrangian solver stops the run
 * with an Error.
 */
package tpp.tests;

import java.util.LinkedList;

import tpp.TPP;
import tpp.pmedian.NVALUELagrangianSolver;
import tpp.pmedian.NVALUELinearSolver;
import tpp.pmedian.PMEDLagrangianSolver1;
import tpp.pmedian.PMEDLagrangianSolver2;
import tpp.pmedian.PMEDLinearSolver;
import tpp.tools.Benchmark;
import tpp.tools.ParseurLaporte;
import tpp.tools.ParseurMichael;

/**
 * Example class that encodes some tests
 */
public class LRTests {

    /** Launchs all LR test on Laporte and  Michael benchmarks */
    public static void main(String [] args){
        runAllLR();
    }

    /**
     * Builds the first cells of a Michael row; "\\_" prints as \_ so LaTeX shows an underscore,
     * and the "G" prefix marks the larger instance set, e.g. "exempleG\_3 & ...".
     */
    public static String getName(TPP data, int i, boolean gros){
        return "exemple"+((gros)?"G":"")+"\\_"+i+" & "+data.getNbMag()+" & "+data.getNbProd()+" & ";
    }

    public static void printEnteteLR(TPP data, int i, boolean gros){
        System.out.print(getName(data, i, gros));
    }

    public static void runAllLR(){
        // Only the class 3 Laporte instances are used here; each file is parsed again for the
        // second loop, so each solver starts from fresh data.
        LinkedList<Benchmark.InstanceLaporte> allinsts= Benchmark.getAllClasse3LaporteInstances();

        System.out.println("Check NValue on Laporte Instances");
        for(Benchmark.InstanceLaporte namei: allinsts){
            ParseurLaporte p =new ParseurLaporte(namei.getFile(),-1);
            TPP data=p.parse();
            runNvalueLagRelaxation(data, 15, namei);
        }

        System.out.println("Check PMEDIAN on Laporte Instances");
        for(Benchmark.InstanceLaporte namei: allinsts){
            ParseurLaporte p =new ParseurLaporte(namei.getFile(),-1);
            TPP data=p.parse();
            runPMEDLagRelaxation(data, 15, namei, -1, false);
        }

        System.out.println("Check PMEDIAN on Michael Instances");
        // Michael instances use 5 as max instead of the 15 used for Laporte, and the two folders
        // hold 25 and 23 numbered files.
        for(int i=1;i<=25;i++){
            ParseurMichael p =new ParseurMichael("./data/exemples_commun1/exemple"+i+".dat");
            TPP data=p.parse();
            runPMEDLagRelaxation(data, 5, null, i, false);
        }

        for(int i=1;i<=23;i++){
            ParseurMichael p =new ParseurMichael("./data/exemples_gros/exemple"+i+".dat");
            TPP data=p.parse();
            runPMEDLagRelaxation(data, 5, null, i, true);
        }
    }

    public static void runPMEDLagRelaxation(TPP data, int max, Benchmark.InstanceLaporte namei, int i, boolean gros){
        PMEDLinearSolver solverIP =new PMEDLinearSolver(data, false, max);
        solverIP.buildLP();
        solverIP.solve();
        // The optimum is truncated to int because percentageOfGap takes int arguments.
        int optval=(int)solverIP.getOptVal();

        PMEDLagrangianSolver1 solverlr=new PMEDLagrangianSolver1(max,data,false);
        solverlr.everythingIsUnknown();
        solverlr.lagrangianRelaxation();
        double gapSolverL1=percentageOfGap(optval,solverlr.getNewLB());

        PMEDLagrangianSolver2 solverlr2=new PMEDLagrangianSolver2(max, data);
        solverlr2.everythingIsUnknown();
        solverlr2.lagrangianRelaxation();
        double gapSolverL2=percentageOfGap(optval,solverlr2.getNewLB());

        PMEDLinearSolver solverLP =new PMEDLinearSolver(data,true,max);
        solverLP.buildLP();
        solverLP.solve();
        // The value of the flag-true model is also truncated to int before its gap is computed, so
        // its fractional part is dropped.
        double gapSolverLP=percentageOfGap(optval,(int)solverLP.getOptVal());

        // For a positive optimum, a gap of 100 or more means the bound is zero or negative, e.g.
        // optval 50 and lb 0 gives 100.
        if(gapSolverL1!=gapSolverLP||gapSolverL2>=100) System.out.print("WARNING ");
        if(namei!=null)Benchmark.printEnteteLaporte(namei);
        else printEnteteLR(data,i,gros);
        System.out.print(solverIP.getOptVal()+" & "+solverIP.getTime()+" & ");
        System.out.print(solverlr.getNbIter()+" & "+gapSolverL1+" & "+solverlr.getTime()+" & ");
        System.out.print(solverlr2.getNbIter()+" & "+gapSolverL2+" & "+solverlr2.getTime()+" & ");
        System.out.println(gapSolverLP+" & "+solverLP.getTime()+" \\\\");
        // The Error is thrown only after the row is printed, so the failing instance still shows
        // in the output.
        if(gapSolverL1>=100) throw new Error("Lagrangian relaxation did not converge on "+
                ((namei==null)?getName(data, i, gros):namei.getFile())+" !");
    }

    public static void runNvalueLagRelaxation(TPP data,int max, Benchmark.InstanceLaporte namei){
        NVALUELinearSolver solverIP =new NVALUELinearSolver(data, false, max);
        solverIP.buildLP();
        solverIP.solve();
        int optval=(int)solverIP.getOptVal();

        NVALUELagrangianSolver solverlr=new NVALUELagrangianSolver(max,data,false);
        solverlr.everythingIsUnknown();
        solverlr.lagrangianRelaxation();
        double gapSolverL1=percentageOfGap(optval,solverlr.getNewLB());


        NVALUELinearSolver solverLP =new NVALUELinearSolver(data,true,max);
        solverLP.buildLP();
        solverLP.solve();
        double gapSolverLP=percentageOfGap(optval,(int)solverLP.getOptVal());

        // Unlike the PMEDIAN check, there is no second Lagrangian solver here, so only the first
        // gap is compared with the gap of the flag-true model.
        if(gapSolverL1!=gapSolverLP) System.out.print("WARNING ");
        Benchmark.printEnteteLaporte(namei);
        System.out.print(solverIP.getOptVal()+" & "+solverIP.getTime()+" & ");
        System.out.print(solverlr.getNbIter()+" & "+solverlr.getNewLB()+" &  "+gapSolverL1+" & "+solverlr.getTime()+" & ");
        System.out.println(gapSolverLP+" & "+solverLP.getTime()+" \\\\");
        if(gapSolverL1>=100) throw new Error("Lagrangian relaxation did not converge on "+
                namei.getFile()+" !");
    }

    /**
     * Computes 100*(optval-lb) in int arithmetic, then divides as a double, e.g. optval 200 and lb
     * 190 gives 1000/200 = 5.0 before Benchmark.round; an optval of 0 makes the division yield an
     * infinite or NaN value.
     */
    public static double percentageOfGap(int optval, int lb){
        return Benchmark.round((double)(100*(optval-lb))/optval);
    }
}
