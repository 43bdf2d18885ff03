/*
 * Fills the customer-support screen and starts the contact actions behind it. onCreate colours
 * each label by wrapping a string resource or fixed text in HTML font tags: grey for labels and
 * red for the values a user acts on, e.g. grey "Tel_ " followed by the red number. The click
 * handlers each build one Intent: a mail chooser, a direct phone call, or a browser view of a
 * social page. Nothing is loaded from the network and there is no state between calls.
 */
package com.talnovik.pepephone.activities.menu.atencioncliente;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.base.CustomActivity;

public class AtencionCliente extends CustomActivity{
	
	private AlertDialog callDialog;
	
	private static final int FONT_SIZE = 12;
	/**
	 * Used both inside HTML font tags and through Color.parseColor, so it must stay a "#rrggbb"
	 * string that both accept.
	 */
	private static final String COLOR_GRIS = "#696868";
	private static final String COLOR_ROJO = "#cc0000";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atencion_cliente);
		
		GoogleAnalyticsManager.trackView(getApplicationContext(), "AtencionAlCliente");
		
		//subtitulo
		TextView title = (TextView) findViewById(R.id.atencion_title);

		String htmlTitle = "<font color='" + COLOR_GRIS + "'>"+ getResources().getString(R.string.atencion_cliente_subtitle) + "</font>";		
		// Html.fromHtml turns the font tag into a coloured span. Plain setText would show the tags
		// literally.
		title.setText(Html.fromHtml(htmlTitle));
		
		//email
		TextView arroba = (TextView) findViewById(R.id.atencion_arroba);

		String htmlArroba = "<font color='" + COLOR_ROJO + "'>"+ getResources().getString(R.string.atencion_cliente_mail) + "</font>";		
		arroba.setText(Html.fromHtml(htmlArroba));
		
		//telefono1
		TextView telefono1 = (TextView) findViewById(R.id.atencion_telefono_linea1);

		// Two font runs in one string let a single TextView show a grey label and a red value side
		// by side.
		String htmlTelefono1 = "<font color='" + COLOR_GRIS + "'>"+ "Tel_ " + "</font>" + "<font color='" + COLOR_ROJO + "'>"+ "1000" + "</font>";		
		telefono1.setText(Html.fromHtml(htmlTelefono1));
		
		//telefono2
		TextView telefono2 = (TextView) findViewById(R.id.atencion_telefono_linea2);

		String htmlTelefono2 = "<font color='" + COLOR_GRIS + "'>"+ getResources().getString(R.string.atencion_cliente_parentesis) + "</font>";		
		telefono2.setText(Html.fromHtml(htmlTelefono2));
			
		//telefono3
		TextView telefono3 = (TextView) findViewById(R.id.atencion_telefono_linea3);

		String htmlTelefono3 = "<font color='" + COLOR_GRIS + "'>"+ "Tel_ " + "</font>" + "<font color='" + COLOR_ROJO + "'>"+ "900 000 001(*) 800 000 002" + "</font>";		
		telefono3.setText(Html.fromHtml(htmlTelefono3));
		
		//telefono4
		TextView telefono4 = (TextView) findViewById(R.id.atencion_telefono_linea4);

		String htmlTelefono4 = "<font color='" + COLOR_GRIS + "'>"+ "Fax_ " + "</font>" + "<font color='" + COLOR_ROJO + "'>"+ "900 00 00 03" + "</font>";		
		telefono4.setText(Html.fromHtml(htmlTelefono4));

		//footer
		TextView footer = (TextView) findViewById(R.id.atencion_footer);
		// The footer keeps its layout text and only gets the grey colour here.
		footer.setTextColor(Color.parseColor(COLOR_GRIS));

		//facebook
		TextView face = (TextView) findViewById(R.id.atencion_face);
		face.setTextColor(Color.parseColor(COLOR_ROJO));
		face.setText(getResources().getString(R.string.atencion_cliente_facebook));
		
		//twitter
		TextView twitter = (TextView) findViewById(R.id.atencion_twitter);
		twitter.setTextColor(Color.parseColor(COLOR_ROJO));
		twitter.setText(getResources().getString(R.string.atencion_cliente_twitter));
		
	}// end of onCreate
	
	/**
	 * EXTRA_EMAIL must be a String array, even for one recipient. The "text/plain" type together
	 * with the chooser lets the user pick any app that can send text. The body is set to an empty
	 * string.
	 */
	public void arrobaClicked(View view){
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.atencion_cliente_mail) });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.atencion_cliente_mail_asunto));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

		// The chooser title comes from a string resource. If no app handles ACTION_SEND, the
		// chooser shows an empty list instead of throwing.
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.atencion_cliente_mail_chooser)));
	}
	
	/**
	 * Handles the call button by placing the call to the first support number through
	 * llamar1212Clicked.
	 */
	public void llamarClicked(View view){
		llamar1212Clicked();
		
	}
	
	/**
	 * ACTION_VIEW with an http(s) URI opens the page in whatever browser or app claims it. If none
	 * is installed, startActivity throws ActivityNotFoundException.
	 */
	public void facebookClicked(View view){
		String url = "http://fb.com/example";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	public void twitterClicked(View view){
		String url = "https://twitter.com/example";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	/**
	 * ACTION_CALL dials at once without showing the dialer, so the app needs the CALL_PHONE
	 * permission. Without it, startActivity throws SecurityException.
	 */
	private void llamar1212Clicked(){
		String url = "tel:1000";
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private void llamar902Clicked(){
		String url = "tel:900000001";
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	private void llamar800Clicked(){
		String url = "tel:800000002";
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
}
