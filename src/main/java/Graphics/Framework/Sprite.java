package Graphics.Framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderable class that utilizes bitmap apis for image drawing.
 * Supports frame animations.
 */
public class Sprite extends Renderable{
	private List<AnimationFrame> animation;
	public boolean loopAnimation = false;
	private final String id;
	private AnimationFrame currFrame;
	private int currFrameIndex;
	private float xscale = 1f, yscale = 1f, rotation;
	private int fpsCounter = 0;
	private Matrix transform = new Matrix();
	private Paint p;
	/**
	 * Indicates if the sprite has reached the end of the animation.
	 */
	private boolean done = false;
	private boolean pause = false;

	/**
	 * Factory method to create a sprite from an array of frames.
	 * @param id is a string identifier of the sprite.
	 * @param frames array of frames for the sprite.
	 * @return Create Sprite
	 */
	public static Sprite CreateSprite(String id, AnimationFrame frames[]) {
		List<AnimationFrame> image = new ArrayList<AnimationFrame>();
		for(int i = 0; i < frames.length; i++) {
			image.add(frames[i]);
		}
		return new Sprite(image, id);
	}

	/**
	 * Creates a sprite with a single bitmap frame.
	 * @param id
	 * @param firstFrame
	 * @return
	 */
	public static Sprite CreateSprite(String id, Bitmap firstFrame) {
		List<AnimationFrame> image = new ArrayList<AnimationFrame>();
		image.add(new AnimationFrame(firstFrame, 0));
		return new Sprite(image, id);
	}

	/**
	 * Create sprite from a bitmap frame and sets the initial coordinates.
	 * @param id
	 * @param firstFrame
	 * @param x
	 * @param y
	 * @return
	 */
	public static Sprite CreateSprite(String id, Bitmap firstFrame, float x, float y) {
		Sprite s = Sprite.CreateSprite(id, firstFrame);
		s.SetX(x);
		s.SetY(y);
		return s;
	}
	
	public void Stop(){ 
		pause = true;
	}
	
	public void Play(){
		pause = false;
		
	} 
	
	@Override
	public String GetId() {
		return id;
	}

	/**
	 * Create sprite from animation frames collection and a unique id
	 * @param animation
	 * @param id
	 */
	public Sprite(List<AnimationFrame> animation, String id){
		super(id);
		// The animation list must be non-empty; index 0 becomes the first displayed frame.
		currFrame = animation.get(0);
		this.animation = animation;
		this.id = id;
		p = new Paint();
		p.setAlpha(0xFF);
	}
	
	public void SetAlpha(int alpha) { p.setAlpha(alpha);}
	public int GetAlpha() { return p.getAlpha();}
	
	private boolean scalePivotCenter = false;
	private boolean updateRequested = true;
	
	public void SetRotation(float rotation) { 
		this.rotation = rotation; 
		updateRequested = true;
	}
	public float GetRotation() { return rotation;}
	
	public void SetScale(float xscale, float yscale) {
		this.xscale = xscale;
		this.yscale = yscale;
		scalePivotCenter = false;
		updateRequested = true;
	}
	
	public void SetScale(float xscale, float yscale, boolean pivotCenter) {
		this.xscale = xscale;
		this.yscale = yscale;
		scalePivotCenter = pivotCenter;
		updateRequested = true;
	}
	
	public float GetXScale() {
		return xscale;
	}
	public float GetYScale() { return yscale;}
	
	@Override
	public float GetHeight() { return currFrame.image.getHeight() * Math.abs(yscale); }
	
	@Override
	public float GetWidth() { return currFrame.image.getWidth() * Math.abs(xscale); }

	public boolean FinishedPlaying() {
		// True on the last frame index whether or not that frame has finished its duration.
		return currFrameIndex == animation.size() - 1;
	}

	public void RestartAndPlay() {
		// Resets the index, counter and done flag, so a finished non-looping animation plays again.
		GotoFrame(0);
		done = false;
		Play();
		SetVisible(true);
	}
	
