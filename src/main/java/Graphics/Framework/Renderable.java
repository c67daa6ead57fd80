package Graphics.Framework;

import android.graphics.Canvas;

/**
 * Base class of everything in the wallpaper graph: an id, a position, a velocity,
 * a size, a z index and the enabled and visible flags.
 */
public abstract class Renderable {
	private final String id;
	/**
	 * Protected so that subclasses can move a renderable without the setters.
	 */
	protected float x, y, vx, vy;
	private float width, height;
	/**
	 * All start at 0, so siblings draw in the order they were added until one is raised.
	 */
	private int zIndex = 0;
	/**
	 * Update checks only enabled, while Layer.Draw needs both enabled and visible.
	 */
	private boolean enabled = true;
	private boolean visible = true;

	public Renderable(String id) {
		this.id = id;
	}

	public String GetId() { return id; }

	public float GetX() { return x; }
	public float GetY() { return y; }
	public void SetX(float x) { this.x = x; }
	public void SetY(float y) { this.y = y; }

	public float GetVX() { return vx; }
	public float GetVY() { return vy; }
	public void SetVX(float vx) { this.vx = vx; }
	public void SetVY(float vy) { this.vy = vy; }

	public float GetWidth() { return width; }
	public float GetHeight() { return height; }
	public void SetWidth(float width) { this.width = width; }
	public void SetHeight(float height) { this.height = height; }

	/**
	 * Renderables with a higher z index are drawn over those with a lower one.
	 * @param zIndex
	 */
	public void SetZIndex(int zIndex) { this.zIndex = zIndex; }
	public int GetZIndex() { return zIndex; }

	/**
	 * A renderable that is not enabled is neither updated nor drawn.
	 * @param enabled
	 */
	public void Enable(boolean enabled) { this.enabled = enabled; }
	public boolean IsEnabled() { return enabled; }

	public void SetVisible(boolean visible) { this.visible = visible; }
	public boolean GetVisible() { return visible; }

	/**
	 * Called by the engine once the graph is built and sized.
	 */
	public void Initialize() {
	}

	/**
	 * Advance by the frame time, in seconds.
	 * @param frameTime
	 * @param data
	 */
	public abstract void Update(float frameTime, InputData data);

	/**
	 * For a root; Layer calls the two-argument form with itself as the parent.
	 */
	public abstract void Draw(Canvas c);

	public abstract void Draw(Canvas c, Renderable parent);
}
