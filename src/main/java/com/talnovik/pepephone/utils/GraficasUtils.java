/*
 * Builds query strings for Google Chart images: a horizontal stacked bar of a percentage against
 * its remainder, and a vertical grouped bar chart of daily normal and roaming usage for either the
 * VOZ or the DAT series. The bar chart first scans the selected series for its largest value. It
 * then scales every value against a ceiling derived from that maximum and sets the Y axis range
 * and step from the same maximum. The returned strings exclude GOOGLE_CHARTS_BASE_URL and '?',
 * which are joined in front of them as the debug log shows.
 */
package com.talnovik.pepephone.utils;

import android.app.Activity;

import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.dtos.GraficaDia;

import java.util.ArrayList;

public class GraficasUtils implements Constants {

   private static final String COLOR_CONSUMO_NORMAL = "cc0000";           // rojo
   private static final String COLOR_CONSUMO_ROAMING = "000000";         // negro

    private static final String COLOR_CONSUMO_NORMAL_SECUNDARIO = "9a9999"; // gris

    public static String NUMERO_REG_POR_PAGINA = "50";
    public static String GOOGLE_CHARTS_BASE_URL = "http://chart.apis.google.com/chart";
	
	public static String makeUrlPorcentaje(String porcentaje, Activity callerActivity) {
		String finalUrl = null;
		StringBuilder url = new StringBuilder("cht=bhs");
		int w = Utils.getScreenWidth(callerActivity);
		// The bar height is 15% of the screen width, capped at 30 px. For example, width 480 gives
		// 72, which is capped to 30, and width 160 gives 24.
		int h = (w*15)/100;
		h = h>30?30:h;
		h = h>=900?60:h;
		// porcentaje must be an integer string after trimming, or NumberFormatException
		// propagates. For example, 35 yields t:35|65, where the second segment is the remainder up
		// to 100.
		int p = Integer.parseInt(porcentaje.trim());
		url.append("&chs=" + w + "x" + h);
		url.append("&chco=" + COLOR_CONSUMO_NORMAL + "," + COLOR_CONSUMO_NORMAL_SECUNDARIO);
		url.append("&chxt=x,y");
		url.append("&chxs=0,000000,0,0,_|1,000000,0,0,_");
		url.append("&chd=t:" + p + "|" + (100 - p));
		finalUrl = url.toString();
		CLog.d("url grafica porcentaje: " + GOOGLE_CHARTS_BASE_URL + "?" + finalUrl);
		return finalUrl;
	}