	@Override
	public void Update(float frameTime, InputData data) {
		if(IsEnabled())
		{
			if(vx != 0 || vy != 0){
				// Velocity is in units per tenth of a second: vx 5 with frameTime 0.1 moves 5
				// pixels.
				SetX(GetX() + (frameTime * GetVX() * 10));
				SetY(GetY() + (frameTime * GetVY() * 10));
			}
			
			if(updateRequested) {
				if(scalePivotCenter)
					transform.setScale(xscale, yscale, currFrame.image.getWidth() / 2, currFrame.image.getHeight() / 2);
				else
					transform.setScale(xscale, yscale, 0, 0);
				// The transform is rebuilt only when a setter has marked it stale, which avoids
				// per-frame matrix work.
				transform.postRotate(rotation, GetWidth() / 2, GetHeight() / 2);
				transform.postTranslate(GetX(), GetY());
				updateRequested = false;
			}
	
			// A frame duration of 0 freezes the animation on that frame.
			if (!done && currFrame.duration != 0 && !pause) {
				UpdateFrame(frameTime);
			}
		}
	}
	
	/**
	 * Set's a new frame in the current animation.
	 * @param index
	 */
	public void GotoFrame(int index) {
		currFrameIndex = index;
		currFrame = animation.get(currFrameIndex);
		fpsCounter = 0;
	}
	
	/**
	 * Get all animation frames for the current state/action.
	 * @return
	 */
	public List<AnimationFrame> GetAnimation() { return animation; }
	/**
	 * Get current displayed frame.
	 * @return
	 */
	public AnimationFrame GetCurrentFrame() { return currFrame; }
	/**
	 * Get current displayed frame index in the current animation
	 * @return
	 */
	public int GetCurrentFrameIndex() { return currFrameIndex; }
	
	/**
	 * Set new animation.
	 * @param animation
	 */
	public void SetAnimation(List<AnimationFrame>animation) {
		currFrame = animation.get(0);
		this.animation = animation;
		currFrameIndex = 0;
		done = false;
		fpsCounter = 0;
		updateRequested = true;
	}

	@Override
	public void SetX(float x) {
		this.x = x;
		updateRequested = true;
	}

	@Override
	public void SetY(float y) {
		this.y = y;
		updateRequested = true;
	}
	
	@Override
	public void SetVX(float x) {
		super.SetVX(x);
		updateRequested = true;
	}

	@Override
	public void SetVY(float y) {
		super.SetVY(y);
		updateRequested = true;
	}

	private void UpdateFrame(float frameTime) {
		// Duration counts update calls, not milliseconds; a duration of 2 shows the frame for four
		// updates because the counter must exceed it.
		if (fpsCounter > currFrame.duration) {
			currFrameIndex++;
			fpsCounter = 0;
			if (currFrameIndex >= animation.size()) {
				if (loopAnimation) {
					currFrameIndex = 0;
				}
				else {
					// The index stays on the last frame, so FinishedPlaying keeps reporting true.
					currFrameIndex = animation.size() - 1;
					done = true;
					return;
				}
			}
			currFrame = animation.get(currFrameIndex);
		}
		fpsCounter++;
	}

	@Override
	public void SetWidth(float width) {
		// Scale is set relative to the current frame's bitmap; later frames of another size keep
		// this scale.
		xscale = width / currFrame.image.getWidth();
		updateRequested = true;
	}

	@Override
	public void SetHeight(float height) {
		yscale = height / currFrame.image.getHeight();
		updateRequested = true;
	}
	
	public void Filter(boolean filter){
		this.p.setFilterBitmap(filter); 
	}
	
	public void Destroy() {
		for(int i = 0; i < animation.size() ;i++)
		{
			// Bitmaps are recycled, so any other sprite or the Helpers cache sharing them must no
			// longer draw them.
			animation.get(i).image.recycle();
		}
		animation.clear();
		SetVisible(false);
	}

	@Override
	public void Draw(Canvas c) {
		if(GetVisible() && IsEnabled())
			c.drawBitmap(currFrame.image, transform, p);
	}
	@Override
	public void Draw(Canvas c, Renderable parent) {
		Draw(c);
	}
}
