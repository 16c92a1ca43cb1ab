package dalvatec.gpsviewer;

import static org.junit.Assert.assertEquals;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import geonames.GeoNamesServer;

public class GPSElevationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void elevationComesFromTheStandInThroughTheProxySetting() throws Exception {
		String home = System.getProperty("user.home");
		File dir = tmp.newFolder("DalvaTec");
		Files.write(new File(dir, "dalvatec.ini").toPath(), ("[Settings]\nuserLanguage=en\ndataDirectory=" + dir + "\n").getBytes());
		Settings settings;
		try {
			System.setProperty("user.home", tmp.getRoot().getPath());
			settings = new Settings();
		} finally {
			System.setProperty("user.home", home);
		}
		HttpServer geonames = GeoNamesServer.start(0);
		try {
			settings.setHttpProxyUseProxy(true);
			settings.setHttpProxyHost("localhost");
			settings.setHttpProxyPort(String.valueOf(geonames.getAddress().getPort()));
			Utils.updateProxySettings(settings);
			GPSElevation elevation = new GPSElevation(null, settings, new Localizer(Locale.ENGLISH));
			assertEquals(GeoNamesServer.altitude(52.52, 13.405), elevation.getElevation("http://ws.geonames.org/srtm3?lat=52.52&lng=13.405"));
		} finally {
			settings.setHttpProxyUseProxy(false);
			Utils.updateProxySettings(settings);
			geonames.stop(0);
		}
	}
}
