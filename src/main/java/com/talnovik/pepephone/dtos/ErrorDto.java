package com.talnovik.pepephone.dtos;

/**
 * Datos de un documento de error del servidor: &lt;error ses="..."&gt;&lt;code/&gt;&lt;message/&gt;&lt;/error&gt;.
 */
public class ErrorDto {

	private String ses;
	/**
	 * Text of the code child element, the one value exposed through a getter.
	 */
	private String code;
	private String message;

	public void setSes(String ses) {
		this.ses = ses;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