	public static String makeUrl(DetalleConsumo detalle, boolean voz, Activity callerActivity, int width, int height) {
		String finalUrl = null;
		String resolution;
		StringBuilder url = new StringBuilder("cht=bvg");
		url.append("&chco=" + COLOR_CONSUMO_NORMAL + "," + COLOR_CONSUMO_ROAMING);
		url.append("&chf=bg,s,EFEFEF00");
		resolution = getResolution(width, height);

		url.append("&chs=" + resolution);
		url.append("&chxt=x,y");
		url.append("&chbh=r,0.1,0.2");
		ArrayList<Double> consumoNormalList = new ArrayList<Double>();
		ArrayList<Double> consumoRoamingList = new ArrayList<Double>();
		double max = 0;
		// First pass: only finds the maximum, so both series can later be scaled against the same
		// ceiling. voz selects VOZ series, otherwise DAT; series of any other type are ignored in
		// both passes.
		for (GraficaConsumo grafica : detalle.getGraficasConsumoList()) {
			for (GraficaDia dia : grafica.getGraficaDiasList()) {
				// Consumo and roaming values must be numeric strings, or parseDouble throws and no
				// URL is built.
				double consumo = Double.parseDouble(dia.getConsumo());
				double consumoRoaming = Double.parseDouble(dia.getConsumoRoaming());
				if (voz == false && "DAT".equalsIgnoreCase(grafica.getAttTipo())) {
					if (consumo > max) {
						max = consumo;
						CLog.d("seteando max consumo en DAT : " + max);
					}
					if (consumoRoaming > max) {
						max = consumoRoaming;
						CLog.d("seteando max roaming en DAT : " + max);
					}
				} else if (voz == true && "VOZ".equalsIgnoreCase(grafica.getAttTipo())) {
					if (consumo > max) {
						max = consumo;
						CLog.d("seteando max consumo en VOZ : " + max);
					}
					if (consumoRoaming > max) {
						max = consumoRoaming;
						CLog.d("seteando max roaming en VOZ : " + max);
					}
				}
			}
		}
		// Second pass: collects values in the same order as the first, so bar positions follow the
		// series and day order of the DTO lists.
		for (GraficaConsumo grafica : detalle.getGraficasConsumoList()) {
			for (GraficaDia dia : grafica.getGraficaDiasList()) {
				double consumo = Double.parseDouble(dia.getConsumo());
				double consumoRoaming = Double.parseDouble(dia.getConsumoRoaming());

				// Es voz o datos: cogemos solo una de las dos.
				if (voz == false && "DAT".equalsIgnoreCase(grafica.getAttTipo())) {
					consumoNormalList.add(consumo);
					consumoRoamingList.add(consumoRoaming);
				} else if (voz == true && "VOZ".equalsIgnoreCase(grafica.getAttTipo())) {
					consumoNormalList.add(consumo);
					consumoRoamingList.add(consumoRoaming);
				}
			}
		}
			// The ceiling is 2 when max is below 2, otherwise 1 plus the truncated max. For
			// example, max 7.4 gives 8, so a value of 3.0 is plotted as 37.5.
			String consumoNormalString = getDatosPorcentuales(consumoNormalList, (max<2?2:(1+(int)max)));
			String consumoRoamingString = getDatosPorcentuales(consumoRoamingList, (max<2?2:(1+(int)max)));

			url.append("&chd=t:");
			url.append(consumoNormalString);
            // Without roaming, only the normal series is sent, even though roaming values were
            // collected and counted toward max.
            if (detalle.tieneRoaming()) {
                url.append("|");
                url.append(consumoRoamingString);
            }

			String sep;
			int intSep = 1;
			// Y axis step: 0.25 up to max 1, then 1 up to 5, then 2 up to 10, and above that max/4
			// truncated. For example, max 37.6 gives 37/4 = 9.
			if (max <= 1) {
				sep = ",.25";
			} else if (max <= 5) {
				sep = ",1";
			} else if (max <= 10) {
				sep = ",2";
				intSep = 2;
			} else {
				intSep = (int) max / 4;
				sep = "," + intSep;
			}
			CLog.d("GraficasUtils.makeUrl() max = " + max);
			CLog.d("GraficasUtils.makeUrl() intSep = " + intSep);
			// The X axis spans 0 to 31 in steps of 5; the Y axis runs from 0 to x with the step
			// chosen above.
			url.append("&chxr=0,0,31,5|1,0,");
			// For example, max 7.4 gives 8.
			int x = (int)(1+max); // Tope del eje Y, siempre por encima del maximo
			if (x==0) x=1;
			url.append(x);
			url.append(sep);
			
			// Lineas horizontales blancas cada 5%
			url.append("&chm=");
			int ww = 5;
			// Adds white horizontal marker lines at fractions 0.05 to 0.95, which is 19 lines. A
			// '|' follows each one except the last at 95.
			for (int i = 0; i < 100; i = i + ww) {
				if (i == 0) {
					continue; // Sin linea en el 0
				}
				int lineaW = 1;
				url.append("h,FFFFFF," + 0 + "," + (i / 100.0) + "," + lineaW);
				if (i < 95) {
					url.append("|");
				}
			}
			CLog.d(url.toString());
			finalUrl = url.toString();
		return finalUrl;
	}

	/**
	 * Scales each value to a percentage of max and truncates it to two decimals through the int
	 * cast. For example, 1 of 3 gives 33.333…, then 3333, then 33.33. An empty list yields "".
	 */
	private static String getDatosPorcentuales(ArrayList<Double> consumoList, double max) {
		StringBuilder consumoString = new StringBuilder();
		for (int i = 0; i < consumoList.size(); i++) {
			double consumoValue = ((consumoList.get(i) * 100) / max);
			int consumoInt = (int)(consumoValue*100);
			consumoString.append(consumoInt / 100.0);
			if (i < consumoList.size() - 1) {
				consumoString.append(",");
			}
		}
		String datos = consumoString.toString();
		if (datos.endsWith(",")) {
			datos = datos.substring(0, datos.length() - 2);
		}
		return datos;
	}

	/**
	 * Keeps a 4:3 aspect: the height is always 75% of the width. The width shrinks by 10% until
	 * the height fits, is capped at 1000, then shrinks again until the area is at most 300000. For
	 * example, 1080 by 600 narrows to 786 (height 589.5), then by area to 572, returning 572x429.
	 */
	private static String getResolution(int width, int height) {
        final double heightPordentaje = 0.75d; // % respecto al width [ width * % ]
		final int maxAreaSize = 300000;

		CLog.d("resolucion widthXheight: " + width + "x" + ((int)(width*heightPordentaje)));
		// Se reduce el ancho hasta que el alto resultante quepa en el alto disponible
		while (width*heightPordentaje > height) {
			// Integer arithmetic, so each step truncates. For example, 972 becomes 874.
			width = (width*9)/10;
		}
		CLog.d("resolucion widthXheight: " + width + "x" + ((int)(width*heightPordentaje)));
		
		if (width > 1000) {
			width = 1000;
		}
		CLog.d("resolucion widthXheight: " + width + "x" + ((int)(width*heightPordentaje)));
		while ((width*heightPordentaje)*width > maxAreaSize) {
			width = (int)(width * 0.9);
			CLog.d("resolucion widthXheight: " + width + "x" + ((int)(width*heightPordentaje)));
		}

		return width+"x"+(int)(width*heightPordentaje);
	}
}
