/*
 * Shows the spending alerts and blocks set on a phone line as a three-column list: type, threshold
 * and action. Each time an item is selected, it asks CommManager for the limits of lineaActiva,
 * passing avisosHandler, and rebuilds an empty list and adapter. When the handler gets an OK
 * message, it unpacks a LimitesConsumo and loadAvisos builds up to six rows. Each row comes from
 * its own scan for one scope (VOZ, DAT or DATR) paired with one limit type (AVISO or BLOQUEO). The
 * handler path and the list setup share avisosRawData and avisosAdapter, so the list must be set
 * up before results are loaded.
 */
package com.talnovik.pepephone.activities.menu.avisos;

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
import com.talnovik.pepephone.dtos.LimiteConsumo;
import com.talnovik.pepephone.dtos.LimitesConsumo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Avisos extends CustomActivity implements AdapterView.OnItemClickListener{

	/**
	 * These keys tie each row map's entries to the item views through the from/to arrays in
	 * initAvisosListView. A row built with a different key would show an empty column.
	 */
	private static final String AVISOS_LIST_TIPO = "AVISOS_LIST_TIPO";
	private static final String AVISOS_LIST_AVISO = "AVISOS_LIST_AVISO";
	private static final String AVISOS_LIST_ACCION = "AVISOS_LIST_ACCION";

	private static final String ESTADO_INACTIVA = "INACTIVA";
	private static final String ESTADO_ACTIVA = "ACTIVA";
	private static final String ESTADO_SUPERADA = "SUPERADA";
	private static final String ESTADO_IGNORADA = "IGNORADA";
	private static final String ESTADO_CANCELADA = "CANCELADA";

	private ListView avisosListView;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. The
	 * activity is created on the main thread, so the limit results are handled there and can touch
	 * views.
	 */
	private Handler avisosHandler = new Handler(){
		public void handleMessage(Message msg){
			
			handleAvisosMessage(msg);
			
		}
	};

	private SimpleAdapter avisosAdapter = null;

	/**
	 * This is the same list instance that is handed to avisosAdapter. loadAvisos changes it in
	 * place and then notifies the adapter, so replacing it anywhere other than initAvisosListView
	 * would stop the list from updating.
	 */
	private List<Map<String, String>> avisosRawData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisos);
		
		initLineaSpinner();
		
		GoogleAnalyticsManager.trackView(getApplicationContext(), "Avisos");
	}

	/**
	 * Runs for each item selection passed on by CustomActivity. After the superclass call, it
	 * sends the client session token and the inherited lineaActiva to CommManager.getLimites.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
		
		super.onItemSelected(adapterView, view, position, id);

		final String ses = getPepephoneApp().getCliente().getClienteSes();

		CommManager.getLimites(ses, this, avisosHandler, lineaActiva);
		
		// Creates a new empty list and adapter on every selection, so rows left over from the
		// previously selected line are dropped.
		initAvisosListView();		
	}
	
	private void handleAvisosMessage(Message msg) {

		switch (msg.what){		
			// HANDLER_MSG_OK carries the LimitesConsumo result. Every other code is ignored, so the
			// list stays empty.
			case HANDLER_MSG_OK:
				// The result is read from the message Bundle under this key, so the sender must
				// store it with exactly the same key.
				LimitesConsumo limites = msg.getData().getParcelable("INTENT_LIMITES_CONSUMO_OBJECT");
				loadAvisos(limites);
				break;
			default:
				break;
		}
	}
	
	private int getEstadoValue(String estado){
		return ESTADO_INACTIVA.equalsIgnoreCase(estado) ? 0 :
			   ESTADO_ACTIVA.equalsIgnoreCase(estado) ? 1 :
			   ESTADO_SUPERADA.equalsIgnoreCase(estado) ? 2 :
			   ESTADO_IGNORADA.equalsIgnoreCase(estado) ? 3 :
			   ESTADO_CANCELADA.equalsIgnoreCase(estado) ? 4 : -1; 
	}
	
	private String getFormatedEstado(String estado){
		if (ESTADO_INACTIVA.equalsIgnoreCase(estado)){
			estado = "Inactivo";
		}else if (ESTADO_ACTIVA.equalsIgnoreCase(estado)){
			estado = "Activo";
		}else if (ESTADO_SUPERADA.equalsIgnoreCase(estado)){
			estado = "Superado";
		}else if (ESTADO_IGNORADA.equalsIgnoreCase(estado)){
			estado = "Ignorado";
		}else if (ESTADO_CANCELADA.equalsIgnoreCase(estado)){
			estado = "Cancelado";
		}
		return estado;
	}
	
	private String getEstado(String estadoActual, String nuevoEstado){
		if (getEstadoValue(nuevoEstado) > getEstadoValue(estadoActual)){
			//el nuevo estado es el mas importante - lo devuelvo
			return getFormatedEstado(nuevoEstado);
		}else{
			//el estado actual prevalece
			return getFormatedEstado(estadoActual);
		}
	}

	/**
	 * Scans every limit and keeps the last one whose scope is VOZ and whose type is BLOQUEO. If
	 * there is no match, aviso stays null and the method returns null instead of an empty map.
	 */
	private Map<String,String> getAvisosTelefoniaBloqueo(LimitesConsumo limites) {

		Map<String, String> item = new HashMap<String, String>();
		
		
		String tipo = getResources().getString(R.string.avisos_table_header_tipo_telefonia);
		String aviso = null;
		String accion = null;
		
		for (LimiteConsumo limite : limites.getLimitesList()) {
			
			if (("VOZ".equalsIgnoreCase(limite.getAmbito())) &&
				("BLOQUEO".equalsIgnoreCase(limite.getTiplim()))){
				
				// The threshold is shown as the raw impalr value followed by the euro sign
				// resource. For example, impalr 30 becomes "30" plus the sign.
				aviso = ""+limite.getImpalr()+getResources().getString(R.string.euro_sign);
				// A blocking limit reports its notice type with " y Bloqueo" added. For example, a
				// tipavi of "SMS" is shown as "SMS y Bloqueo".
				accion = limite.getTipavi() + " y Bloqueo";
			}
		}
		
		if (aviso != null){
			item.put(AVISOS_LIST_TIPO, tipo);
			item.put(AVISOS_LIST_AVISO, aviso);
			item.put(AVISOS_LIST_ACCION, accion);
		}else{
			item = null;
		}
		return item;
	}

	/**
	 * Same scan as the blocking version, but it matches type AVISO and shows tipavi without the
	 * suffix.
	 */
	private Map<String,String> getAvisosTelefoniaAviso(LimitesConsumo limites) {

		Map<String, String> item = new HashMap<String, String>();
		
		
		String tipo = getResources().getString(R.string.avisos_table_header_tipo_telefonia);
		String aviso = null;
		String accion = null;
		
		for (LimiteConsumo limite : limites.getLimitesList()) {
			
			if (("VOZ".equalsIgnoreCase(limite.getAmbito())) &&
				("AVISO".equalsIgnoreCase(limite.getTiplim()))){
				
				aviso = ""+limite.getImpalr()+getResources().getString(R.string.euro_sign);
				accion = limite.getTipavi();
				
			}
		}
		
		if (aviso != null){
			item.put(AVISOS_LIST_TIPO, tipo);
			item.put(AVISOS_LIST_AVISO, aviso);
			item.put(AVISOS_LIST_ACCION, accion);
		}else{
			item = null;
		}
		return item;
	}

	/**
	 * Roaming rows match scope DATR. They still use the euro sign, unlike the DAT data rows.
	 */
	private Map<String,String> getAvisosRoamingBloqueo(LimitesConsumo limites) {

		Map<String, String> item = new HashMap<String, String>();
		
		
		String tipo = getResources().getString(R.string.avisos_table_header_tipo_roaming);
		String aviso = null;
		String accion = null;
		
		for (LimiteConsumo limite : limites.getLimitesList()) {
			
			if (("DATR".equalsIgnoreCase(limite.getAmbito())) &&
				("BLOQUEO".equalsIgnoreCase(limite.getTiplim()))){
				
				aviso = ""+limite.getImpalr()+getResources().getString(R.string.euro_sign);
				accion = limite.getTipavi() + " y Bloqueo";
			}
		}
		
		if (aviso != null){
			item.put(AVISOS_LIST_TIPO, tipo);
			item.put(AVISOS_LIST_AVISO, aviso);
			item.put(AVISOS_LIST_ACCION, accion);
		}else{
			item = null;
		}
		return item;
	}

	private Map<String,String> getAvisosRoamingAviso(LimitesConsumo limites) {

		Map<String, String> item = new HashMap<String, String>();
		
		
		String tipo = getResources().getString(R.string.avisos_table_header_tipo_roaming);
		String aviso = null;
		String accion = null;
		
		for (LimiteConsumo limite : limites.getLimitesList()) {
			
			if (("DATR".equalsIgnoreCase(limite.getAmbito())) &&
				("AVISO".equalsIgnoreCase(limite.getTiplim()))){
				
				aviso = ""+limite.getImpalr()+getResources().getString(R.string.euro_sign);
				accion = limite.getTipavi();
				
			}
		}
		
		if (aviso != null){
			item.put(AVISOS_LIST_TIPO, tipo);
			item.put(AVISOS_LIST_AVISO, aviso);
			item.put(AVISOS_LIST_ACCION, accion);
		}else{
			item = null;
		}
		return item;
	}

	private Map<String,String> getAvisosDatosBloqueo(LimitesConsumo limites) {

		Map<String, String> item = new HashMap<String, String>();
		
		
		String tipo = getResources().getString(R.string.avisos_table_header_tipo_internet);
		String aviso = null;
		String accion = null;
		
		for (LimiteConsumo limite : limites.getLimitesList()) {
			
			if (("DAT".equalsIgnoreCase(limite.getAmbito())) &&
				("BLOQUEO".equalsIgnoreCase(limite.getTiplim()))){
				
				// Data limits are shown with the percentage sign resource, so 80 becomes "80" plus
				// the sign, while voice and roaming limits use the euro sign.
				aviso = ""+limite.getImpalr()+getResources().getString(R.string.porcentaje_sign);
				accion = limite.getTipavi() + " y Bloqueo";
			}
		}
		
		if (aviso != null){
			item.put(AVISOS_LIST_TIPO, tipo);
			item.put(AVISOS_LIST_AVISO, aviso);
			item.put(AVISOS_LIST_ACCION, accion);
		}else{
			item = null;
		}
		return item;
	}
	
	
	private Map<String,String> getAvisosDatosAviso(LimitesConsumo limites) {

		Map<String, String> item = new HashMap<String, String>();
		
		
		String tipo = getResources().getString(R.string.avisos_table_header_tipo_internet);
		String aviso = null;
		String accion = null;
		
		for (LimiteConsumo limite : limites.getLimitesList()) {
			
			if (("DAT".equalsIgnoreCase(limite.getAmbito())) &&
				("AVISO".equalsIgnoreCase(limite.getTiplim()))){
				
				aviso = ""+limite.getImpalr()+getResources().getString(R.string.porcentaje_sign);
				accion = limite.getTipavi();
				
			}
		}
		
		if (aviso != null){
			item.put(AVISOS_LIST_TIPO, tipo);
			item.put(AVISOS_LIST_AVISO, aviso);
			item.put(AVISOS_LIST_ACCION, accion);
		}else{
			item = null;
		}
		return item;
	}
	
	
	/**
	 * Depends on initAvisosListView having already created avisosRawData and avisosAdapter.
	 */
	private void loadAvisos(LimitesConsumo limites) {
		
		// Clearing first means that a second OK result for the same list replaces the rows instead
		// of adding duplicates.
		avisosRawData.clear();
		
		Map<String, String> telefoniaAvisoItem = getAvisosTelefoniaAviso(limites);
		Map<String, String> telefoniaBloqueoItem = getAvisosTelefoniaBloqueo(limites);

		Map<String, String> roamingAvisoItem = getAvisosRoamingAviso(limites);
		Map<String, String> roamingBloqueoItem = getAvisosRoamingBloqueo(limites);
		
		Map<String, String> datosAvisoItem = getAvisosDatosAviso(limites);
		Map<String, String> datosBloqueoItem = getAvisosDatosBloqueo(limites);
		
		// Rows are added in the order telephony, data, roaming, each with the alert before the
		// block. This is not the order in which they were computed above. A null item means no
		// matching limit, and that row is skipped.
		if (telefoniaAvisoItem != null) avisosRawData.add(telefoniaAvisoItem);
		if (telefoniaBloqueoItem != null) avisosRawData.add(telefoniaBloqueoItem);
		
		if (datosAvisoItem != null) avisosRawData.add(datosAvisoItem);
		if (datosBloqueoItem != null) avisosRawData.add(datosBloqueoItem);
		
		if (roamingAvisoItem != null) avisosRawData.add(roamingAvisoItem);
		if (roamingBloqueoItem != null) avisosRawData.add(roamingBloqueoItem);
		
		
		// SimpleAdapter keeps a reference to avisosRawData, so this call alone is enough to redraw
		// the list with the new rows.
		avisosAdapter.notifyDataSetChanged();
	}
	
	
	private void initAvisosListView() {

		avisosListView = (ListView) findViewById(R.id.avisos_listview);
		// A transparent drawable with a 10-pixel height gives spacing between rows without a
		// visible line.
		avisosListView.setDivider(getResources().getDrawable(R.color.transparent));
		avisosListView.setDividerHeight(10);

		avisosRawData = new ArrayList<Map<String,String>>();
		// Each row shows three values from its map: the type, threshold and action keys are placed
		// into the three TextViews of the list item layout, in that order.
		avisosAdapter = new SimpleAdapter(this.getApplicationContext(), avisosRawData, R.layout.avisos_list_item,
				new String[] {AVISOS_LIST_TIPO, AVISOS_LIST_AVISO, AVISOS_LIST_ACCION}, new int[] {
						R.id.avisos_list_item_tipo, R.id.avisos_list_item_aviso, R.id.avisos_list_item_accion });

		avisosListView.setAdapter(avisosAdapter);

		avisosListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		d("avisos clicked position: " + position);
	}

	public void addAvisoClicked(View view){
		d("addAvisoClicked()");
	}
}
