/*
 * Static array helpers: fills and whole-array comparisons pass straight to java.util.Arrays, while
 * two range comparisons match a window of one array against another, and the InputFrame version
 * logs the first byte that differs.
 */
package com.selririx.streamer.sdk;

import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;

import java.util.Arrays;

public class Array
{
	public static void fill(byte[] array, byte value)
	{
		Arrays.fill(array, value);
	}
	
	public static void fill(byte[] array, int start, int end, byte value)
	{
		Arrays.fill(array, start, end, value);
	}
	
	public static boolean equals(byte[] first, byte[] second)
	{
		return Arrays.equals(first, second);
	}
	
	public static byte[] copy(byte[] src)
	{
		// Returns a new array with the same bytes; a null src throws NullPointerException.
		return src.clone();
	}
	
	public static void fill(int[] array, int value)
	{
		Arrays.fill(array, value);
	}
	
	/**
	 * Matches oldFrame[0..size) against newArray[offset..offset+size), so size 3 with offset 2
	 * pairs oldFrame[0] with newArray[2]. If either array is too short it returns false instead of
	 * throwing.
	 */
	public static boolean equals(byte[] oldFrame, byte[] newArray, int size, int offset)
	{
		if(oldFrame.length < size || newArray.length < (size + offset))
			return false;
		
		for(int i = 0; i < size; i++ )
		{
			if(oldFrame[i] != newArray[i+offset])
				return false;
		}
		
		return true;
	}
	
	/**
	 * Both frames are read at the same indices, offset through offset+size-1, and & 0xff logs the
	 * bytes as unsigned, so -1 prints as 255.
	 */
	public static boolean equals(InputFrame first, InputFrame second, int offset)
	{
		if(first == null || second == null || first.inp_frame == null || second.inp_frame == null || first.size != second.size)
		{
			return false;
		}
		
		for(int i = offset; i < (first.size + offset); i++)
		{
			if(first.inp_frame[i] != second.inp_frame[i])
			{
				Logger2.logError("Old[" + i + "] = " + (first.inp_frame[i] & 0xff));
				Logger2.logError("New[" + i + "] = " + (second.inp_frame[i] & 0xff));
				
				return false;
				
			}
		}

		return true;
	}
}
