/*
 * Holds one protocol row for a list and maps its status code to an icon drawable.
 */
package com.DraraLix;

public class Legenda {

	public String numprotocolo;
	public String nome;
	public int tipo;
	public String retirada;
	public String emissao_protocolo;
	
	public static final int ASSINADO = 1;
	public static final int NAO_ASSINADO = 2;
	
	public Legenda(String numprotocolo, String nome, int tipo,String retirada,String emissao_protocolo) {
		this.numprotocolo = numprotocolo;
		this.nome = nome;
		this.tipo = tipo;
		this.retirada = retirada;
		this.emissao_protocolo = emissao_protocolo;
	}
	
	public int getImagem() {
		
		// A tipo other than 1 or 2 returns 0, not a drawable id.
		int resId = 0;
		switch (tipo) {
			case ASSINADO:
				resId = R.drawable.icone_checkassinado;
				break;
			case NAO_ASSINADO:
				resId = R.drawable.icone_alerta;
				break;	
		}
		
		return resId;
	}
}
