package Graphics.Framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Helper class that provides general functionality.
 */
public class Helpers {
	/**
	 * Keyed by resource id; entries are never evicted, so every bitmap loaded through GetBitmap
	 * stays in memory for the life of the process.
	 */
	static HashMap<Integer, Bitmap> cachedImages = new HashMap<Integer, Bitmap>();
	
	/**
	 * Randomize an array using the shuffle algorithm.
	 * @param items
	 */
	public static void Randomize(Object[] items) {
		Random r = new Random();
		Object temp;
		for(int i = 0; i < items.length; i++) {
			// Each position swaps with one of the positions up to it, so every order is equally
			// likely; an empty array skips the loop.
			int randomIndex = r.nextInt(i + 1);
			temp = items[randomIndex];
			items[randomIndex] = items[i];
			items[i] = temp;
		}	
	}
	
	/**
	 * Generates a list of integer numbers within specified range that are
	 * in random order.
	 * @param startNumber
	 * @param endNumber
	 * @return
	 */
	public static int[] GenerateRandomUniqueListFromSequence(int startNumber, int endNumber) {
		// Range is half-open: start 3, end 7 gives four values 3..6. End below start throws on the
		// negative array size.
		int randomIndexes[] = new int[endNumber - startNumber];
		int counter = 0;
		for(int i = startNumber; i < endNumber; i++) {
			randomIndexes[counter++] = i;
		}

		Random r = new Random();
		int temp;
		for(int i = 0; i < randomIndexes.length; i++) {
			int randomIndex = r.nextInt(i + 1);
			temp = randomIndexes[randomIndex];
			randomIndexes[randomIndex] = randomIndexes[i];
			randomIndexes[i] = temp;
		}	
		return randomIndexes;
	}
	
	private static Resources res;
	public static Resources GetResources() { return res; }
	public static void SetResources(Resources r) { res = r;}
	
	public static Bitmap MergeSpritesToBitmap(List<Renderable> sprites, int w, int h) {
		Bitmap map = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(map);
		for(int i = 0; i < sprites.size(); i++) {
			// Each sprite gets a zero-time update with null input first, so scale, rotation and
			// position are baked into its transform before drawing.
			sprites.get(i).Update(0, null);
			sprites.get(i).Draw(c);
		}
		return Bitmap.createBitmap(map, 0, 0, w, h, null, true);
	}

	/**
	 * Loads a bitmap resource, caching it for later calls.
	 */
	public static Bitmap GetBitmap(int resId) {
	   Bitmap bm;
	   if(cachedImages.containsKey(resId)) {
		   bm = cachedImages.get(resId);
	   }
	   else {
		   // Depends on SetResources having been called first, since the resources come from the
		   // static field.
		   bm = BitmapFactory.decodeResource(Helpers.GetResources(), resId);
		   cachedImages.put(resId, bm);
	   }
	   return bm;
	}
}
