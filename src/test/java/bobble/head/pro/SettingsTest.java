/*
 * Checks, without a device, that the manifest declares the wallpaper service and that its metadata
 * names the settings activity. It also checks that this activity shows the support page in a
 * WebView and that every generated resource id resolves to its own name.
 */
package bobble.head.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen and what the wallpaper rests on: the manifest, the wallpaper's metadata and the resources.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Reads the wallpaper's metadata as the wallpaper picker does. */
	static WallpaperInfo Wallpaper(Context context) throws Exception {
		// Takes the first service that answers the wallpaper intent; this fails with an index
		// error if none is declared.
		return new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
			new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
	}

	/** Opens the settings activity that the metadata names and gives the page that its WebView loaded. */
	static String SettingsPage(WallpaperInfo info) throws Exception {
		// setup runs the activity through create, start and resume; asSubclass fails at once if
		// the named class is not an Activity.
		Activity settings = Robolectric.buildActivity(
			Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
		// The content view's first child is expected to be the WebView; its shadow records the
		// data last passed to loadData.
		WebView page = (WebView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(page).getLastLoadData().data;
	}

	@Test
	public void WallpaperMetadataOpensSettingsWithSupportPage() throws Exception {
		WallpaperInfo info = Wallpaper(RuntimeEnvironment.getApplication());
		assertEquals("bobble.head.pro.Bobblehead", info.getServiceName());
		assertEquals("bobble.head.pro.Settings", info.getSettingsActivity());
		assertTrue(SettingsPage(info).startsWith("If you like this app, please help support our development!"));
	}

	@Test
	public void CommittedIdsNameTheirResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Both the app's and the framework's R classes are expected to resolve under the app's
		// package, and each id must name exactly the resource type and entry of its field.
		for (Class<?> r : new Class<?>[] { R.class, Graphics.Framework.R.class })
			for (Class<?> type : r.getDeclaredClasses())
				for (Field id : type.getFields())
					assertEquals("bobble.head.pro:" + type.getSimpleName() + "/" + id.getName(),
						res.getResourceName(id.getInt(null)));
	}
}
