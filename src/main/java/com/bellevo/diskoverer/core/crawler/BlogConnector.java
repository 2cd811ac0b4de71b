package com.bellevo.diskoverer.core.crawler;

public class BlogConnector extends Connector {

	
	public BlogConnector(SiteInfo information) {
		super(information);
	}

	@Override
	public void preProcess() {
	}

	@Override
	public void process() {
	}

	@Override
	public void postProcess() {
	}

	public void save(String data,String file)
	{
	}
}
