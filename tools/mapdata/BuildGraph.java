import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

/**
 * Builds the GraphHopper 0.3 graph (CAR and FOOT, no CH) that the app copies from the asset
 * folder vladikavkaz3: BuildGraph OSM_FILE OUT_FOLDER.
 */
public class BuildGraph {
    public static void main(String[] args) {
        GraphHopper hopper = new GraphHopper().forMobile();
        hopper.setEncodingManager(new EncodingManager("CAR,FOOT"));
        hopper.disableCHShortcuts();
        hopper.setOSMFile(args[0]);
        hopper.setGraphHopperLocation(args[1]);
        hopper.importOrLoad();
        System.out.println("graph " + hopper.getGraph() + ", nodes: " + hopper.getGraph().getNodes());
        hopper.close();
    }
}
