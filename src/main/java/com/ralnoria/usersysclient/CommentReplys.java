/*
 * Gathers the replies to one comment_id: AddComment appends each Comment, in call order, to a list
 * that starts empty, not null.
 */
package com.ralnoria.usersysclient;

import java.util.ArrayList;
import java.util.List;

// one page of replies to a comment
public class CommentReplys {
	public int result;
	public int comment_id;
	public List<Comment> replys = new ArrayList<Comment>();

	public void setResult(int result) {
		this.result = result;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public void AddComment(Comment comment) {
		replys.add(comment);
	}
}
