final class LoaderThread extends Thread
{
   LoaderThread(final long time){Runtime.getRuntime();}
	
   public final void run() { Rally.gameCanvas = new GameCanvas(); Rally.getInstance().loaded=true;}       
}
