package com.bellevo.diskoverer.core.common;

import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

public class Ticker extends TimerTask
{
	// Variables
	long maxTicks; // Final max

	long currentTick; // current ticks

	double updateTick; // Ticks required to update the few values

	long previousUpdate = -1;

	long refreshTick; // Ticks required for refreshing

	int lastTick; // Previous bar-update aka '#' count

	String tickName; // Name of ticker

	String tickComment; // Text

	String timeEstimate; // Estimates in ET

	int percent; // x%

	int tickTime, currentTickTime; // Timer runs between idle reprints, and the current count

	boolean dirtyBit; // Set when update is required

	boolean over; // Set when the work is done

	long startTime; // Start time

	float refreshRate; // Rate at which ticker is to be refreshed

	char hash[]; // Bar to be printed

	PrintStream printStream;

	private final int tickSize = 30; // Size of bar

	int allowableSize = tickSize - 1; // Size of bar excluding bounds

	final static char pos[] = { '/', '-', '\\' }; // animated on bar

	int position; // Position of above

	Timer timer = null;
	
	/**
	 * Constructor takes the job name and max value of Ticker and reports to
	 * System.out with the default keep-alive value of 10000.
	 * @param name     - String which is job name
	 * @param num      - Ticks max
	 */
	public Ticker(String name, long num)
	{
		this(name, num, System.out,10000);
	}

	public Ticker(String name, long num, PrintStream ps)
	{
		this(name, num, ps,10000);
	}

	/**
	 * Constructor takes the job name, max value of Ticker and the keep-alive
	 * value, and reports to System.out.
	 * 
	 * @param name
	 *            - String which is job name
	 * @param num
	 *            - Ticks max
	 * @param seconds
	 *            - keep-alive value, default taken as 10000
	 */
	public Ticker(String name, long num,long seconds)
	{
		this(name, num, System.out,seconds);
	}
	
	public Ticker(String name, long num, PrintStream ps, long seconds)
	{
		// The start time is taken once at construction; renew does not reset it, so estimates keep
		// measuring from here.
		startTime = System.currentTimeMillis();
		printStream = ps;
		renew(name, num);
		activateKeepAlive(seconds);
	}

	/**
	 * Starts a daemon timer that runs every second; when nothing changed the
	 * ticker is reprinted every seconds/100 runs.
	 * @param seconds - keep-alive value
	 */
	private void activateKeepAlive(long seconds) {
		// Keep-alive runs tick every second, so with seconds 10000 the tickTime is 100 and an idle
		// ticker is reprinted every 100 runs. A value below 100 becomes 1.
		tickTime = (int) (seconds/100);
		if(tickTime==0) tickTime=1;
		currentTickTime = 0;
		timer = new Timer(true);
		// This TimerTask can be scheduled only once, so a Ticker must not reactivate its
		// keep-alive.
		timer.scheduleAtFixedRate(this, 1000, 1000);
	}
	
	public void renew(long num)
	{
		renew(tickName, num);
	}
	
	public void renew(String name, long num)
	{
		maxTicks = num;
		currentTick = 0;
		// Ticks per '#' on the bar. For 300 ticks on a 30-character bar it is 10.0; for 0 ticks it
		// is forced to 1.
		updateTick = maxTicks * 1f / tickSize;

		if (updateTick == 0)
			updateTick = 1;
		lastTick = 0;

		tickComment = "  ";

		setName(name);
		timeEstimate = "--:-- ET";
		percent = 0;

		// This must run after maxTicks is set, since refreshTick is derived from it.
		setRefreshRate(1f);

		hash = new char[tickSize];
		for (int i = 0; i < tickSize; i++)
			hash[i] = ' ';

		position = 0;
		dirtyBit = true;
		over = false;
		
		print(0);
	}
	
	/**
	 * Sets print stream
	 * @param ps      - Print stream to be set
	 */
	public void setPrintSteam(PrintStream ps)
	{
		printStream = ps;
	}

