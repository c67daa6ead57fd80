/*
 * Runs a live wallpaper whose scene is a layer tree built by the subclass, which must also
 * implement IContentCreator because the service is cast to it when an engine is made. Each engine
 * owns one render thread that updates and draws the root layer in a loop until the finished flag
 * is set. A surface size change stops that thread, joins it and rebuilds the tree through
 * InitEngine, so one loop runs per engine at a time. Visibility and surface callbacks use the
 * handler as a wait/notify monitor shared with the loop. Preference changes either restart the
 * engine or adjust the frame time and renderable visibility.
 */
package Graphics.Framework;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Hashtable;

/**
 * Base class for live wallpapers with support for it's own graphics engine
 */
public abstract class LiveWallpaper extends WallpaperService implements
	OnSharedPreferenceChangeListener {
	SharedPreferences prefs;
	Layer rootWallpaperLayer;
	/**
	 * Get system sensor manager
	 * @return
	 */
	protected SensorManager GetSensorManager() {
		return (SensorManager)getSystemService(SENSOR_SERVICE);
	}
	/**
	 * Get the screen width
	 * @return
	 */
	protected final float GetScreenWidth() { return width;}
	/**
	 * Get the screen height
	 * @return
	 */
	protected final float GetScreenHeight() { return height; }
	
	/**
	 * Set the display layer.
	 * @param layer
	 */
	protected final void SetRootLayer(Layer layer) { rootWallpaperLayer = layer; }
	
	private float height, width;
	/**
	 * Target frame length in milliseconds; the draw loop sleeps for whatever is left of it after
	 * update and draw.
	 */
	protected int DEFAULT_FRAMETIME = 25;
	
	
	/**
	 * Get wallpaper preferences
	 * @return
	 */
	protected SharedPreferences GetPreferences() { return prefs; } 

	@Override
	public final void onCreate() {
		super.onCreate();
		// Engines register as listeners on this object in their constructor, so it has to exist
		// before onCreateEngine runs.
		prefs = getSharedPreferences("appsettings", MODE_PRIVATE);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Provides the Engine for the wallpaper to run
	 */
	@Override
	public final Engine onCreateEngine() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// The engine's width and height come from the wallpaper's desired minimum dimensions.
		width = getWallpaperDesiredMinimumWidth();
		height = getWallpaperDesiredMinimumHeight();
		Log.d("Screen dimensions", width + "x" + height);
		// The cast throws ClassCastException unless the subclass implements IContentCreator.
		return new GraphicsEngine((IContentCreator) this);
	}

	
	/**
	 * Main rendering engine.
	 * Interacts with Surface provided by the wallpaper process
	 */
	class GraphicsEngine extends Engine implements OnSharedPreferenceChangeListener
	{

		/**
		 * Main rendering Thread
		 */
		private Thread renderer;
		/**
		 * Wallpaper graph root layer
		 */
		private Layer root;
		/**
		 * Used only as a monitor here: the render loop waits on it while hidden, and the callbacks
		 * below notify it.
		 */
		private final Handler handler = new Handler();
		private volatile boolean visible = true;
		/**
		 * Volatile because callbacks write these flags on one thread while the render thread reads
		 * them.
		 */
		private volatile int frameTime = DEFAULT_FRAMETIME;
		private volatile boolean finished = false;
		private long time = System.currentTimeMillis();
		private InputData input = new InputData();
		IContentCreator creator;
		Hashtable<String, Renderable> layers = new Hashtable<String, Renderable>();
	
		public GraphicsEngine(IContentCreator creator) {
			super();
			this.creator = creator;
			AddPreferenceListener(this);
		}

		protected void AddPreferenceListener(OnSharedPreferenceChangeListener l){
			prefs.registerOnSharedPreferenceChangeListener(l);
		}
		
		/**
		 * Re-Initialize the main drawing engine
		 * @param width
		 * @param height
		 */
		public void InitEngine(int width, int height){
			root = creator.Init(width, height);
			frameTime = DEFAULT_FRAMETIME;
			
			AddPreferenceListener(this);
			// getInterfaces lists only interfaces declared directly by the renderable's own class,
			// so a listener interface inherited from a superclass is not registered by this check.
			for(int i = 0; i < root.GetRenderables().size(); i++)
			{
				Renderable r = root.GetRenderables().get(i);
				for(Class c : r.getClass().getInterfaces()) {
					if(c.equals(OnSharedPreferenceChangeListener.class)) {
						AddPreferenceListener((OnSharedPreferenceChangeListener)r);
					}
				}
				r.Initialize();
			}

			finished = false;
			// The thread waits 250 ms, then stays inside drawFrame until finished is set.
			renderer = new Thread(new Runnable(){
				@Override
				public void run() {
							try {
								Thread.sleep(250);
								drawFrame();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				}
				
			});
			renderer.start();
		}
		
		/**
		 * Restart the rendering engine with the last known surface size,
		 * re-initializing the graph.
		 */
		private void RestartEngine(){
			// A null holder is accepted because onSurfaceChanged never reads it; the last reported
			// size is reused.
			onSurfaceChanged(null, 0, lastWidth, lastHeight);
		}

		int lastWidth, lastHeight;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			lastWidth = width; 
			lastHeight = height;
            // Signals the running draw loop to exit; it is woken and joined below before a new
            // thread starts.
            finished = true;
            // Clearing root makes an in-progress iteration skip update and draw, and the notify
            // wakes a hidden loop so it sees finished and returns before join.
            root = null;
            Log.d("starting", "Waiting to for drawing thread to exit");
            try {
                // notify must be called while holding the monitor, otherwise it throws
                // IllegalMonitorStateException.
                synchronized(handler){
                	handler.notify();
                }
                if(renderer != null)
                	renderer.join();
            } catch(InterruptedException interrupted) {
            	interrupted.printStackTrace();
            }
            Log.d("starting", "Initing");
            InitEngine(width, height);
            Log.d("changed res", "x=" + width + " height=" + height);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(false);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			finished = true;
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			synchronized(handler){
				handler.notify();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Only becoming visible needs a wake-up; a loop that is running sees visible turn
			// false on its next pass.
			if(visible)
			{
				synchronized(handler){
					handler.notify();
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			
			// Fall back to a fixed offset when none is reported
			if(xOffset == 0 && xOffsetStep == 0 && xPixelOffset == 0)
			{
				// With no reported offset, xOffset 0.5 (midway in its 0 to 1 range) and a fixed
				// pixel offset are passed on instead.
				xPixelOffset = -240;
				xOffset = .5f;
			}
			input.SetXOffset(xOffset);
			input.SetXPixelOffset(xPixelOffset);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			visible = true;
			synchronized(handler){
				handler.notify();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			finished = true;
			synchronized(handler){
				handler.notify();
			}
		}

		long framesCount = 0;
		long updateSum = 0;
		long drawSum = 0;
		/**
		 * Draw the next wallpaper frame
		 * @throws InterruptedException 
		 */
		void drawFrame() throws InterruptedException {
			while (!finished) {
				try
				{
					// The update and draw time sums restart once framesCount reaches 200.
					if(framesCount == 200)
					{
						framesCount = 0;
						updateSum = 0;
						drawSum = 0;
					}
					long drawTime = 0;
					if(!visible)
							synchronized(handler){
									// Keeps the gap since the last frame across the wait, so
									// hidden time is not fed to Update: if the last frame was 10
									// ms ago and the wait lasts 5 s, diff below is still about 10
									// ms.
									long timeDiffBeforeSleep = System.currentTimeMillis() - time;
									if(!visible && !finished)
										handler.wait();
									time = System.currentTimeMillis() - timeDiffBeforeSleep;
							}
					long diff = System.currentTimeMillis() - time;
					time = System.currentTimeMillis();
					long start = System.currentTimeMillis();
					if(root != null){
						// diff is in milliseconds and Update receives seconds, so 25 ms becomes
						// 0.025.
						root.Update(diff / 1000f, input);
						long updateTime =  System.currentTimeMillis() - start; 
						updateSum += updateTime;
						framesCount++;
						start = System.currentTimeMillis();
						SurfaceHolder holder = getSurfaceHolder();
						Canvas c = null;
	
						try {
							c = holder.lockCanvas();
							if (c != null) {
								c.drawColor(Color.BLACK);
								if(root != null)
								{
									root.Draw(c);
									drawTime =  System.currentTimeMillis() - start; 
									drawSum += drawTime;
									framesCount++;
								}
								else
								{
									// root was cleared while drawing, skip the frame delay
									continue;
								}
							}
						} finally {
							// The finally block also runs when the continue above leaves the try,
							// so a locked canvas is posted in every case.
							if (c != null)
								holder.unlockCanvasAndPost(c); 
						}
						try{
							// With frameTime 25, an update of 4 ms and a draw of 10 ms give an 11
							// ms sleep; if they take 30 ms, the -5 is raised to 25 / 3 = 8 ms, so
							// the thread always sleeps at least a third of the frame.
							int sleep = (int) (frameTime - (drawTime + updateTime)); 
							if(sleep < frameTime / 3){
								sleep = frameTime / 3;
							}
							
							Thread.sleep(sleep);
	
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
                catch(Exception ex)
                {
                	// An error in one frame is logged and the loop goes on with the next frame.
                	Log.e("error", "Error in drawing: " + ex.getMessage());
                }
			}
			Log.d("exiting", "Drawing loop done");
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// A restart rebuilds the whole tree through IContentCreator.Init at the last surface
			// size.
			if(ReloadOnPrefsChange){
				 RestartEngine();
			}
			else{
				if(key.equalsIgnoreCase("frametime")){
					// The value is stored as a string; text that is not an integer makes parseInt
					// throw NumberFormatException.
					frameTime = Integer.parseInt(sharedPreferences.getString(key, "25"));
				}
				for(int i = 0; i < root.GetRenderables().size(); i++)
				{
					Renderable r = root.GetRenderables().get(i);
					// A key such as moonVisible toggles the renderable with id moon; the match
					// ignores case, and a missing value enables it.
					String pId = r.GetId() + "Visible";
					if(pId.equalsIgnoreCase(key)){
						r.Enable(sharedPreferences.getBoolean(key, true));
					}
				}
			}
		}
	};

	/**
	 * Set true for full re-initialization of the wallpaper on every preference change
	 * thus triggering IContentCreator.Init
	 */
	protected boolean ReloadOnPrefsChange = false;
}
