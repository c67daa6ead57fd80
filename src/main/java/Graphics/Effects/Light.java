package Graphics.Effects;

import android.graphics.Bitmap;

/**
 * A light of the border: its off and on images.
 */
public class Light {
	/**
	 * Neither image is checked for null; both are kept as given.
	 */
	public Bitmap off;
	public Bitmap on;

	public Light(Bitmap off, Bitmap on) {
		this.off = off;
		this.on = on;
	}
}
