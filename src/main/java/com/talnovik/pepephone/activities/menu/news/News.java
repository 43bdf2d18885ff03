/*
 * Downloads the RSS feed and lists each item's title and date; tapping an item opens its link in a
 * browser. onCreate sends the feed request with newsHandler and builds an empty list whose adapter
 * reads newsRawData. When the reply arrives, handleNewsMessage keeps the feed and showNews refills
 * newsRawData in feed order. onItemClick then looks up the tapped position in that same feed, so
 * rows and feed items keep matching positions.
 */
package com.talnovik.pepephone.activities.menu.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.RssFeed;
import com.talnovik.pepephone.dtos.RssFeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class News extends CustomActivity implements AdapterView.OnItemClickListener {

    /**
     * These two keys tie each row map to its view: SimpleAdapter puts the value under the n-th key
     * into the n-th view id given in initNewsListView.
     */
    private static final String NEWS_ITEM_TITULO = "NEWS_ITEM_TITULO";
    private static final String NEWS_ITEM_DATE = "NEWS_ITEM_DATE";
    private ListView newsListView;
    /**
     * Bound to the thread that creates the activity, so handleNewsMessage can update the list
     * directly.
     */
    private Handler newsHandler = new Handler() {
        @Override
        public void handleMessage( final Message msg ) {
            handleNewsMessage( msg );
        }
    };
    private SimpleAdapter newsAdapter = null;
    private List<Map<String, String>> newsRawData = null;
    private RssFeed feed;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.news );

        // Pedir al server el rss
        CommManager.getRss( this, newsHandler );

        // Inicializar UI
        initNewsListView();

        GoogleAnalyticsManager.trackView( getApplicationContext(), "Noticias" );

    }

    /**
     * Only HANDLER_MSG_OK is handled; on other codes the list stays empty and feed stays null.
     */
    private void handleNewsMessage( final Message msg ) {
        switch ( msg.what ) {
            case HANDLER_MSG_OK:
                // Coger el feed del intent
                feed = msg.getData().getParcelable( "INTENT_RSS_FEED_OBJECT" );
                // Mostrar los datos en la UI
                showNews( feed );
                break;
        }
    }

    private void initNewsListView() {
        newsListView = (ListView) findViewById( R.id.news_listview );
        // The adapter keeps this list object; showNews changes it in place and then notifies the
        // adapter, so it must never be replaced with a new list.
        newsRawData = new ArrayList<Map<String, String>>();
        newsAdapter = new SimpleAdapter( getApplicationContext(),
                newsRawData,
                R.layout.news_item,
                new String[] { NEWS_ITEM_TITULO, NEWS_ITEM_DATE },
                new int[] { R.id.news_item_title, R.id.news_item_date } );
        newsListView.setAdapter( newsAdapter );
        newsListView.setOnItemClickListener( this );
    }

    private void showNews( final RssFeed feed ) {
        // Limpiar la lista de items
        newsRawData.clear();

        // Parsear los items y ponerlos bonitos en el adaptador
        for ( RssFeedItem item : feed.getItemList() ) {
            Map<String, String> map = new HashMap<String, String>();
            map.put( NEWS_ITEM_TITULO, item.getTitle() );
            map.put( NEWS_ITEM_DATE, item.getDate() );
            newsRawData.add( map );
        }

        // Refrescar el adaptador
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick( final AdapterView<?> adapterView, final View view, final int position, final long id ) {
        // Rows exist only after showNews has run with a stored feed, so a tap always finds feed
        // set; position n is item n because rows were added in the feed's order.
        String link = feed.getItemList().get( position ).getLink();

        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( link ) );
        startActivity( browserIntent );
    }

}
