/*
 * Builds a border of blinking lights along the top, right and left edges of the layer and changes
 * its pattern every so often. Each Light becomes a two-frame off/on animation list that sprites
 * share. Initialize lays out sprites using the first list, then UpdatePattern gives alternating
 * sprites two randomly chosen lists. Update calls UpdatePattern every HoldTime calls, and a
 * preference change rewrites frame durations in place and picks a new pattern.
 */
package Graphics.Effects;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Lights extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * One [off, on] frame list per Light, in the same order as lightImages; sprites hold these
	 * lists directly, so edits to their frames reach every sprite using them.
	 */
	List<List<AnimationFrame>> lights = new ArrayList<List<AnimationFrame>>();
	private final float lightscale = .6f;
	Sprite composite;
	private final float topOffset = 30f;

	private final float lightpad = 0;

	private final Random r = new Random();

	private int cycleTime = 0;
	private int defaultCycleTime = 0;

	private int HoldTime = 200;
	/**
	 * How many leading entries of lights the pattern may pick from; it must be at least 1 and at
	 * most lights.size() for r.nextInt to work.
	 */
	private int lightsToUseCount =1;
	
	public Lights(String id, int cycleTime, Light[] lightImages) {
		super(id);
		defaultCycleTime  = cycleTime;
		this.cycleTime = cycleTime;
		this.lightImages = lightImages;
		lightsToUseCount = lightImages.length;
		CreateLights();
	}

	public Lights(String id, int cycleTime, Light[] lightImages, int lightsToUseCount) {
		super(id);
		defaultCycleTime  = cycleTime;
		this.cycleTime = cycleTime;
		this.lightImages = lightImages;
		this.lightsToUseCount = lightsToUseCount;
		CreateLights();
	}
	
	private Light[] lightImages;

	/**
	 * Both frames get cycleTime as their duration, so the on and off phases last equally long.
	 */
	private void CreateLights(){
		for (int i = 0; i < lightImages.length; i++) {
			List<AnimationFrame> lightPair = new ArrayList<AnimationFrame>();
			lightPair.add(new AnimationFrame(lightImages[i].off, cycleTime));
			lightPair.add(new AnimationFrame(lightImages[i].on, cycleTime));
			lights.add(lightPair);
		}
		
	}
	
	public void Initialize() {
//		Set up lights

		float tot = lights.get(0).get(0).image.getWidth() * lightscale + lightpad;
		// Counts come from the first light's scaled width plus pad: with a 50 px image tot is 30,
		// so a 480-wide layer gives topCount 15 (top loop i=0..14), and an 800-high layer gives
		// ltCount about 25.7, which yields 27 right-side and 26 left-side lights.
		float ltCount = GetHeight() / tot - 1;
		float topCount = GetWidth() / tot - 1;
		Log.d("lights", "width" + GetWidth() + " " + topCount);
		for (int i = 0; i < topCount; i++) {
			Sprite light = new Sprite(lights.get(0), "light" + i);
			light.SetScale(lightscale, lightscale);
			light.SetZIndex(1);
			// The top row starts 10 px in and sits 4 px above topOffset; spacing uses the sprite's
			// own width rather than tot.
			light.SetX(i * (light.GetWidth() + lightpad) + 10);
			light.SetY(topOffset -4);
			light.loopAnimation = true;
			AddRenderable(light);
			
		}

		for (int i = 0; i < ltCount + 1; i++) {
			Sprite light = new Sprite(lights.get(0), "light" + i);
			light.SetScale(lightscale, lightscale);
			light.SetZIndex(1);
			light.SetX(GetWidth() - light.GetWidth() + 10);
			// Rotated 90 degrees and stacked downward from topOffset along the right edge; this
			// column gets one more light than the left one.
			light.SetRotation(90);
			light.SetY(i * (light.GetWidth() + lightpad) + topOffset);
			light.loopAnimation = true;
			AddRenderable(light);
		}
		for (int i = 0; i < ltCount; i++) {
			Sprite light = new Sprite(lights.get(0), "light" + i);
			light.SetScale(lightscale, lightscale);
			light.SetZIndex(1);
			light.SetX( -10);
			light.SetRotation(-90);
			light.SetY(i * (light.GetWidth() + lightpad) + topOffset);
			light.loopAnimation = true;
			AddRenderable(light);
		}

		// Called here so a pattern is in place before the first Update.
		UpdatePattern();
	}

	private List<List<AnimationFrame>> CreateLightPattern() {
		List<List<AnimationFrame>> doublePattern = new ArrayList<List<AnimationFrame>>();
		// The two picks are independent and may be the same light.
		doublePattern.add(lights.get(r.nextInt(lightsToUseCount)));
		doublePattern.add(lights.get(r.nextInt(lightsToUseCount)));
		return doublePattern;
	}

	private void UpdatePattern() {

		// With a nonzero cycle time, even sprites go to frame 0 (off) while odd ones go to frame 1
		// (on), so neighbours blink in opposite phase; with cycleTime 0 both land on frame 1.
		int offset = 0;
		if (cycleTime != 0)
			offset = -1;

		List<List<AnimationFrame>> doubles = CreateLightPattern();


		for (int i = 0; i < this.GetRenderables().size(); i++) {
			// The cast holds because this layer only adds Sprites.
			Sprite s = (Sprite) this.GetRenderables().get(i);
			if (i % 2 == 0) {
				s.SetAnimation(doubles.get(0));
				s.GotoFrame(offset + 1);
			} else {
				s.SetAnimation(doubles.get(1));
				s.GotoFrame(1);
			}
		}
	}

	/**
	 * Starts at 1, so the first new pattern comes on the 200th Update; after that it resets to 0
	 * and increments, giving one every 200 calls.
	 */
	int counter = 1;

	@Override
	public void Update(float time, InputData data) {

		super.Update(time, data);

		if (counter == HoldTime) {
			UpdatePattern();
			counter = 0;
		}

		counter++;

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equalsIgnoreCase("LightCycleTime")||key.equalsIgnoreCase("ColorLights")){
			// With ColorLights on, the random picks can use every light; with it off, both picks
			// are limited to the first light.
			lightsToUseCount = sharedPreferences.getBoolean("ColorLights", false) ? lights.size():1;
			// The stored value is a string; a non-integer throws NumberFormatException.
			cycleTime = Integer.parseInt(sharedPreferences.getString("LightCycleTime",String.valueOf(defaultCycleTime)));	
			for (int i =0; i<this.lights.size();i++){
				// Durations change on the existing frame objects, so sprites already holding these
				// lists pick up the new timing without being rebuilt.
				lights.get(i).get(0).duration = cycleTime;
				lights.get(i).get(1).duration = cycleTime;
			}
			UpdatePattern();
			
		}
	}
}
