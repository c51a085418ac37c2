/*
 * Runnable that, when run, calls onItemToggled on its listener with the stored request and false.
 */
package unnamed;

	class ToggleRunnable implements Runnable
	{
		final NetworkImageListener listener;
		final ImageCacheRequest screen;
		ToggleRunnable(NetworkImageListener listener, ImageCacheRequest screen)
		{
			this.listener = listener;
			this.screen = screen;
		}
		
		@Override
		public void run()
		{
			listener.onItemToggled(screen, false);
		}
	}