	/**
	 * Comment to be appended to the term in final print out. Comments longer
	 * than 20 characters are cut to 18 characters followed by "..".
	 * @param comment - new comment to be set
	 */
	public void setComment(String comment)
	{
		if (comment.length() > 20)
			comment = comment.substring(0, 18) + "..";
		tickComment = comment;
		
		if(refreshRate == 0) print(0);
	}

	/**
	 * Sets the name of the job to be printed
	 * @param name - name of the job
	 */
	public void setName(String name)
	{
		if (name.length() > 25)
			name = name.substring(0, 23) + "..";
		tickName = name;
	}

	/**
	 * Sets the refresh rate of the update. Minimum is 0 % and maximum is 
	 * set to 100 %. If value set beyond 100, it is set to 1%.
	 * @param rate  - Rate of refresh in percent
	 */
	public void setRefreshRate(float rate)
	{
		if(rate>100 || rate<0){
			refreshRate=1.0f;
		}else{
			this.refreshRate = rate;
		}
		
		// maxTicks/100 is integer division, so at the default 1% and 250 ticks refreshTick is 2.
		// Below 100 ticks it is 0, which is raised to 1.
		refreshTick = (long)((double) refreshRate*(maxTicks/100)); // Aka updateTick
		
		if(refreshTick==0)
			refreshTick=1;
		
		// On the first call previousUpdate stays at -1 times refreshTick, which is at most -1, so
		// the first tick already marks the display dirty.
		if (previousUpdate == -1)
		{
			previousUpdate *= refreshTick;
		}
		else
		{
			previousUpdate = (currentTick % refreshTick)*refreshTick;
		}
	}

	/**
	 * Incements the ticker by one tick.
	 */
	public void tick()
	{
		tick(1);
	}

	/**
	 * Increments the ticker by desired number of ticks.
	 * Used when display refresh is required manually.
	 * @param tempTicks - Value of ticks to be incremented
	 */
	public void tick(long tempTicks)
	{
		// Only the increment is locked; the bar state is updated outside the lock and can race
		// with the timer thread.
		synchronized (this)
		{
			currentTick += tempTicks;
		}
		
		// With maxTicks 0 this divides by zero in floating point and the int cast yields
		// Integer.MAX_VALUE or 0.
		percent = (int) (currentTick * 100.0 / maxTicks);
		if (currentTick <= maxTicks)
		{
			int temp = (int) (currentTick / updateTick);
			// The bar is rounded to the nearest '#'. With updateTick 10, 15 ticks give 2
			// characters.
			if (currentTick % updateTick >= updateTick / 2.0)
				temp++;
			while (lastTick < temp)
				hash[lastTick++] = '#';

			if (currentTick >= previousUpdate + refreshTick)
			{
				dirtyBit = true;
				// previousUpdate advances in whole refreshTick steps, so a large jump in ticks
				// does not cause repeated redraws.
				previousUpdate += refreshTick * ((currentTick - previousUpdate)/refreshTick);
			}
		}
		else if(!over)
		{
			while (lastTick < tickSize)
				hash[lastTick++] = '#';
			over = true;
			dirtyBit = true;
		}
	}

	/**
	 * Closes the Ticker with default end status as 'Done'
	 */
	public void close()
	{
		close("Done");
	}

	/**
	 * Closes the Ticker with custom end status and cancels any refreshes made
	 * @param comment - Status of Ticker at the end
	 */
	public void close(String comment)
	{
		if (timer != null)
			timer.cancel();
		
		tickComment = comment;
		for (int i = 0; i < tickSize; i++)
			hash[i] = '#';
		
		print(2);
	}
	
	/**
	 * Refreshes the Ticker
	 */
	public void refresh()
	{
		// refresh requires the keep-alive timer, which the constructors always create.
		timer.purge();
		print(0);
	}

	@Override
	public void run() 
	{
		keepAlive();
	}
	
