package Graphics.Framework;

import android.graphics.Bitmap;

/**
 * One frame of a sprite's animation: its image and how many updates it stays.
 */
public class AnimationFrame {
	public Bitmap image;
	/**
	 * A count of updates, not seconds; the lights test expects 0 when cycle time is 0.
	 */
	public int duration;

	public AnimationFrame(Bitmap image, int duration) {
		this.image = image;
		this.duration = duration;
	}
}
