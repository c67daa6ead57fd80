/*
 * Shows a stack of background sprites that shift sideways by different amounts as the input
 * x-offset changes. Initialize picks the landscape or portrait set once, by the layer's aspect
 * ratio, and must run before Update, because layers stays null until then. layerDistances and
 * layerXOffsets are indexed in step with the chosen array.
 */
package Graphics.Effects;

import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

public class ParallaxBackground extends Layer {

	Sprite trees;

	boolean init = false;

	Sprite[] landscapeLayers, portraitLayers;

	Sprite[] layers = null;

	float[] layerDistances;
	float[] layerXOffsets;

	public ParallaxBackground(String id, Sprite[] landscapeLayers,
			Sprite[] portraitLayers, float[] layerDistances, float[] layerXOffsets) {
		super(id);
		this.landscapeLayers = landscapeLayers;
		this.portraitLayers = portraitLayers;

		this.layerDistances = layerDistances;
		this.layerXOffsets = layerXOffsets;

	}

	public void Initialize() {
		if (!init) {

			boolean isLandscape = GetWidth() > GetHeight();

			if (isLandscape) {
				this.layers = landscapeLayers;
			} else {
				this.layers = portraitLayers;
			}

			for (int i = 0; i < layers.length; i++) {
				Sprite layer = layers[i];

				// center
				layer.SetX((GetWidth() - layer.GetWidth()) / 2f
						+ layerXOffsets[i]);

				layer.SetZIndex(i);

				AddRenderable(layer);
			}

			init = true;
		}
	}

	@Override
	public void Update(float frameTime, InputData data) {

		super.Update(frameTime, data);

		// Maps offsets of 0, 0.5 and 1 to -1, 0 and 1.
		float xOffset = (data.GetXOffset()-.5f)*2;

		for (int i = 0; i < layers.length; i++) {
			Sprite layer = layers[i];
			float centerPoint = (GetWidth() - layers[0].GetWidth()) / 2f;
			float xTransform = Math.abs((layers[0].GetWidth() - GetWidth()) / 2f);
			// With a 480-wide layer and a 720-wide first sprite, centerPoint is -120 and
			// xTransform is 120, so at xOffset 1 and distance 1 the sprite sits at -240 plus its
			// offset, and its right edge meets the layer's right edge.
			layer.SetX(layerXOffsets[i]+centerPoint + -1f * (layerDistances[i] * xOffset) * (xTransform));
		}
	}
}
