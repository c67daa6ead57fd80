/*
 * Draws a wandering emitter sprite and a fixed pool of fading circles that spawn from it. All
 * motion happens in Draw rather than Update. Each call moves the emitter by a random walk held
 * inside the layer bounds, then advances, fades and shrinks every particle and respawns spent ones
 * at the emitter. Last, it moves the center sprite onto the emitter before the base class draws
 * it.
 */
package Graphics.Effects;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Renderable;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleGenerator extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener {

	Particle[] particles;
	Sprite center;
	
	Random r = new Random();
	/**
	 * Emitter position; it starts at (240, 400) whatever the layer size.
	 */
	float x = 240;
	float y = 400;
	int particleCount = 0;
	
	float xdir = 1; 
	float ydir = 1;

	Paint p = new Paint();
	
	public ParticleGenerator(String id, Bitmap center, int particleCount) {
		super(id);
		p.setColor(0xFFFFFFFF);

		
		this.particleCount = particleCount;
		
		particles = new Particle[particleCount];

		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
		}
		
		List<AnimationFrame> image = new ArrayList<AnimationFrame>();
		
		image.add(new AnimationFrame(center,0));
		this.center = new Sprite(image,"CenterPartile");

		AddRenderable(this.center);

	}
	
	

	public void Initialize() {

	}

	public void Update(float frameTime, InputData data) {

		if (!IsEnabled())
			return;

		super.Update(frameTime, data);

	}

	public void Draw(Canvas c, Renderable parent) {

		if (!IsEnabled())
			return;
		
				
		// Each axis has a 1 in 40 chance per frame of reversing, and each step is up to 7 px.
		if(r.nextInt(40) == 0)
			xdir *=-1;
		
		if(r.nextInt(40) == 0)
			ydir *=-1;
		
		x += r.nextFloat()*7f*xdir;
		y += r.nextFloat()*7f*ydir;
		
		// The bounds only set direction, so the emitter can overshoot by one step before turning
		// back.
		if(y > GetHeight()-10 ){
			ydir = -1;
		}
		else if(y < 20){
			ydir = 1;
		}
		
		if(x > GetWidth()-20 ){
			xdir = -1;
		}
		else if(x < 10){
			xdir = 1;
		}

		for (int i = 0; i < particles.length; i++) {
			Particle part = particles[i];

			// New particles start with size 0, so they reset on their first Draw. Alpha falls by 0
			// or 1 per frame from at least 55, so it reaches exactly 0 rather than going negative.
			if (part.size < .1f || part.alpha == 0)
				ResetParticle(part,x,y);

			part.alpha -= r.nextInt(2);
			part.size -= r.nextFloat() / 3f;

			// Velocities are in [0, 5), so particles only move right and down.
			part.y+= part.vy;
			part.x+= part.vx;
			
			p.setColor(part.color);
			// setAlpha must follow setColor, because setColor replaces the alpha with the color's
			// own.
			p.setAlpha(part.alpha);
			c.drawCircle(part.x, part.y, part.size, p);

		}

		center.SetX(x-center.GetWidth()/2);
		center.SetY(y-center.GetHeight()/2);
		
		super.Draw(c, parent);

	}

	private void ResetParticle(Particle part, float x, float y) {
		part.x = x;
		part.y = y;
		part.size = r.nextFloat() * 7f;
		part.vy = r.nextFloat() * 5;
		part.vx = r.nextFloat() * 5;
		part.alpha = r.nextInt(200) + 55;
		// Red and green share a value in 230..254 and blue is 100..254, which gives pale whites
		// and yellows.
		int col = r.nextInt(25) + 230;
		part.color = Color.rgb(col,col,  r.nextInt(155) + 100);
	}

	class FlakeState {
		float rotationDir = 0;
		float rotationSpeed = 0;
		float vx = 0;
	}

	class Particle {
		int alpha = 0;
		float size = 0;
		float vx = 0,vy = 0;
		float x,y;
		int color;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
	
}
