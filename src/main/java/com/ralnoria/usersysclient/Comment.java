/*
 * Carries one comment's id, agreement count, text, author and publish time as public fields, each
 * set through a plain setter with no checks; the same type fills both ShareComments.comments and
 * CommentReplys.replys.
 */
package com.ralnoria.usersysclient;

import java.util.Date;

// one comment on a live share, or one reply to a comment
public class Comment {
	public int comment_id;
	public int agreement;
	public String content;
	public String user_id;
	public String user_name;
	public Date publish_time;

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPublish_time(Date publish_time) {
		this.publish_time = publish_time;
	}
}
