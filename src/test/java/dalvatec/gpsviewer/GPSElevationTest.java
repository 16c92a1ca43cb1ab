package dalvatec.gpsviewer;

import static org.junit.Assert.assertEquals;

import dalvatec.TempHome;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.Utils;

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
		Settings settings = TempHome.settings(tmp.getRoot());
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
