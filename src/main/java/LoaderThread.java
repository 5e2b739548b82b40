/**
 * Builds the game canvas off the UI thread, then sets Rally.loaded.
 */
final class LoaderThread extends Thread
{
	
   public final void run() { Rally.gameCanvas = new GameCanvas(); Rally.getInstance().loaded=true;}       
}
