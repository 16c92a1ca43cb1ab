package dalvatec.datamodel;

/**
 * Paths of the files attached to one tour, stored in the collateral file under the tour key.
 */
public class CollateralData {
	public String profile = "";
	public String gpstrack = "";
	public String text = "";
}
