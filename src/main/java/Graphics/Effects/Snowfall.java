/*
 * Animates falling snowflake sprites that recycle from bottom to top, slide against changes in the
 * input x-offset, and otherwise drift and spin at random. Each flake has a FlakeState at the same
 * index that holds its spin and drift speed. Initialize rebuilds both arrays under the r lock that
 * Update also takes, so a flake-count preference change can rebuild without interleaving with an
 * update. Speed and drift preferences change values that Update reads on later frames.
 */
package Graphics.Effects;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Snowfall extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener {

	Sprite[] flakes;
	/**
	 * Parallel to flakes, index for index.
	 */
	FlakeState[] metadata;

	List<AnimationFrame> highResSnow = new ArrayList<AnimationFrame>();
	List<AnimationFrame> lowResSnow = new ArrayList<AnimationFrame>();

	private int flakeCount = 0;
	private int defaultCount = 120;
	
	float snowSpeed = 1.25f;
	float defaultSnowSpeed = 1.25f;

	Random r = new Random();
	

	float parallaxSpeed = 0f;
	
	/**
	 * Either +1 or -1; used only as the upper end of a new drift for flakes moving left.
	 */
	float snowDrift = -1;
	
	private float lastXOffset = .5f;

	public Snowfall(String id, int flakeCount, float speed, float parallaxSpeed, Bitmap lowResFlake,
			Bitmap highResFlake, boolean snowDrift) {
		super(id);
		this.flakeCount = flakeCount;
		this.defaultCount = flakeCount;

		
		SetFlakeImages(lowResFlake,highResFlake);
		
		defaultSnowSpeed = speed;
		snowSpeed = speed;
		this.parallaxSpeed = parallaxSpeed;
		
		if(snowDrift)
			this.snowDrift = 1;
	}
	
	public void SetFlakeImages(Bitmap lowRes, Bitmap highRes){
		lowResSnow.add(new AnimationFrame(lowRes, 0));
		highResSnow.add(new AnimationFrame(highRes, 0));
	}

	
	
	public void Initialize() {
		
		this.Clear();
		
		synchronized (r) {
		
		flakes = new Sprite[flakeCount];

		this.metadata = new FlakeState[flakeCount];

		
		for (int i = 0; i < flakeCount; i++) {
			// nextInt(11) > 1 holds for 9 of the 11 values, so about 82% of flakes use the low-res
			// image.
			boolean lowRes = r.nextInt(11) > 1;
			Sprite fl = new Sprite(lowRes ? lowResSnow : highResSnow, "flake");
			fl.SetY(r.nextInt((int)GetHeight()+10) - 20);
			// Low-res flakes scale from 0.5 to 1.65, high-res ones from 0.4 to 1.19.
			float scale = lowRes ? (r.nextInt(70) + 30) / 60f : .4f+(r.nextInt(80)/100f);
			fl.SetScale(scale, scale);
			fl.Filter(true);
			fl.SetVY(snowSpeed * (fl.GetWidth() / 3f));
			float xPos = r.nextInt((int)GetWidth()+10) - 10;
			fl.SetX(xPos);
			fl.SetVX(snowSpeed*r.nextFloat());
			
			

			AddRenderable(fl);

			flakes[i] = fl;

			FlakeState st = new FlakeState();
			if (!lowRes) {
				// Direction is -1, 0 or 1 (0 half the time); low-res flakes keep 0 and never spin.
				st.rotationDir = r.nextInt(2) - r.nextInt(2);
				st.rotationSpeed = r.nextFloat() * 4f;
			}
			metadata[i] = st;

		}
		} //sync

	}

	
	
	@Override
	public void Update(float frameTime, InputData data) {

		
		
		super.Update(frameTime, data);

		
		int visibleCount = 0;
		
		synchronized (r) {
		
		for (int i = 0; i < flakes.length; i++) {
			Sprite flake = flakes[i];

			
			if (flake.GetY() > GetHeight()) {
				flake.SetY(-r.nextInt(100));
				float x = r.nextInt((int)GetWidth() + 50) - 50;
				flake.SetX(x);
			}
			visibleCount += flake.GetVisible() ? 1 : 0;

			FlakeState meta = metadata[i];

			// The same value for every flake this frame, since lastXOffset only changes after the
			// loop.
			float screenAccel = data.GetXOffset() - lastXOffset;

			if (flake.GetX() < -flake.GetWidth() - 200) {
				flake.SetX(GetWidth() + flake.GetWidth() + r.nextInt(200));
				flake.SetY(r.nextInt((int) GetHeight() - 50));
			} else if (flake.GetX() > GetWidth() + flake.GetWidth() + 200){
				flake.SetX(-flake.GetWidth() - r.nextInt(200));
				flake.SetY(r.nextInt((int) GetHeight() - 50));
			}

			// sample flake acceleration
			if (Math.abs(screenAccel) > .001) {

				// While the offset is moving, the parallax push replaces drift and spin, using the
				// same width^1.3 rule and ±25 cap as rain.
				float vx = -screenAccel * ((float)Math.pow(flake.GetWidth(),1.3)*parallaxSpeed);

				//cap off velocity
				if (vx > 25)
					vx = 25;
				else if (vx < -25)
					vx = -25;

				flake.SetVX(snowSpeed*vx);

			} else if (flake.GetVisible()) {
				// randomly add drift velocity

				if (r.nextInt(40) == 0) {
					// A visible, still flake picks a new drift about once every 40 frames. Fast
					// right movers (>1.5) get 1..3. Fast left movers get [snowDrift-2, snowDrift),
					// which is (-1, 1] with drift on and (-3, -1] with it off. All others get a
					// value in (-2, 2).
					if (flake.GetVX() > 1.5)
						meta.vx = (r.nextFloat() * 2f) + 1;
					else if (flake.GetVX() < -1.5)
						meta.vx = (r.nextFloat() * -2f) + snowDrift;
					else
						meta.vx = r.nextFloat() * 2f - r.nextFloat() * 2f; // no drift at all

					// Only on the frame a drift is picked is the velocity also scaled by width/25;
					// other frames use snowSpeed*meta.vx. Because meta.vx starts at 0, a flake's
					// first random sideways speed drops to 0 on its first still frame.
					flake.SetVX(snowSpeed * meta.vx * flake.GetWidth() / 25f);

				} else {
					flake.SetVX(snowSpeed*meta.vx);
				}

				float rotationFactor = (meta.rotationDir * meta.rotationSpeed);
				// Spin builds up only on still frames.
				flake.SetRotation(flake.GetRotation() + rotationFactor);

			}

		}
		
		} //sync

		lastXOffset = data.GetXOffset();

	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		Log.d("pref change in snow",key);
		
		if (key.equalsIgnoreCase("SnowFlakeCount")) {

			// The preference stores the count as a string; a changed count rebuilds every flake
			// and its state.
			int count = Integer.parseInt(sharedPreferences.getString(key, String.valueOf(defaultCount)));

			if (count != flakeCount) {
				flakeCount = count;
				Initialize();
			}

		} else if (key.equalsIgnoreCase("snowspeed")) {

			snowSpeed = Float.parseFloat(sharedPreferences.getString(key, String.valueOf(defaultSnowSpeed)));

			Log.d("snow speed", "speed=" + snowSpeed);
			
			for (int i = 0; i < flakes.length; i++) {
				// Only vertical speed is reapplied here; sideways speed picks up the new snowSpeed
				// on the next Update.
				flakes[i].SetVY(snowSpeed * (flakes[i].GetWidth() / 3f));
			}

		} else if (key.equalsIgnoreCase("SnowDrift")) {
			if( sharedPreferences.getBoolean(key, false))
				snowDrift = 1;
			else
				snowDrift = -1;
		}
		
	}
	
	class FlakeState {
		float rotationDir = 0;
		float rotationSpeed = 0;
		float vx = 0;
	}

}
