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
	private float speed = 0;

	public void SetXOffset(float xOffset) { this.xOffset = xOffset; }
	public float GetXOffset() { return xOffset; }

	/**
	 * Sets the scroll in pixels; the speed is how far it moved since the last report.
	 * @param xPixelOffset
	 */
	public void SetXPixelOffset(int xPixelOffset) {
		speed = Math.abs(xPixelOffset - this.xPixelOffset);
		this.xPixelOffset = xPixelOffset;
	}

	public float GetSpeed() { return speed; }
}
