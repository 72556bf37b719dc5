package com.evnetia.media;

public final class Point2 {

	public int originX;
	public int originY; 
	public int x;
	public int y;
	
	/**
	 * Constructors are private, so instances come only from of(), which leaves the origin at 0,0.
	 */
	private Point2() {
		originY = 0;
		originX = 0;
		y = 0;
		x = 0;
	}
	
	private Point2(int xval, int yval) {
		originY = 0;
		originX = 0;
		x = xval;
		y = yval;
	}
	
	/*
	 * Factory method which returns a new Point2 with initialized x
	 * and y
	 */
	public static Point2 of(int x, int y) {
		
		return new Point2(x, y);
	}
	
}
