package standin;

/* The stand-in server's Im endpoints. */
public class ImSide {

	static void register(StandInServer server) {
	}
}
