/*
 * Keeps the latest values in a fixed-size ring with a running sum, so add and getAverage run in
 * constant time.
 */
package com.selririx.streamer.sdk;

public class MovingAverage
{	
	private final long[] window;
	private int position, fill;
	private long sum;
	public MovingAverage(int size)
	{
		this.window = new long[size];
	}
	
	public void add(long i)
	{
		if (fill == window.length)
			sum -= window[position];
		else
			fill++;
		
		sum += i;
		window[position++] = i;
		if (position == window.length)
			position = 0;
	}
	public long getAverage()
	{
		// Returns 0 until the window is full; with size 3, adding 2, 4, 6 gives 4, then adding 9
		// drops the 2 and gives 19/3 = 6.
		return fill < window.length ? 0 : sum / fill;
	}
	
	public void reset()
	{
		position =0;
		fill = 0;
		sum = 0;
	}
	
	public boolean isFilled()
	{
		return fill == window.length ? true : false;
	}
}
