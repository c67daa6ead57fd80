package Graphics.Framework;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renderable that holds other renderables, updates them and draws them in z order.
 */
public class Layer extends Renderable {
	/**
	 * Effects rebuild their children on preference changes while the render thread walks them.
	 */
	private final List<Renderable> renderables = new CopyOnWriteArrayList<Renderable>();

	/**
	 * Integer.compare avoids the overflow that subtracting two z indexes could give.
	 */
	private static final Comparator<Renderable> byZIndex = new Comparator<Renderable>() {
		@Override
		public int compare(Renderable a, Renderable b) {
			return Integer.compare(a.GetZIndex(), b.GetZIndex());
		}
	};

	public Layer(String id) {
		super(id);
	}

	public void AddRenderable(Renderable r) { renderables.add(r); }

	/**
	 * Returns the live list, so callers' additions and removals change what is updated and drawn.
	 */
	public List<Renderable> GetRenderables() { return renderables; }

	public void Clear() { renderables.clear(); }

	@Override
	public void Update(float frameTime, InputData data) {
		// A disabled layer stops all updates below it, whatever the children's own flags.
		if (IsEnabled()) {
			for (Renderable r : renderables) {
				r.Update(frameTime, data);
			}
		}
	}

	@Override
	public void Draw(Canvas c) {
		// A root has no parent, so null is passed on.
		Draw(c, null);
	}

	/**
	 * Draws the children in ascending z index; z indexes may change after they are added.
	 */
	@Override
	public void Draw(Canvas c, Renderable parent) {
		if (GetVisible() && IsEnabled()) {
			// Sorting a copy leaves the live list in insertion order; the sort is stable, so equal
			// z indexes draw in the order added.
			List<Renderable> ordered = new ArrayList<Renderable>(renderables);
			Collections.sort(ordered, byZIndex);
			for (Renderable r : ordered) {
				r.Draw(c, this);
			}
		}
	}
}
