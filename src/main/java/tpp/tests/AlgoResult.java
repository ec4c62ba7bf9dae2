package tpp.tests;

public class AlgoResult {
    public String name;   // name of the solver tested
    public int nbNodes;   // total nb nodes explored
    public int totalTime; // total time in ms
    public int maxTime;   // max time in ms
    /**
     * Held as a double so the averages in toString divide in floating point.
     */
    public double nbExperiment;    // number of executions


    public AlgoResult(String name, int nbNodes, int totalTime){
        this.name=name;
        this.nbNodes=nbNodes;
        this.totalTime=totalTime;
        maxTime=0;
        nbExperiment=0;
    }

    public void addNodes(int add){nbNodes+=add;}
    public void addTime(int add){
        if (add>maxTime) maxTime=add;
        totalTime+=add;
        nbExperiment+=1;
    }

    @Override
    public String toString() {
        // Before any addTime nbExperiment is 0, giving NaN or Infinity. Times are stored in ms and
        // printed in seconds.
        return "AlgoResult{" +
                "name='" + name + '\'' +
                ", AvgNbNodes=" + round(nbNodes /nbExperiment) +
                ", AvgTime=" + round(totalTime /(1000.0*nbExperiment))+
                ", maxTime=" + round(maxTime /1000.0) +
                '}';
    }

    public double round(double r){
        // Two decimals: 1.23456 becomes Math.round(123.456)/100.0 = 1.23.
        return Math.round(r*100)/100.0;
    }
}