	/**
	 * Maintains the Ticker display in the default PrintStream
	 * <p> Private method which performs all the refresh activities
	 */
	private void keepAlive()
	{

		if (dirtyBit)
		{
			dirtyBit = false;
			print(1);
		}
		else
		{
			// The idle counter only advances on runs where nothing changed, cycling 0 to
			// tickTime-1.
			currentTickTime = (currentTickTime + 1) % tickTime;
			if (currentTickTime == 0)
			{
				print(0);
			}
		}
		
		// The spinner is printed, then a backspace is written so the next output overwrites it.
		position = (position + 1) % 3;
		printStream.print(pos[position]);
		printStream.print('\b');
	}
	
	/**
	 * Prints the Ticker with a refreshed display
	 * @param code - 1 also refreshes the time estimate, 2 prints the final
	 *               line with the time taken, anything else reprints as is
	 */
	private void print(int code)
	{
		String temp = "(" + currentTick + "/" + maxTicks + ")";
		String format;
		
		switch(code){
		case 1:
		{
			timeEstimate = getTimeEstimate();
			format = String.format("%1$-25s %2$3s%3$1s |%4$s | %5$-21s %6$-20s %7$15s", tickName, percent, "%", new String(hash), temp, tickComment,
					timeEstimate);
			printStream.print("\r" + format);
			// The first print pads the full line to overwrite older text; the second reprints just
			// the bar so the cursor sits after the last '#'.
			printStream.print("\r" + String.format("%1$-25s %2$3s%3$1s |%4$s", tickName, percent, "%", new String(hash).trim()));
		}
			break;
		case 2:
		{
			timeEstimate = getTimeTaken();
			// The extra '#' before the closing bar makes the finished bar one character wider than
			// the running one.
			format = String.format("%1$-25s %2$3s%3$1s |%4$s#| %5$-21s %6$-20s %7$15s\n", tickName, percent, "%", new String(hash), temp, tickComment,
					timeEstimate);
			printStream.print("\r" + format);
		}
			break;
		default:
			{
				format = String.format("%1$-25s %2$3s%3$1s |%4$s | %5$-21s %6$-20s %7$15s", tickName, percent, "%", new String(hash), temp, tickComment,
						timeEstimate);
				printStream.print("\r" + format);
				printStream.print("\r" + String.format("%1$-25s %2$3s%3$1s |%4$s", tickName, percent, "%", new String(hash).trim()));
			}
			break;
		}
	}
	
	/**
	 * Calculates time estimate for the job to be done
	 * @return String    Time estimate in the format [Hr:min:sec].
	 */
	private String getTimeEstimate()
	{
		if (currentTick == 0 || currentTick >= maxTicks)
			return "--:-- ET";
		String estimate = "";

		// The remaining ticks are multiplied by the average milliseconds per tick so far. With 50
		// of 200 done in 10 s that is 150 × 200 ms = 30 s, shown as 0:00:30 ET.
		long timeNeeded = (long)((maxTicks - currentTick) * ((double)(System.currentTimeMillis() - startTime) / currentTick));
		
		timeNeeded = timeNeeded / 1000;
		// An estimate under one second shows the placeholder.
		if(timeNeeded==0) return "--:-- ET";
		
		estimate += (timeNeeded / 3600); // Hour 
		timeNeeded %= 3600; 
		estimate += String.format(":%1$02d", (timeNeeded / 60));  // Minutes
		timeNeeded %= 60;
		estimate += String.format(":%1$02d", timeNeeded);         // Seconds
		estimate += " ET"; 
		
		return estimate;
	}
	
	/**
	 * Calculates the time taken for the job done
	 * @return  Time taken in the format [Hr:Min:Sec].
	 */
	private String getTimeTaken()
	{
		String taken = "";
		long timeTaken = System.currentTimeMillis() - startTime;
		timeTaken = timeTaken / 1000;
		// The blank padding keeps the width the same as the "ET" suffix of the estimate.
		if(timeTaken==0) return "--:--   ";
		taken += (timeTaken/3600);
		timeTaken %= 3600;
		taken += String.format(":%1$02d", (timeTaken/60));
		timeTaken %= 60;
		taken += String.format(":%1$02d", timeTaken);
		taken += "   ";
		return taken;
	}
}
