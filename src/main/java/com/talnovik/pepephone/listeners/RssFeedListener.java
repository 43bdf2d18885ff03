/*
 * Parses an RSS document on a background thread into an RssFeed whose items hold a title, a link
 * and a publication date. It sends the feed to the caller's handler as HANDLER_MSG_OK, or sends
 * HANDLER_MSG_ERROR if reading the XML fails. A progress dialog is shown before the thread starts
 * and is hidden before either message is sent.
 */
package com.talnovik.pepephone.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.RssFeed;
import com.talnovik.pepephone.dtos.RssFeedItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RssFeedListener extends CustomListener {

	// Resolves every external entity and DTD to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public RssFeedListener(Context context, Handler _handler) {
		super(context, _handler);
	}

	@Override
	public void processIncomingData(final byte[] data, int status) {

		Thread t = new Thread(new Runnable() {
			public void run() {

				try {
					RssFeed feed = parseFeed(data);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_RSS_FEED_OBJECT",
							feed);
					msg.setData(bundle);
					msg.what = HANDLER_MSG_OK;
					hideProgressDialog();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e(e.getLocalizedMessage());
					hideProgressDialog();					
					handler.sendEmptyMessage(HANDLER_MSG_ERROR);
				}

			}
		});
		showProgressDialog(R.string.loading);
		t.start();
	}

	private RssFeed parseFeed(byte[] data) throws Exception {
		RssFeed feed = new RssFeed();
		InputStream xmlInputStream = new ByteArrayInputStream(data);
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(xmlInputStream);
		// Only item elements directly under /rss/channel are read; a feed with none still succeeds
		// with an empty item list.
		List<Element> items = document.selectNodes("/rss/channel/item");
		for (Element itemElement : items) {
			RssFeedItem item = new RssFeedItem();
			// A missing title, link or pubDate child gives a null value rather than an error, and
			// the pubDate text is kept as a string without date parsing.
			item.setTitle(itemElement.elementTextTrim("title"));
			item.setLink(itemElement.elementTextTrim("link"));
			item.setDate(itemElement.elementTextTrim("pubDate"));
			// Items are appended in document order.
			feed.getItemList().add(item);
		}
		return feed;
	}
}
