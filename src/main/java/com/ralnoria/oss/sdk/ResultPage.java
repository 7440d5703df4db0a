package com.ralnoria.oss.sdk;

// the page of a list request: page number and entries per page
public class ResultPage {
	public int page_num = 1;
	public int page_size = 20;

	public int getPage_num() {
		return page_num;
	}

	public int getPage_size() {
		return page_size;
	}
}
