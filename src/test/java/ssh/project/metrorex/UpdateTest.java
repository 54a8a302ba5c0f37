/*
 * Exercises "check for update" against a local HTTP server. In one case the server serves a
 * content folder at version 2, in another it breaks off a download midway, and in the last nothing
 * listens on the port. The system property metrorex.remoteUrl points the app at the server.
 * stopServer clears that property, resets the JSON that Constants holds and stops the server, so
 * no test leaks into the next. A good update changes station names and the content version; the
 * failing cases keep version 1 and show a connection error.
 */
package ssh.project.metrorex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.LanguagePack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * TemporaryFolder deletes the served content folder after each test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private HttpServer server;

	@After
	public void stopServer() {
		System.clearProperty("metrorex.remoteUrl");
		Constants.resetJsonObj();
		if (server != null)
			server.stop(0);
	}

	/** Taps App info, "check for update" in the settings and waits for the answer. */
	private String checkForUpdate(MainActivity activity) throws Exception {
		ShadowAlertDialog.reset();
		ExpandableListView settings = (ExpandableListView) activity.findViewById(R.id.settings_list);
		assertEquals(LanguagePack.languageUpdate.get(LanguagePack.language), SettingsTest.text(SettingsTest.row(settings, 2, 2)));
		SettingsTest.click(settings, 2, 2);
		for (int i = 0; i < 200 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); i++) {
			Thread.sleep(50);
			Phone.idle(10);
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The content JSON files are read and written as UTF-16, so text replacement works on decoded
	 * strings.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16);
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_16));
	}

	/** A server folder with all the content files, at content version 2. */
	private File newerContent() throws Exception {
		File content = temp.newFolder("content2");
		for (File file : new File("src/main/assets").listFiles())
			Files.copy(file.toPath(), new File(content, file.getName()).toPath());
		Files.copy(new File("src/main/res/drawable/harta_metrou.png").toPath(), new File(content, "harta_metrou.png").toPath());
		File settingsJson = new File(content, "settings.json");
		write(settingsJson, read(settingsJson).replace("\"contentVersion\": 1", "\"contentVersion\": 2"));
		return content;
	}

	/** Makes the server send half of the file, then stop sending or close the connection. */
	private void breakOff(final File file, final boolean close) {
		server.createContext("/Metrorex/content2/" + file.getName(), exchange -> {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body, 0, body.length / 2);
			exchange.getResponseBody().flush();
			if (close)
				exchange.close();
		});
	}

	@Test
	public void newerContentIsDownloadedAndShown() throws Exception {
		File content = newerContent();
		File stationsJson = new File(content, "stations.json");
		// Renaming Eroilor to Eroii on the server lets a later tap by the new name prove the new
		// data is in use.
		write(stationsJson, read(stationsJson).replace("\"Eroilor\"", "\"Eroii\""));
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		server = stubs.UpdateServer.start(0, content);
		System.setProperty("metrorex.remoteUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/Metrorex/");

		MainActivity activity = Phone.startPastSplash();
		// After a successful download the app reports that the content is up to date.
		assertEquals("The content is up to date.", checkForUpdate(activity));
		ExpandableListView settings = (ExpandableListView) activity.findViewById(R.id.settings_list);
		assertEquals("Content version: 2", SettingsTest.text(SettingsTest.row(settings, 2, 1)));
		Phone.tap(activity, "Eroii");
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listProgram);
		assertEquals("Eroii", ((ProgramListAdapter) list.getAdapter()).data[0].stationName);
		activity.onBackPressed();

		// With lines.json gone from the server, a second check still reports up to date and the
		// version stays 2.
		new File(content, "lines.json").delete();
		assertEquals("The content is up to date.", checkForUpdate(activity));
		assertEquals(2, Constants.getContentVersion(activity));
	}

	@Test
	public void downloadThatBreaksOffIsAConnectingError() throws Exception {
		File stationsJson = new File(newerContent(), "stations.json");
		server = stubs.UpdateServer.start(0, stationsJson.getParentFile());
		System.setProperty("metrorex.remoteUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/Metrorex/");
		MainActivity activity = Phone.startPastSplash();

		breakOff(stationsJson, false);
		assertEquals("Could not reach the update server.", checkForUpdate(activity));
		// The context must be removed first, because HttpServer refuses to create a second context
		// at the same path.
		server.removeContext("/Metrorex/content2/stations.json");
		breakOff(stationsJson, true);
		assertEquals("Could not reach the update server.", checkForUpdate(activity));
		// Neither broken download may raise the stored content version.
		assertEquals(1, Constants.getContentVersion(activity));
	}

	@Test
	public void noServerIsAConnectingError() throws Exception {
		// Binding port 0 and closing the socket leaves a port with nothing listening, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("metrorex.remoteUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/Metrorex/");
		socket.close();
		MainActivity activity = Phone.startPastSplash();
		assertEquals("Could not reach the update server.", checkForUpdate(activity));
		assertEquals(1, Constants.getContentVersion(activity));
	}
}
