/*
 * Public holder for timing and sample statistics. Every field starts at zero.
 */
package com.evnetia.media;

public final class Counters
{
	public long startTime 	= 0;
	public long sumValue;		
	public long countValue;		
	public long endTime 	= 0;
	public double ratio 	= 0;
	public int sampleCount 	= 0;
	public long minValue 	= 0;
	public long maxValue 	= 0;
	
	public Counters()
	{
		startTime	= 0;
		sumValue	= 0;
		countValue	= 0;
		endTime 	= 0;
	}
}
