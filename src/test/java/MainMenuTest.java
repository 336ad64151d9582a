import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the game once for a test class and brings it back to the main menu before each test. */
public abstract class MainMenuTest {

	static GameHost host;
	LinkCanvas engine;

	@BeforeClass
	public static void start() {
		host = GameHost.start();
	}

	@Before
	public void toMainMenu() {
		// Read again before each test, because a test may restart the MIDlet and replace
		// host.engine.
		engine = host.engine;
		host.toMainMenu();
	}
}
