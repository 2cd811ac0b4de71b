/*
 * Fetches the page at information.url, wraps it in an HTMLObject and saves it; the pre and post
 * steps do nothing.
 */
package com.bellevo.diskoverer.core.crawler;

public class GenericConnector extends Connector {

    public GenericConnector(SiteInfo info) {
        super(info);
    }

    @Override
    public void preProcess() {

    }

    @Override
    public void postProcess() {

    }

    @Override
    public void process() {
        htmlObject = new HTMLObject(fetchContent(information.url));
        save();
    }
}
