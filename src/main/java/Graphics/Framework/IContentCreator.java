package Graphics.Framework;

/**
 * Builds the wallpaper's graph for a surface size.
 */
public interface IContentCreator {
	/**
	 * @param width
	 * @param height
	 * @return the root layer of the graph
	 */
	Layer Init(int width, int height);
}
