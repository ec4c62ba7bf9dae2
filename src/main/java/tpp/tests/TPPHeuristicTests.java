/*
 * Runs TPPHeuristic on the Laporte class 1 and class 3 instances and on the two Michael instance
 * folders, printing one LaTeX table row per instance. Each result is checked against the known
 * optimum. A cost below that optimum means the two disagree: on Laporte instances this throws an
 * Error, while on Michael instances it only prints a message.
 */
package tpp.tests;

import java.util.LinkedList;

import tpp.TPP;
import tpp.heuristicTPP.TPPHeuristic;
import tpp.tools.Benchmark;
import tpp.tools.ParseurLaporte;
import tpp.tools.ParseurMichael;

/**
 * Example class that encodes some tests
 */
public class TPPHeuristicTests {

    /** Launchs the heuristic on the Laporte and Michael benchmarks */
    public static void main(String [] args){
        runAllHeurLaporte();
        runAllHeurMichael();
    }

    public static void runAllHeurLaporte(){
        LinkedList<Benchmark.InstanceLaporte> alli= Benchmark.getAllClasse1LaporteInstances();
        for(Benchmark.InstanceLaporte namei: alli){
            ParseurLaporte p =new ParseurLaporte(namei.getFile(),-1);
            TPP data=p.parse();
            runHeurLaporte(data, namei);
        }
        alli= Benchmark.getAllClasse3LaporteInstances();
        for(Benchmark.InstanceLaporte namei: alli){
            ParseurLaporte p =new ParseurLaporte(namei.getFile(),-1);
            TPP data=p.parse();
            runHeurLaporte(data, namei);
        }
    }

    public static void runHeurLaporte(TPP data, Benchmark.InstanceLaporte namei){

        // The header is printed before the check, so when checkOptVal throws, the row is left
        // unfinished.
        Benchmark.printEnteteLaporte(namei);
        TPPHeuristic heur=new TPPHeuristic(data);
        heur.solve();
        checkOptVal(heur, namei);
        printResLaporte(heur);
        System.out.println(" \\\\");
    }

    public static boolean checkOptVal(TPPHeuristic stm, Benchmark.InstanceLaporte namei){
        // Only instances whose recorded time is under 18000 are checked; for the others the known
        // value is not used. Either way the method returns true or throws, and never returns
        // false.
        if(namei.getTime()<18000){
            if(namei.getOptVal()>stm.getCost()){
                stm.showSolution();
                throw new Error("Opt solution incorrect on instance "+namei.getFile()+" value found: "+stm.getCost()+" vs Laporte result:"+
                        namei.getOptVal());
            }else return true;
        }else return true;
    }

    public static void printResLaporte(TPPHeuristic solver){
        // When no solution was found or the time limit was passed, the cost is still printed but
        // the time cell becomes "$>$ limit s"; otherwise getTime is divided by 1000.0, e.g. 2500
        // gives 2.5.
        if(!solver.isSolfound()||solver.getTime()>solver.getTimelimit())
            System.out.print(solver.getNbVisits()+" & "+solver.getCost()+" & $>$ "+solver.getTimelimit()+"s & ");
        else System.out.print(solver.getNbVisits()+" & "+solver.getCost()+" & "+
                Benchmark.round(solver.getTime()/1000.0)+" & ");
    }

    public static void runAllHeurMichael(){
        for(int i=1;i<=25;i++){
            ParseurMichael p =new ParseurMichael("./data/exemples_commun1/exemple"+i+".dat");
            TPP data=p.parse();
            runHeuristic(data, i, false);
        }

        for(int i=1;i<=23;i++){
            ParseurMichael p =new ParseurMichael("./data/exemples_gros/exemple"+i+".dat");
            TPP data=p.parse();
            runHeuristic(data, i, true);
        }
    }

    public static void printEntete(TPP data, int i, boolean gros){
        System.out.print("exemple"+((gros)?"G":"")+"\\_"+i+" & "+data.getNbMag()+" & "+data.getNbProd()+" & "+
                Benchmark.getKnownOptVal(gros, i)+" & "+Benchmark.getKnownOptVisits(gros,i));
    }


    public static void printRes(TPPHeuristic stm){
        // Unlike printResLaporte, the cost cell is dropped when the limit is exceeded or no
        // solution was found.
        if((stm.getTime()>stm.getTimelimit())||!stm.isSolfound())System.out.print(" & $>$ "+stm.getTimelimit()+"s ");
        else System.out.print(" & "+stm.getCost()+" & "+Benchmark.round(stm.getTime()/1000.0)+" ");
    }

    public static void checkOptVal(TPPHeuristic stm, boolean gros, int i){
        int objval=stm.getCost();
        // A too-low cost only counts when a solution was found, and it only prints a message, so
        // the benchmark goes on.
        if(stm.isSolfound()&& objval< Benchmark.getKnownOptVal(gros, i)){
            stm.showSolution();
            System.out.println("Opt solution incorrect on instance "+i+" value found: "+objval+" vs Michael result:"+Benchmark.getKnownOptVal(gros,i));

        }
    }

    public static void runHeuristic(TPP data, int i, boolean gros){
        TPPHeuristic heur=new TPPHeuristic(data);
        heur.solve();
        // The check runs before the header is printed, so any mismatch message appears above its
        // instance's row.
        checkOptVal(heur, gros, i);
        printEntete(data, i, gros);
        printRes(heur);
        System.out.println(" \\\\");
    }
}
