/*
 * Builds the main menu: it shows the installed app version, greys out the icons of sections that
 * are switched off, and sends each menu tap to its screen. The section checks (isConsumoClosed,
 * isFacturasClosed, isLimitesClosed) ask the application object whether the URL ids behind a
 * section are active. The same checks run when the icons are drawn and again at each tap, so a
 * closed section shows the closing message instead of opening. Usage and invoices share one gate:
 * if either is closed, both are treated as closed, because both open Resumen.
 */
package com.talnovik.pepephone.activities.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.menu.atencioncliente.AtencionCliente;
import com.talnovik.pepephone.activities.menu.avisos.Avisos;
import com.talnovik.pepephone.activities.menu.config.Config;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.activities.menu.misdatos.MisDatos;
import com.talnovik.pepephone.activities.menu.news.News;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.cache.DownloadCacheQueue;

public class MenuPrincipal extends CustomActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		// The version label reads versionName from this package's PackageInfo, e.g. "2.1" is shown
		// as "v2.1". Any exception is logged through w and the label is hidden, so the menu still
		// opens.
		TextView version = (TextView) findViewById(R.id.login_version);		
		try {
			PackageManager manager;
			manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
			        this.getPackageName(), 0);
			version.setText("v"+info.versionName);			
		}
		catch (Exception e){
			w(""+e.getLocalizedMessage());
			version.setVisibility(View.GONE);
		}
		
		// When launched with INTENT_GOTO_CONSUMO, the menu closes itself and goes straight on to
		// the usage screen, or stays open with the closed-section message if that section is shut.
		if (getIntent().getBooleanExtra("INTENT_GOTO_CONSUMO", false)){
			// finish() does not end this method, so consumosClicked below still runs and starts
			// the usage screen. When a section is closed, finish() is skipped so that the dialog
			// has a live activity to show on.
			if (!isConsumoClosed() && !isFacturasClosed()) finish();
			// The View argument is never read by the click handlers, which is why null can be
			// passed here.
			consumosClicked(null);
		}
		
		checkForClosedSections();
		
		GoogleAnalyticsManager.trackView(getApplicationContext(), "MenuPrincipal");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Cached downloads older than CACHE_MAX_TIME (ten minutes) are cleared each time the menu
		// comes back to the foreground.
		DownloadCacheQueue.clearCacheOlderThanInBackground(CACHE_MAX_TIME, getThisActivity());
	}
	
	/**
	 * Only swaps icons to their "off" versions and never back. This is enough because it runs once
	 * in onCreate, but a section that reopens needs a new activity before its icon returns.
	 */
	private void checkForClosedSections() {
		
		// Both icons go grey together because consumosClicked and facturasClicked both test the
		// same combined condition.
		if (isConsumoClosed() || isFacturasClosed()){
			ImageView consumoImage = (ImageView)findViewById(R.id.menu_principal_consumo_image);
			consumoImage.setImageResource(R.drawable.menu_icon_consumos_off);

			ImageView facturasImage = (ImageView)findViewById(R.id.menu_principal_facturas_image);
			facturasImage.setImageResource(R.drawable.menu_icon_facturas_off);
		}
		if (isLimitesClosed()){
			ImageView avisosImage = (ImageView)findViewById(R.id.menu_principal_avisos_image);
			avisosImage.setImageResource(R.drawable.menu_icon_avisos_off);
		}
	}

	/**
	 * Closed as soon as either id is inactive. For example, DETALLE_FACTURA active and
	 * LISTA_FACTURAS inactive gives true.
	 */
	private boolean isFacturasClosed() {
		
		return(!getPepephoneApp().isUrlActiveForId("DETALLE_FACTURA") ||
			   !getPepephoneApp().isUrlActiveForId("LISTA_FACTURAS"));
		
	}
	
	private boolean isConsumoClosed() {
		
		return(!getPepephoneApp().isUrlActiveForId("GRAFICAS_CONSUMO") ||
			   !getPepephoneApp().isUrlActiveForId("DETALLE_LLAMADAS"));
		
	}
	
	private boolean isLimitesClosed() {
		
		return(!getPepephoneApp().isUrlActiveForId("LIMITES"));
		
	}
	
	/**
	 * The message text comes from the application object, so every closed section shows the same
	 * text. The dialog can be dismissed with back, and OK cancels it.
	 */
	private void showMensajeCierre(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(getPepephoneApp().getMensajeCierre());
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog messageDialog = builder.create();
		messageDialog.show();
	}
	
	/**
	 * Opens the usage summary with INTENT_FROM_MENU set. facturasClicked opens the same screen and
	 * also adds INTENT_GOTO_CONSUMO_FACTURAS.
	 */
	public void consumosClicked(View view){
		d("consumosClicked");
		
		//si alguna de las dos (facturas o consumos) está cerrada muestro mensaje
		if (isConsumoClosed() || isFacturasClosed()){
			showMensajeCierre();
		}else{

		
			Intent intent = new Intent(this, Resumen.class);
			intent.putExtra("INTENT_FROM_MENU", true);
			startActivity(intent);
		}
	}
	
	public void misDatosClicked(View view){
		d("misDatosClicked");
		Intent intent = new Intent(this, MisDatos.class);
		startActivity(intent);
	}
	
	public void facturasClicked(View view){
		d("facturasClicked");
		
		//si alguna de las dos (facturas o consumos) está cerrada muestro mensaje
		if (isConsumoClosed() || isFacturasClosed()){
			showMensajeCierre();
		}else{		
			Intent intent = new Intent(this, Resumen.class);
			intent.putExtra("INTENT_FROM_MENU", true);
			intent.putExtra("INTENT_GOTO_CONSUMO_FACTURAS", true);
			startActivity(intent);
		}
	}
	
	public void noticiasClicked(View view){
		d("noticiasClicked");
		Intent intent = new Intent(this, News.class);
		startActivity(intent);
		
	}
	
	/**
	 * Limits only need LIMITES to be active, so this gate does not depend on the usage or invoice
	 * ids.
	 */
	public void avisosClicked(View view){
		d("avisosClicked");
		if (isLimitesClosed()){
			showMensajeCierre();
		}else{
			Intent intent = new Intent(this, Avisos.class);
			startActivity(intent);
		}
	}
	
	public void configuracionClicked(View view){
		d("configuracionClicked");
		Intent intent = new Intent(this, Config.class);
		startActivity(intent);
	}
	
	public void atencionClicked(View view){
		d("configuracionClicked");
		Intent intent = new Intent(this, AtencionCliente.class);
		startActivity(intent);
	}
	
	
}
