package standin;

/* The stand-in server's Srm endpoints. */
public class SrmSide {

	static void register(StandInServer server) {
	}
}
