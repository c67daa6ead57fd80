/*
 * Draws a bobblehead whose head sways, bounces and tilts in response to accelerometer readings.
 * onSensorChanged smooths each axis over recent samples, and it turns the jump since the last
 * reading into a per-axis power that only rises on a sharp enough jolt. Update advances a time
 * counter each frame and moves and rotates the head from those powers, then decays them toward
 * zero. Initialize must run before Update, because it creates the sprites and the head's rest
 * position from the layer's size.
 */
package bobble.head.pro;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.Helpers;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class Head extends Layer implements SensorEventListener
{
	Sprite body;
	Sprite bobble;
	Sprite[] snow;

	/**
	 * These limit each axis history; with forceSmoothFactor 7, up to seven readings per axis are
	 * kept.
	 */
	float flakeSpeed = 2.0f;
	int flakeCount = 100;
	Random r = new Random();
	Queue<Float> xHistoryQueue = new LinkedList<Float>();
	Queue<Float> yHistoryQueue = new LinkedList<Float>();
	Queue<Float> zHistoryQueue = new LinkedList<Float>();

	float xPower, yPower, zPower;
	float lastx = 0, lasty = 0, lastz = 0;
	float yHeadPos = 425.0f;
	float xHeadPos = 130.0f; 
	float zDecayRate = -0.02f;
	float xDecayRate = -0.05f;
	float yDecayRate = -0.02f;
	float oscillationSpeed = 0.3f;
	float rotationPower = -4.0f;
	float ySpringPower = 10.0f;
	float xSpringPower = 0.6f;
	float zSpringPower = 10.0f;
	float t = 0.0f;

	float centerX = 0.0f;
	float centerY = 0.0f;
	float globalScale = 0.0f;
	float globeRadius = 208.0f;
	int forceSmoothFactor = 7;
	
	/**
	 * Gives each flake two random coefficients, each in [2, 7).
	 */
	private class FlakeInfo
	{
		public float sinCoeff = r.nextFloat()*5.0f+2.0f;
		public float tCoeff = r.nextFloat()*5.0f+2.0f;

		public FlakeInfo()
		{
		}
	}
	
	FlakeInfo[] flakeInfo;

	private boolean firstRead = true;
	boolean isLandscape = false;
		
	public Head(String id)
	{
		super(id);
	}
	
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// get sensor data
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// set current force amounts
			float currentx = sensorEvent.values[0];
			float currenty = sensorEvent.values[1];
			float currentz = sensorEvent.values[2];
							
			xHistoryQueue.add(currentx);
		    // Each queue drops its oldest reading once it holds more than forceSmoothFactor
		    // readings, so the three queues always stay the same size.
		    if ( xHistoryQueue.size() > forceSmoothFactor)
		    {
		    	xHistoryQueue.remove();
		    }
		    
		    yHistoryQueue.add(currenty);
		    if ( yHistoryQueue.size() > forceSmoothFactor)
		    {
		    	yHistoryQueue.remove();
		    }
		    
		    zHistoryQueue.add(currentz);
		    if ( zHistoryQueue.size() > forceSmoothFactor)
		    {
		    	zHistoryQueue.remove();
		    }
		    
		    // This is a weighted average with weights 1, 2, 3 and so on, oldest first, so newer
		    // readings count more. With three samples a, b and c, the result is (a + 2b + 3c) / 6.
		    float i = 1.0f;
		    
			float currSum = 0, normalizer = 0;
			
			// smooth out the x value
		    for (float value : xHistoryQueue)
		    {
		    	currSum += value*i;
		    	normalizer+=i;
		    	i += 1.0f;
		    }
		    currentx = currSum/normalizer;
		    
		    currSum = 0;
		    i = 1.0f;
		    // smooth out the y value
		    for (float value : yHistoryQueue)
		    {
		    	currSum += value*i;
			    i += 1.0f;
		    }

		    // This reuses the normalizer from the x loop; it is correct because the y and z queues
		    // always match the x queue in size.
		    currenty = currSum/normalizer;
		    
		    currSum = 0;
		    i = 1.0f;
		    // smooth out the z value
		    for (float value : zHistoryQueue)
		    {
		    	currSum += value*i;
			    i += 1.0f;
		    }

		    currentz = currSum/normalizer;
		    
		    // isLandscape is set in Initialize, so readings that arrive before that are never
		    // swapped.
		    if(isLandscape)
		    {
		    	float temp = currenty;
		    	currenty = currentx;
		    	currentx = temp;
		    }
		    
			float xdiff = currentx - lastx;
			float ydiff = currenty - lasty;
			float zdiff = currentz - lastz;

			lastx = currentx;
			lasty = currenty;
			lastz = currentz;
						
			// ignore garbage values
			if (firstRead)
			{
				xdiff = 0;
				ydiff = 0;
				zdiff = 0;
				firstRead = false;
			}
						
			// A power is replaced only by a positive jump larger than 1.2 times its current value,
			// so the powers never go negative. Example: with xPower 1.0, an xdiff of 1.1 is
			// ignored and 1.3 replaces it.
			if (xdiff > xPower*1.2)
				xPower = xdiff;

			if (ydiff > yPower*1.2)
				yPower = ydiff;

			if (zdiff > zPower*1.2)
				zPower = zdiff;
		}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// nothing to do here
	}
	
	@Override
	public void Initialize()
	{
		// create bobblehead slide
		List<AnimationFrame> slides = new ArrayList<AnimationFrame>();
		slides.add(new AnimationFrame(Helpers.GetBitmap(R.drawable.zombiehead), 0));
		// The scale is based on an 800-pixel reference height, for example 2.0 on a
		// 1600-pixel-high layer.
		globalScale = GetHeight() / 800.0f;
		globeRadius *= globalScale;
		isLandscape = GetWidth() > GetHeight();
		

		bobble = new Sprite(slides, "slide");	
		AddRenderable(bobble);
		bobble.SetZIndex(0);
		bobble.Filter(true);
		bobble.SetScale(globalScale, globalScale);
				
		// create snow globe
		Sprite snowglobe = Sprite.CreateSprite("Snowglobe", Helpers.GetBitmap(R.drawable.snowglobe));
		if (globalScale != 1)
		{
			snowglobe.SetScale(globalScale, globalScale);
			snowglobe.Filter(true);
		}
		
		snowglobe.SetVisible(false);
		
		snowglobe.SetY(GetHeight() - snowglobe.GetHeight());
		snowglobe.SetZIndex(1000);
		snowglobe.SetX((GetWidth() - snowglobe.GetWidth()) / 2);

		AddRenderable(snowglobe);

		// create body
		body = Sprite.CreateSprite("Body", Helpers.GetBitmap(R.drawable.zombiebody));
		if (globalScale != 1)
		{
			body.SetScale(globalScale, globalScale);
			body.Filter(true);
		}
		
		// The body is centred vertically within the area starting at the globe's Y, so the globe
		// must be placed first.
		body.SetY((GetHeight() - body.GetHeight()) / 2 + snowglobe.GetY());
		body.SetX((GetWidth() - body.GetWidth()) / 2);
		body.SetZIndex(-1);

		AddRenderable(body);
		// The rest position places the head about centred and just above the body, 20 pixels
		// higher than half the head's height.
		xHeadPos = GetWidth()/2-bobble.GetWidth()/1.7f;
		yHeadPos = body.GetY()-bobble.GetHeight()/2-20;
		bobble.SetY(yHeadPos);

		// init flakes
		snow = new Sprite[flakeCount];
		flakeInfo = new FlakeInfo[flakeCount];

		centerX = snowglobe.GetX() + snowglobe.GetWidth() / 2;
		centerY = snowglobe.GetY() + snowglobe.GetHeight() / 2 + 10;
		
		// The head and body stay hidden until Update shows them.
		bobble.SetVisible(false);
		body.SetVisible(false);
	}

	int counter = 0;
	@Override
	public void Update(float frameTime, InputData input)
	{
		super.Update(frameTime, input);
		
		// This becomes true only on the third call, when counter is 2, so the head and body appear
		// from the third frame on.
		if (counter++ == 2)
		{
			bobble.SetVisible(true);
			body.SetVisible(true);
		}
		
		t+=oscillationSpeed;
		
		float rotationDegrees = (float) Math.sin(t)+lastx*rotationPower;
		// sqrt is safe here because yPower is kept at zero or above. The sin(2t) term makes the
		// head bob vertically at twice the side-to-side rate.
		float yPos = (float) Math.sqrt(yPower) * ySpringPower * (float) Math.sin(t *2)+yHeadPos;
		float xPos = (xPower*xPower+yPower/5) * (float) Math.sin(t)/xSpringPower+xHeadPos;
		
		float zScale = zPower/zSpringPower * (float) Math.abs(Math.sin(t/2))/4+1;
		
		// Each frame takes a fixed amount from each power and clamps it at zero. Example: an
		// xPower of 1.0 drops by 0.05 per frame and reaches zero after 20 frames.
		if(xPower>0) xPower+=xDecayRate;
		if(xPower<0) xPower=0;
		
		if(yPower>0) yPower+=yDecayRate;
		if(yPower<0) yPower=0;
		
		if(zPower>0) zPower+=zDecayRate;
		if(zPower<0) zPower=0;

		bobble.SetX(xPos);
		bobble.SetY(yPos);
		// The tilt combines a small wobble from sin(t) with the smoothed x reading times -4.
		bobble.SetRotation(rotationDegrees);
	}
}
