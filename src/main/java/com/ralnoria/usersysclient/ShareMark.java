/*
 * Holds a result code with a share's mark and mark_count, all ints stored as set by their setters.
 */
package com.ralnoria.usersysclient;

// marks of a live share
public class ShareMark {
	public int result;
	public int mark;
	public int mark_count;

	public void setResult(int result) {
		this.result = result;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setMark_count(int mark_count) {
		this.mark_count = mark_count;
	}
}
