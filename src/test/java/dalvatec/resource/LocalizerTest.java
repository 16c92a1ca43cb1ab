/*
 * Walks every menu and toolbar definition in the German bundle and checks that each entry has its
 * label, tooltip and icon resources. It also checks that unknown keys yield null.
 */
package dalvatec.resource;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class LocalizerTest {

	private final Localizer local = new Localizer(Locale.GERMANY);

	@Test
	public void menusAndToolbarsHaveTheirKeys() {
		// A bar's value is a space-separated list of menu keys.
		for (String bar : new String[] { "menubar", "gps.menubar" })
			for (String menu : local.getDynMenuStr(bar).split(" "))
				checkMenu(menu);
		for (String bar : new String[] { "toolbar", "gps.toolbar" })
			for (String item : local.getDynMenuStr(bar).split(" "))
				if (!item.equals("-") && !item.startsWith("(") && !item.equals("%text%")) {
					assertNotNull(item, local.getDynToolImageIcon(item + "Image"));
					assertNotNull(item, local.getDynMenuStr(item + "Tooltip"));
				}
	}

	private void checkMenu(String menu) {
		assertNotNull(menu, local.getDynMenuStr(menu + "Label"));
		for (String item : local.getDynMenuStr(menu).split(" ")) {
			if (item.equals("-"))
				continue;
			// An item whose own key has a value is a submenu and is checked recursively.
			if (local.getDynMenuStr(item) != null) {
				checkMenu(item);
				continue;
			}
			assertNotNull(item, local.getDynMenuStr(item + "Label"));
			String image = local.getDynMenuStr(item + "Image");
			// Images are optional, but one that is named must resolve to a URL.
			if (image != null)
				assertNotNull(image, local.getImageURL(image));
		}
	}

	@Test
	public void absentKeyGivesNull() {
		assertNull(local.getDynMenuStr("noSuchMenu"));
		assertNull(local.getDynToolImageIcon("noSuchItemImage"));
	}
}
