package com.alreto.model;

import java.io.Serializable;

/**
 * One alarm: time, on or off, and its days as "1,2,5" (1 is Monday).
 */
public class ClockInfo implements Serializable {
	public int c_hour;
	public int c_min;
	public boolean t_open;
	public String valueArray = "";
}
