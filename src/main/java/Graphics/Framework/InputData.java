package Graphics.Framework;

/**
 * Input that the engine hands to every renderable on update: the home screen's scroll offset.
 */
public class InputData {
	/**
	 * From 0 (leftmost screen) to 1 (rightmost); starts at the centre.
	 */
	private float xOffset = .5f;
	private int xPixelOffset = 0;

	/**
	 * Not clamped: values outside 0 to 1 are kept as given.
	 */
	public void SetXOffset(float xOffset) { this.xOffset = xOffset; }
	public float GetXOffset() { return xOffset; }

	public void SetXPixelOffset(int xPixelOffset) { this.xPixelOffset = xPixelOffset; }
}
