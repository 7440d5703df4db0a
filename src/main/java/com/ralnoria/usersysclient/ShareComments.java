/*
 * Gathers one share_id's comments next to the result code: AddComment appends each Comment, in
 * call order, to a list that starts empty rather than null.
 */
package com.ralnoria.usersysclient;

import java.util.ArrayList;
import java.util.List;

// one page of comments on a live share
public class ShareComments {
	public int result;
	public int share_id;
	public List<Comment> comments = new ArrayList<Comment>();

	public void setResult(int result) {
		this.result = result;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public void AddComment(Comment comment) {
		comments.add(comment);
	}
}
